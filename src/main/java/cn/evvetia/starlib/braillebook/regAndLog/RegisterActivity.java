/*
 * Builds an Android registration screen that collects card, identity and password fields,
 * validates them on the UI thread, and submits them on a background thread. onCreate installs a
 * custom title bar and then calls layout_init, which binds the views, starts a token request
 * thread and wires the click listeners. The register button copies every field into the s* strings
 * before verifyUserInput and upLoadRegisterInfo read them. The worker posts MSG_VERIFY_FINISH to
 * mHandler, which shows the result on the UI thread and closes the screen on success.
 * register_check, checked by isUserNameAndPwdValid, offers a second submit path built on other
 * fields.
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
import cn.evvetia.starlib.braillebook.generalbrailleapp.privacyActivity;
import cn.evvetia.starlib.braillebook.json.registerJson;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends Activity {
	
	/* 注册验证返回 */
	private static final int MSG_VERIFY_FINISH = 1;
	/* 读者证类型 */
	private static final int READER_CARD = 10;
	/* 残疾证类型 */
	private static final int DISABLE_CARD = 12;

	//Chinese radicals character class:
	public final static String CHINESE_RADICAL_DIGISTS = "[\u72ad\u51f5\u5ddb\u5196\u6c35\u5ef4\u7e9f\u8ba0\u793b\u4ebb\u9485\u5b80\u4ea0\u5fc4\u8fb6\u5f0b\u9963\u5202\u961d\u51ab\u5369\u7592\u8279\u758b\u8c78\u5182\u5338\u624c\u4e2c\u5c6e\u8864\u52f9\u5f73\u5f61]";
	
    private TextView tv_cardid = null;
    private TextView reader_card = null;
    private TextView disability_card = null;
    private EditText et_cardid = null;
    private EditText et_username = null;
    private EditText et_nickname = null;
    private EditText et_password = null;
    private EditText et_rePassword = null;
    private EditText et_phone = null;
    private TextView tv_select_info = null;
    private TextView tv_privacy = null;
    private EditText et_email = null;
    private EditText et_addr = null;
    private EditText et_person_signature = null;

    private Button btn_register = null;
    
	/**
	 * The register button click fills these strings. verifyUserInput reads them, and the thread in
	 * upLoadRegisterInfo reads them later, so they must be set before either runs.
	 */
	String sCardId = null;
	String suserName = null;
	String sNickName = null;
	String sPassword = null;
	String sRePassword = null;
	String sPhone = null;
	String sEmail = null;
	String sAddr = null;
	String sPersonSig = null;
	
	/**
	 * Starts as the reader card, so an 8-character id is required until the disability label is
	 * tapped.
	 */
	private int cardType = READER_CARD;
	/*Listener for button*/
	View.OnClickListener m_register_Listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
				// Opens the login screen and finishes this one, so pressing back from login does
				// not return here.
				case R.id.register_btn_cancel:
					Intent intent;
					intent = new Intent(RegisterActivity.this, loginActivity.class);
					RegisterActivity.this.startActivity(intent);
					RegisterActivity.this.finish();
					break;
				case R.id.register_btn_sure:
					register_check();
					break;
			default:
				break;
			}
		}
	};
	private EditText mUserName,mAccount,mPwd,mPwdCheck,mUserPhone;
	private Button mCancelButton;
	private Button mSureButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Android requires requestWindowFeature before setContentView, and setFeatureInt can only
        // install the title layout afterwards, so these three calls must stay in this order.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.braille_register);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.sub_menu_title);  
        // The menu view comes from the custom title layout and serves as a back button that just
        // finishes the activity.
        View view = getWindow().findViewById(R.id.menu);
        Button  returnBtn = (Button)view;
        returnBtn.setOnClickListener(new OnClickListener() {
              public void onClick(View arg0) {
                  RegisterActivity.this.finish();
			  }
          });
        
        TextView titleText = (TextView) getWindow().findViewById(R.id.tv_title);
        titleText.setText("用户注册");
        
        layout_init();
	}
    /*布局初始化*/
    private void layout_init(){
        
    	// getTokenAuthor runs off the UI thread and is not waited on, so view binding continues at
    	// once and the user can tap register before it returns.
    	new Thread(new Runnable(){
            @Override
            public void run() {
                registerJson reJ_i = new registerJson();
                reJ_i.getTokenAuthor();
            }
        }).start();
    	
        /*布局资源通过变量引用*/
        tv_cardid = (TextView) findViewById(R.id.tv_cardid);
        reader_card = (TextView) findViewById(R.id.reader_card);
        disability_card = (TextView) findViewById(R.id.disability_card);
        et_cardid = (EditText) findViewById(R.id.et_cardid);
        et_username = (EditText) findViewById(R.id.et_username);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        et_password = (EditText) findViewById(R.id.et_password);
        et_rePassword = (EditText) findViewById(R.id.et_rePassword);
        et_phone = (EditText) findViewById(R.id.et_phone);
        tv_select_info = (TextView) findViewById(R.id.tv_select_info);
        tv_privacy = (TextView) findViewById(R.id.tv_privacy);
        et_email = (EditText) findViewById(R.id.et_email);
        et_addr = (EditText) findViewById(R.id.et_addr);
        et_person_signature = (EditText) findViewById(R.id.et_person_signature);

        btn_register = (Button) findViewById(R.id.btn_register);
        
        // Each card label changes the hint and caption and switches cardType, which decides the
        // exact id length verifyUserInput demands.
        reader_card.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                et_cardid.setHint("请输入八位读者证件号");
                tv_cardid.setText("读者证件号");
                cardType = READER_CARD;
            }
        });
        
        disability_card.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                et_cardid.setHint("请输入20位二代残疾人证件号");
                tv_cardid.setText("二代残疾人证件号");
                cardType = DISABLE_CARD;
            }
        });
        
        btn_register.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // These snapshots must be taken before verifyUserInput, which checks them, and
                // they are read again later by the upload thread.
                sCardId = et_cardid.getText().toString();
                suserName = et_username.getText().toString();
                sNickName = et_nickname.getText().toString();
                sPassword = et_password.getText().toString();
                sRePassword = et_rePassword.getText().toString();
                sPhone = et_phone.getText().toString();
                sEmail = et_email.getText().toString();
                sAddr = et_addr.getText().toString();
                sPersonSig = et_person_signature.getText().toString();
                
                if(verifyUserInput()){
                    /*上传注册信息*/
                    upLoadRegisterInfo();
                }
            }
        });
        
        tv_privacy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(RegisterActivity.this, privacyActivity.class);
                RegisterActivity.this.startActivity(intent);
            }
        });
    }

    /*得到用户输入并对输入进行验证*/
    private boolean verifyUserInput(){
        /*如果用户没有输入卡号*/
        if(sCardId.length()<=0){
            Toast.makeText(this, "请输入卡号", Toast.LENGTH_LONG).show();
            return false;
        }
        if(cardType==READER_CARD){
            // Only the length is checked, not the characters: "1234567" and "123456789" are
            // rejected, while any 8 characters pass.
            if(sCardId.length()<8 || sCardId.length()>8){
                Toast.makeText(this, "请输入8位读者证卡号", Toast.LENGTH_LONG).show();
                return false;
            }
        } else if(cardType==DISABLE_CARD){
			if(sCardId.length()<20 || sCardId.length()>20){
			    Toast.makeText(this, "请输入20位二代残疾人证件卡号", Toast.LENGTH_LONG).show();
			    return false;
			}
        }
        
        /*姓名只能包含汉字*/
        if(stringFilterChinese(et_username.getText().toString())) {
            // 含有非汉字字符
            Toast.makeText(this, "姓名框中请输入汉字", Toast.LENGTH_LONG).show();
            return false;
        }

        if(suserName.length()<=0){
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_LONG).show();
            return false;
        }
        if(sNickName.length()<=0){
            Toast.makeText(this, "请输入用户名", Toast.LENGTH_LONG).show();
            return false;
        }
        // Length counts UTF-16 chars: "a" and a 17-char name fail, while "ab" and 16 chars pass.
        if(!(sNickName.length()>=2 && sNickName.length()<=16)){
            Toast.makeText(this, "请输入2-16位字符的用户名", Toast.LENGTH_LONG).show();
            return false;
        }
        // Only a minimum is enforced, so a 10-character password passes.
        if(sPassword.length()<6){
            Toast.makeText(this, "请输入6位密码", Toast.LENGTH_LONG).show();
            return false;
        }
        if(sRePassword.length()<6){
            Toast.makeText(this, "请确认6位密码", Toast.LENGTH_LONG).show();
            return false;
        }
        if(!sPassword.equals(sRePassword)){
            Toast.makeText(this, "密码不一致，请重新输入", Toast.LENGTH_LONG).show();
            return false;
        }
        // "abc123" passes, while "123456" and "abcdef" fail.
        if(!isLettleDigit(sPassword)){
            Toast.makeText(this, "密码中应包含字母和数字", Toast.LENGTH_LONG).show();
            return false;
        }
        // Length is tested before content, so "1380000000a" passes this check and is then rejected
        // by isStrDigit.
        if(sPhone.length()!=11){
            Toast.makeText(this, "请确认11位电话号码", Toast.LENGTH_LONG).show();
            return false;
        }
        if(!isStrDigit(sPhone)){
            Toast.makeText(this, "请输入11位只有数字的电话号码", Toast.LENGTH_LONG).show();
            return false;
        }
        
        return true;
    }

	/*判断输入的一串字符中是否都是数字（空串返回false）*/
	public static boolean isStrDigit(String str){
	    // ret_a becomes true only after at least one digit is seen, so an empty string returns
	    // false. The first non-digit returns false at once. Character.isDigit also accepts
	    // non-ASCII Unicode digits.
	    boolean ret_a = false;
	    
        for(int i=0;i<str.length(); ++i){
        	if(!Character.isDigit(str.charAt(i))){
                return false;
            }
            ret_a = true;
        }
        
        return ret_a;
	}

	/*判断输入的一串字符中是否同时包含数字和字母*/
	public static boolean isLettleDigit(String str){
        // Either flag may be set at any position, so the order of letters and digits does not
        // matter. Character.isLetter counts Chinese characters as letters, so "密码1" also returns
        // true.
        boolean ret_a = false;
        boolean ret_b = false;
        
        for(int i=0; i<str.length(); ++i){
        	if(Character.isDigit(str.charAt(i))){
                ret_a = true;
            }
            if(Character.isLetter(str.charAt(i))){
                ret_b = true;
            }
        }

        if(ret_a && ret_b){
            return true;
        }
        return false;
	}
	
	//判断是否含有非汉字字符
	public static boolean stringFilterChinese(CharSequence str) {
		// The pattern matches any single character outside the range, so one find() is enough to
		// report a mixed string. The pattern is compiled again on every call.
		Pattern p = Pattern.compile("[^\u4e00-\u9fa5]");
		Matcher m = p.matcher(str);             
        if (m.find()) {
        	return true;
        }
        return false;
	}

	/**
	 * Created during construction on the main thread with the no-argument Handler, so
	 * handleMessage runs on that thread's looper, where toasts and finish() can be called safely.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == MSG_VERIFY_FINISH) {
				// arg1 of 1 means success. Otherwise obj is appended after a colon, so obj "x"
				// shows "注册失败:x", and a null obj shows the text "null".
				if(msg.arg1 == 1) {
		            Toast mToast = Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_LONG);
		            mToast.show();
		            RegisterActivity.this.finish();
				} else {
					String failedStr = "注册失败";
					String str = (String)msg.obj;
					failedStr += ":";
					failedStr += str;
		            Toast mToast = Toast.makeText(RegisterActivity.this, failedStr, Toast.LENGTH_LONG);
		            mToast.show();
				}
			}
		}
	};
	 
	
	/*上传用户输入的注册资料*/
	public void upLoadRegisterInfo(){
        new Thread(new Runnable(){
            @Override
            public void run() {
            	// ret stays 0 unless the status is "200". "200".equals(status) tolerates a null
            	// status without throwing.
            	int ret = 0;
            	String dataStr;
            	registerJson log_i = new registerJson();
				String data = log_i.RegisterRunEt(suserName, sPhone, sNickName, sPassword);
				String status = log_i.GetStatus(data);
				dataStr = status;
				// On success the raw response goes to setUserData and obj keeps the status. On
				// failure obj becomes the server message from GetMsg.
				if("200".equals(status)) {
					//注册成功
					log_i.setUserData(data);
					ret = 1;
				} else {
					//注册失败
					dataStr = log_i.GetMsg(data);
				}

		        // Handing the result to mHandler moves it back to the UI thread, because this
		        // worker thread cannot show a toast or finish the activity.
		        Message m = new Message();
		        m.what = MSG_VERIFY_FINISH;
		        m.arg1 = ret;
		        m.obj = dataStr;
		        mHandler.sendMessage(m);
            }
        }).start();
	}
	
	/**
	 * Validates through isUserNameAndPwdValid, compares the trimmed passwords, then submits on a
	 * worker that null-checks the response and status before parsing.
	 */
	public void register_check() {
		//判断用户的用户名/密码/密码确认/手机号码/
		if(isUserNameAndPwdValid()) {
			//获取用户输入，并向服务器发起注册请求，以判断用户是否存在并成功注册
            final String userName = mAccount.getText().toString().trim();
            final String userPwd  = mPwd.getText().toString().trim();
            final String phone    = mUserPhone.getText().toString().trim();
            final String sName    = mUserName.getText().toString().trim();
			// Both sides are trimmed, so "abc " and "abc" count as matching.
			String pwdCheck = mPwdCheck.getText().toString().trim();

            if (!userPwd.equals(pwdCheck)) {
              Toast.makeText(this, getString(R.string.pwd_not_the_same),
                  Toast.LENGTH_SHORT).show();
              return;
            }
            
            

			new Thread(new Runnable(){
				@Override
				public void run() {
					int ret = 0;
					String dataStr = null;
	            	registerJson log_i = new registerJson();
					String data = log_i.RegisterRunEt(userName, phone, sName, userPwd);
					// A null response or null status skips parsing, so the handler receives ret 0
					// and a null obj.
					if(data != null) {
						String status = log_i.GetStatus(data);
						dataStr = status;
						
						if(status != null) {
							if(status.equals("200")) {
								//注册成功
								log_i.setUserData(data);
								ret = 1;
							} else {
								//注册失败
								dataStr = log_i.GetMsg(data);
							}
						}
					}

					Message m = new Message();
	                m.what = MSG_VERIFY_FINISH;
	                m.arg1 = ret;
	                m.obj = dataStr;
	                mHandler.sendMessage(m);
				}
			}).start();
		}
	}
	
  /**
   * Validate user input.
   */
  public boolean isUserNameAndPwdValid() {
    // Every field is trimmed first, so whitespace-only input counts as empty. The phone only has
    // to be exactly 11 characters after trimming, and its digits are not checked here.
    if (mAccount.getText().toString().trim().equals("")) {
      Toast.makeText(this, getString(R.string.account_empty), Toast.LENGTH_SHORT)
          .show();
      return false;
    } else if (mPwd.getText().toString().trim().equals("")) {
      Toast.makeText(this, getString(R.string.pwd_empty), Toast.LENGTH_SHORT).show();
      return false;
    } else if (mPwdCheck.getText().toString().trim().equals("")) {
      Toast.makeText(this, getString(R.string.pwd_check_empty), Toast.LENGTH_SHORT)
          .show();
      return false;
    } else if (mUserPhone.getText().toString().trim().equals("")
        || mUserPhone.getText().toString().trim().length() != 11) {
      Toast.makeText(this, getString(R.string.reg_check_phone), Toast.LENGTH_SHORT)
          .show();
      return false;
    } else if (mUserName.getText().toString().trim().equals("")) {
      Toast.makeText(this, getString(R.string.reg_check_sname), Toast.LENGTH_SHORT)
          .show();
      return false;
    }
    return true;
  }
	
}
