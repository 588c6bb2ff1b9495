/*
 * Help screen with three fixed rows, each with an icon: agreement and privacy policy, feedback,
 * and about us. A tap opens privacyActivity, questionActivity or aboutActivity, chosen by the
 * row's position. The activity publishes its Handler in the static mHelpHandler, so any holder of
 * that Handler can close the screen by posting HELP_EXIT.
 */
package cn.evvetia.starlib.braillebook.generalbrailleapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import cn.evvetia.starlib.braillebook.R;

import java.util.ArrayList;
import java.util.List;

public class helpActivity extends Activity{
	
	/**
	 * Holds the handler of the most recently created help screen and is assigned in onCreate.
	 */
	public static Handler mHelpHandler = null;
	private static final int HELP_EXIT = 151;
	List<helpItem> list = null;
	private ListView listView = null;
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_help);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.menu_subtitle);
        Button backButton = (Button)getWindow().findViewById(R.id.menu);
        backButton.setOnClickListener(new OnClickListener() {
        	@Override
    		public void onClick(View v) {
        		finish();
        	}
        });
        // Published before the list is built, so a HELP_EXIT message can close this instance from
        // then on.
        mHelpHandler = mHandler;
        listView = (ListView)findViewById(R.id.helplist);
        getDatalist();
        helpAdapter mHelpAdapter = new helpAdapter(list, this);
        listView.setAdapter(mHelpAdapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the order of titles in getDatalist, so reordering that array
				// requires changing these cases too.
				switch(position)
				{
				case 0:
					Intent aboutPolicy = new Intent(helpActivity.this,privacyActivity.class);
					helpActivity.this.startActivity(aboutPolicy);
					break;
				case 1:
					Intent intent = new Intent(helpActivity.this,questionActivity.class);
					intent.putExtra("title", "问题反馈");
	        		helpActivity.this.startActivity(intent);
					break;
				case 2:
					Intent actintent = new Intent(helpActivity.this,aboutActivity.class); 
					actintent.putExtra("title", "关于我们");
					helpActivity.this.startActivity(actintent);
					break ;
				default:
					break;
				}
			}
    	});
	}
	
	/**
	 * titles and sub are paired by index, and the loop bound of 3 must match both arrays. Because
	 * list is reused when it is already set, a second call would append three more rows.
	 */
	private void getDatalist()
	{
		String titles[] = {"用户协议与隐私政策","问题反馈","关于我们"};
		int sub [] = {R.drawable.area3x,R.drawable.question3x,R.drawable.aboutus3x};
		helpItem Item = null;
		if(list == null)
			list = new ArrayList<helpItem>();
		for(int i = 0 ; i < 3; i++)
		{
			Item = new helpItem();
			Item.resource=sub[i];
			Item.text=titles[i];
			list.add(Item);
		}
	}

	
	/**
	 * Created with the looper of the thread that constructs the activity, which is the main
	 * thread, so finish() runs there.
	 */
	public Handler mHandler = new Handler(){
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg.what == HELP_EXIT)
			{
				finish();
			}
		}	
	};
}
