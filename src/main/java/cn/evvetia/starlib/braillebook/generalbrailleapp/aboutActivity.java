/*
 * Shows the app name as the only content under a custom title bar. The title text comes from the
 * "title" intent extra, and the bar's menu button closes the screen.
 */
package cn.evvetia.starlib.braillebook.generalbrailleapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.evvetia.starlib.braillebook.R;

/**
 * 关于我们
 */
public class aboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView or the window throws; the title layout is then set
		// just after the content.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		TextView about = new TextView(this);
		about.setText(R.string.app_name);
		setContentView(about);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.sub_menu_title);
		Button backButton = (Button) getWindow().findViewById(R.id.menu);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView navTitle = (TextView) getWindow().findViewById(R.id.tv_title);
		navTitle.setText(getIntent().getStringExtra("title"));
	}
}
