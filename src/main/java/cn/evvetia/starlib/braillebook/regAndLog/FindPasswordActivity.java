/*
 * Sets a new password for the user named in the launching intent's "name" extra, after the two
 * password fields match and an 11-character phone number is entered. The button handler checks the
 * inputs on the UI thread, then starts a worker thread that calls registerJson to fetch a token
 * and submit phone and password. The worker posts MSG_VERIFY_FINISH to mHandler with arg1 set to 1
 * on status "200" and 0 otherwise. The handler, running on the main thread, shows the outcome and
 * closes the screen on success. The name itself is only shown in a label.
 */
package cn.evvetia.starlib.braillebook.regAndLog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetia.starlib.braillebook.R;
import cn.evvetia.starlib.braillebook.json.registerJson;

/******
 * 找回密码
 **/
public class FindPasswordActivity extends Activity{
	/**
	 * Message code sent by the worker thread and matched in mHandler.
	 */
	public static final int MSG_VERIFY_FINISH = 100;
	/************************ UI变量 ******************/
	TextView findPw_username = null;
	EditText et_new_password = null;
	EditText et_recheck_password = null;
	EditText et_phone = null;
	Button btn_password_next = null;
	/**
	 * Built during field initialisation on the main thread, so the no-argument Handler binds to
	 * the main looper and handleMessage may safely show toasts and call finish.
	 */
	Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_VERIFY_FINISH) { //验证结束
            	// arg1 is 1 only when the server status was "200"; a null response or any other
            	// status falls to the not-registered toast.
            	if (msg.arg1 == 1) //修改密码成功
            	{
                	Toast.makeText(FindPasswordActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                	finish();
            	}
            	else
            	{
            		Toast.makeText(FindPasswordActivity.this, "手机号未注册", Toast.LENGTH_LONG).show();
            	}
            }
        }
    };
	
	/**
	 * activity创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 必须放在setContentView之前
				setContentView(R.layout.braille_find_password);
				
				// The menu button and tv_title live in the custom title layout, not the content
				// view, so they are looked up through the window after this call.
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,  R.layout.sub_menu_title);
				
				((Button)getWindow().findViewById(R.id.menu)).setOnClickListener(new OnClickListener() {
		        	
		        	public void onClick(android.view.View v) {
		        		finish();
		        	}
				});
				
				((TextView)getWindow().findViewById(R.id.tv_title)).setText("找回密码");
				
				layout_init();
	}
	private void layout_init()
	{
		findPw_username = (TextView) findViewById(R.id.findPw_username);
		et_new_password = (EditText) findViewById(R.id.et_new_password);
		et_recheck_password = (EditText) findViewById(R.id.et_recheck_password);
		btn_password_next = (Button) findViewById(R.id.btn_password_next);
		et_phone = (EditText) findViewById(R.id.et_phone);
		
		Intent intent = getIntent();
		// If the extra is absent, name is null and string concatenation shows the label as
		// "用户名：null".
		final String name = intent.getStringExtra("name");
		findPw_username.setText("用户名：" + name);
		
		btn_password_next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String password = et_new_password.getText().toString();
				String rePassword = et_recheck_password.getText().toString();
				final String sPhone = et_phone.getText().toString();
				if (!password.equals(rePassword))//校验密码两次是否一致
				{
					Toast.makeText(FindPasswordActivity.this, "密码验证不一致，请重新输入", Toast.LENGTH_SHORT).show();
					return;
				}
				// Checks run in order (password match, then empty phone, then length), and the
				// first failure shows its toast and stops.
				if (sPhone.length() <= 0)
				{
					Toast.makeText(FindPasswordActivity.this, "请输入电话号码", Toast.LENGTH_SHORT).show();
					return;
				}
				else if (sPhone.length() != 11)
				{
					Toast.makeText(FindPasswordActivity.this, "请输入11位数字的电话号码", Toast.LENGTH_SHORT).show();
					return;
				}
				
				//执行后台任务，修改密码
				new Thread(new Runnable() {
	    			
	    			@Override
	    			public void run() {
	    				boolean bRet = false;
	    				registerJson mRegister = new registerJson();
	    				// Called on the same registerJson instance just before FindPasswordRun.
	    				mRegister.getTokenAuthor();
	    				String sTmp = mRegister.FindPasswordRun(sPhone, password);
	    				// Putting the literal first lets a null status count as failure instead of
	    				// throwing.
	    				if (sTmp != null && "200".equals(mRegister.GetStatus(sTmp)))
	    					bRet = true;
	    				
	    				Message msg = new Message();
	    				msg.what = MSG_VERIFY_FINISH;
	    				msg.arg1 = bRet? 1 : 0;
	    				mHandler.sendMessage(msg);
	    			}
	    		}).start();
			}
		});
	}
}
