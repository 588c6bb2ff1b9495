/*
 * Shows the scrollable user agreement and privacy text with accept and refuse buttons. Accepting
 * increments MainActivity.privacyCount, saves it under "count" in MainActivity.preferences, posts
 * what=11 to MainActivity.mMainHandler and closes. Refusing posts what=1 to the handler set
 * through setHandler when there is one, finishes MainActivity.mMainActivity when it is set, and
 * closes.
 */
package cn.evvetia.starlib.braillebook.generalbrailleapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import cn.evvetia.starlib.braillebook.R;

public class privacyActivity extends Activity{
	private TextView tv_privacy;
	private Button btn_receive;
	private Button btn_refuse;
	
	public static Handler mHandler = null;
	public static Activity mActivity = null;
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.braille_privacy);
        tv_privacy = (TextView)findViewById(R.id.tv_privacy);
		// Lets the TextView scroll its long text by itself, without a ScrollView.
		tv_privacy.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		btn_receive =(Button)findViewById(R.id.btn_receive);
		btn_receive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = MainActivity.preferences.edit();
				// The pre-increment updates the static counter first, so memory and storage hold
				// the same value.
				editor.putInt("count", ++MainActivity.privacyCount);
				// commit() writes synchronously, so the count is stored before MainActivity
				// receives the message.
				editor.commit();
				
				Message msg = MainActivity.mMainHandler.obtainMessage();
				msg.what = 11;
				MainActivity.mMainHandler.sendMessage(msg);
				finish();
			}
		});
		btn_refuse=(Button)findViewById(R.id.btn_refuse);
		btn_refuse.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		        // The handler is optional; refusing still closes both activities when it was never
		        // set.
		        if(mHandler != null)
		        {
		        	Message msg = mHandler.obtainMessage();
					msg.what = 1;
					mHandler.sendMessage(msg);
		        }
		        if(MainActivity.mMainActivity != null)
		        	MainActivity.mMainActivity.finish();
		        finish();
			}
		});
	}
	
	public static void setMainActivity(Activity mMia)
	{
		mActivity = mMia;
	}
	
	public static void setHandler(Handler handler)
	{
		mHandler = handler;
	}
}
