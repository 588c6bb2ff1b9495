/*
 * Builds a list screen under a custom title and fills it from the titles that xmlPerse reads from
 * the poems/poem_chinese.xml asset. Tapping a row opens poemsReadActivity. The tapped row's "name"
 * goes as the "bookName" extra and its list position as "index", so the reader gets both the title
 * and its place in that list.
 */
package cn.evvetia.starlib.braillebook.poems;

import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evvetia.starlib.braillebook.R;
import cn.evvetia.starlib.braillebook.generalbrailleapp.baseNavLayoutAdapter;
import cn.evvetia.starlib.braillebook.generalbrailleapp.xmlPerse;

/**
 * 古诗词列表：点击一首诗打开 poemsReadActivity
 */
public class poemsActivity extends Activity {

	private List<Map<String, Object>> list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must precede setContentView; the title layout is applied right after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		ListView listView = new ListView(this);
		setContentView(listView);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.sub_menu_title);
		getWindow().findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) getWindow().findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));

		xmlPerse perse = new xmlPerse();
		perse.setActivity(this);
		try {
			list = perse.perseTitle("poems/poem_chinese.xml");
		} catch (Exception e) {
			Log.e("poemsActivity", "poem list", e);
			// If parsing fails, the list view never gets an adapter, so the screen shows only the
			// title bar.
			return;
		}
		listView.setAdapter(new baseNavLayoutAdapter(this, list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(poemsActivity.this, poemsReadActivity.class);
				// Each map must hold a "name" value. The position indexes list directly because
				// the adapter was built from this same list.
				intent.putExtra("bookName", list.get(position).get("name").toString());
				intent.putExtra("index", position);
				startActivity(intent);
			}
		});
	}
}
