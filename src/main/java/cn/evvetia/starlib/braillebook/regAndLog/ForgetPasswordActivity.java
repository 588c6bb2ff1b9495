/*
 * First step of password recovery: the user picks a card type by tapping one of two labels, then
 * enters a card number and a user name. The Next button stores both in fields and starts a worker
 * thread that calls registerJson.getValidUser, passing 2 for a reader card and 1 for a disability
 * card. The worker reports through mHandler with MSG_VERIFY_FINISH. On success, obj carries the
 * entered name, and the handler opens FindPasswordActivity with it as the "name" extra before
 * finishing itself. On failure, obj carries the server message. cardType, sCardID and sUserName
 * are shared between the click handlers and the worker thread.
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
 * 忘记密码
 **/
public class ForgetPasswordActivity extends Activity {
	private static final int MSG_VERIFY_FINISH = 100;
	/**
	 * READER_CARD and DISABLE_CARD are only local selectors for cardType; the worker maps them to
	 * 2 and 1 respectively when calling getValidUser.
	 */
	private static final int READER_CARD = 10;
	private static final int DISABLE_CARD = 12;
	/************************ UI变量 ******************/
	Button btn_password_next = null;
	TextView reader_card = null;
	TextView disability_card = null;
	TextView tv_cardid = null;
	EditText et_cardid = null;
	EditText et_username = null;
	/************************* 变量 ***********************/
	String sCardID = "";
	String sUserName = "";
	/**
	 * Starts as reader card, so if neither label is tapped the number is checked as a reader card
	 * with type 2.
	 */
	private int cardType = READER_CARD;
	Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_VERIFY_FINISH) { //验证结束
            	if (msg.arg1 == 1) //验证成功，进入下一个页面, 修改密码
            	{
            		// Shadows the field of the same name; it holds the name the worker captured
            		// when it built the message.
            		String sUserName = (String) msg.obj;
                	Toast.makeText(ForgetPasswordActivity.this, "验证成功，进入下一页修改密码", Toast.LENGTH_LONG).show();
                	Intent intent = new Intent(ForgetPasswordActivity.this, FindPasswordActivity.class);
                	intent.putExtra("name", sUserName);
                	startActivity(intent);
                	finish();
            	}
            	else
            	{
            		// sMsg is null when the response or its status was null, in which case
            		// concatenation makes the toast read "验证失败:null".
            		String sMsg = (String) msg.obj;
            		Toast.makeText(ForgetPasswordActivity.this, "验证失败:" + sMsg, Toast.LENGTH_LONG).show();
            	}
            }
        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 必须放在setContentView之前
		setContentView(R.layout.braille_forget_password);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.sub_menu_title);
		
		((Button)getWindow().findViewById(R.id.menu)).setOnClickListener(new OnClickListener() {
        	
        	public void onClick(android.view.View v) {
        		finish();
        	}
		});
		
		((TextView)getWindow().findViewById(R.id.tv_title)).setText("忘记密码");
		
		layout_init();
	}
	
	private void layout_init()
	{
		reader_card = (TextView) findViewById(R.id.reader_card);
		disability_card = (TextView) findViewById(R.id.disability_card);
		et_cardid = (EditText) findViewById(R.id.et_cardid);
		et_username = (EditText) findViewById(R.id.et_username);
		tv_cardid = (TextView) findViewById(R.id.tv_cardid);
		
		// Switching type only changes the label, hint and cardType; any number already typed stays
		// in et_cardid.
		reader_card.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv_cardid.setText("读者证件号");
				et_cardid.setHint("请输入读者证件号");
				cardType = READER_CARD;
			}
		});
		 
		disability_card.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv_cardid.setText("二代残疾人证件号");
				et_cardid.setHint("请输入二代残疾人证件号");
				cardType = DISABLE_CARD;
			}
		});
		
		btn_password_next = (Button) findViewById(R.id.btn_password_next);
		if (btn_password_next != null) {
			btn_password_next.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Stored in fields rather than locals because the worker thread reads them
					// when it runs.
					sCardID = et_cardid.getText().toString();
					sUserName = et_username.getText().toString();
					// Both fields must be non-empty; a single space counts as input.
					if ((sCardID.length() > 0) && (sUserName.length() > 0)) {
						new Thread(new Runnable() {
			    			
			    			@Override
			    			public void run() {
			    				boolean bSuccess = false;
			    				String retStr = null;
			    				String sPwMsg = null;
			    				registerJson mRegister = new registerJson();
			    				// cardType is read when the thread runs, not when the button was
			    				// tapped.
			    				if (cardType == READER_CARD)
			    					retStr = mRegister.getValidUser(sCardID, sUserName, 2);
			    				else if (cardType == DISABLE_CARD)
			    					retStr = mRegister.getValidUser(sCardID, sUserName, 1);
			    				// Three failure paths exist: a null response or null status leaves
			    				// sPwMsg null, and any status other than "200" takes the message
			    				// text from GetMsg.
			    				if (retStr != null) {
			    					String sStatus = mRegister.GetStatus(retStr);
			    					if (sStatus != null) {
			    						if (sStatus.equals("200"))
			    							bSuccess = true;
			    						else
			    							sPwMsg = mRegister.GetMsg(retStr);
			    					}
			    				}
			    				
			    				Message msg = new Message();
			    				msg.what = MSG_VERIFY_FINISH;
			    				// obj is set to the name first and is replaced by the failure
			    				// message below when bSuccess is false.
			    				msg.obj = sUserName;
			    				msg.arg1 = bSuccess? 1 : 0;
			    				if (!bSuccess)
			    					msg.obj = sPwMsg;
			    				mHandler.sendMessage(msg);
			    			}
			    		}).start();
					}
					else
						Toast.makeText(ForgetPasswordActivity.this, "请输入读者证件号和姓名", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
