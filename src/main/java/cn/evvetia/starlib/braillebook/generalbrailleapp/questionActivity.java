/*
 * Feedback screen where the user types a message and the button passes it to an email app through
 * an ACTION_SENDTO mailto intent, with a subject taken from R.string.question_back. When
 * checkNetConnectde finds no usable network, the screen closes instead and the text is dropped.
 * The bottom bar buttons open the other sections and finish this activity; here the study button
 * returns to MainActivity. The book button opens the categories without the login check done on
 * the reading menu.
 */
package cn.evvetia.starlib.braillebook.generalbrailleapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetia.starlib.braillebook.R;
import cn.evvetia.starlib.braillebook.recognize.HmTransActivity;
import cn.evvetia.starlib.braillebook.regAndLog.UserExActivity;

public class questionActivity extends Activity{
	Button btn_Question = null;
	EditText et_qestion = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.layout_question);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.sub_menu_title);
        Button backButton = (Button)getWindow().findViewById(R.id.menu);
        backButton.setOnClickListener(new OnClickListener() {
        	@Override
    		public void onClick(View v) {
    			finish();
	    	}
        });
        
        TextView navTitle = (TextView)getWindow().findViewById(R.id.tv_title);
        Intent intent = this.getIntent();
        navTitle.setText(intent.getStringExtra("title"));
        
        btn_Question=(Button)findViewById(R.id.bt_question);
        et_qestion=(EditText)findViewById(R.id.et_question);
        btn_Question.setOnClickListener(new OnClickListener() {
        	@Override
			public void onClick(View v) {
        		// With no active, available network the activity closes without sending, and the
        		// typed text is lost.
        		boolean be = checkNetConnectde(getApplicationContext());
        		if(!be)
        		{
        			finish();
        			return;
        		}
				// The text is sent as typed, even when it is empty.
				SendQusToEmail("feedback@mail.example",et_qestion.getText().toString());
			}
        }); 
        execNavigateRun();
	}
	
	private void execNavigateRun() {
    	// 所有按钮
        Button mainButton = (Button)this.findViewById(R.id.btn_brailleStudy);
        Button hmtButton = (Button)this.findViewById(R.id.btn_hmtrans);
        Button bookReadButton = (Button)this.findViewById(R.id.btn_brailleBook);
        Button setuserButton = (Button)this.findViewById(R.id.btn_myself);
        
        // 导航移向盲文学习
        mainButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike on the reading menu, the study button here leaves for MainActivity.
				Intent intent = new Intent(questionActivity.this,MainActivity.class);
				questionActivity.this.startActivity(intent);
        		questionActivity.this.finish();
			}
        });
        // 导航移向操作说明
        hmtButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(questionActivity.this,HmTransActivity.class);
        		questionActivity.this.startActivity(intent);
        		questionActivity.this.finish();
			}
        });
        // 导航移向精品阅览
        bookReadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(questionActivity.this,Braille_ClassifyActivity.class);
				questionActivity.this.startActivity(intent);
        		questionActivity.this.finish();
			}
        });
        // 导航移向个人设置
        setuserButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(questionActivity.this,UserExActivity.class);
				
        		questionActivity.this.startActivity(intent);
        		questionActivity.this.finish();
			}
        });
    }
	
	//进行邮箱以及邮件内容传输
	public void SendQusToEmail(String strEmailReciver, String strEmailBody) 
{  
		String strEmailReciverE = "mailto:" + strEmailReciver;
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email addresses.
        Intent email = new Intent(Intent.ACTION_SENDTO);  
        email.setType("text/plain");  
        email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.question_back));  
        
        email.putExtra(Intent.EXTRA_TEXT, strEmailBody);  
        email.setData(Uri.parse(strEmailReciverE));  
        // FLAG_ACTIVITY_NEW_TASK starts the mail app in its own task.
        email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        // When no app can handle the intent, a toast says so instead of the activity crashing.
        try {
            startActivity(email);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可以发送邮件的应用", Toast.LENGTH_LONG).show();
        }
    } 
	
	/**
	 * Returns false when there is no ConnectivityManager or no active network. Otherwise it
	 * returns the active network's isAvailable(). It is static, so it needs only a Context.
	 */
	public static boolean checkNetConnectde(Context context) {
		boolean bConnect = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo == null)
				return false;
			bConnect = networkInfo.isAvailable();
		}
		return bConnect;
	}
}
