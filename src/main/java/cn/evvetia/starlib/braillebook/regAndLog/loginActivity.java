/*
 * Runs the login screen: it validates the typed name and password, sends them to the server on a
 * worker thread through registerJson, and reports the result to the main thread through mHandler.
 * On status "200" the worker stores the user data, records the account in the shared
 * UserDataManager and sets MainActivity.mbLogin and sLoginName. The handler then shows a toast,
 * posts MSG_PAGE_RESET to the handler UserExActivity registered, and finishes. onCreate also
 * creates and opens UserExActivity.mUserDataManager when it is missing, fetches a token in the
 * background, and wires the register, forgot-password and navigation links.
 */
package cn.evvetia.starlib.braillebook.regAndLog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetia.starlib.braillebook.R;
import cn.evvetia.starlib.braillebook.generalbrailleapp.Braille_ClassifyActivity;
import cn.evvetia.starlib.braillebook.generalbrailleapp.MainActivity;
import cn.evvetia.starlib.braillebook.json.registerJson;
import cn.evvetia.starlib.braillebook.recognize.HmTransActivity;

public class loginActivity extends Activity{

    private SharedPreferences login_sp;

    private static final int MSG_VERIFY_FINISH = 1;

    private ListView listView = null;

    public Loginadapter 	adapter = null;

    private String 			passwordValue;
    private String 			userNameValue;

    public Button btn_login = null;

    private EditText et_nickname = null;
    private EditText et_password = null;

    public String mLoginUser;
    public String mLoginPw;
    public TextView tv_regNewAcount;
    public TextView tv_forgetPw;

    public static final int MSG_PAGE_RESET = 100;

    /**
     * Static, so it keeps the last handler registered by the user center even after that page is
     * gone; it stays null unless the user center opened login from its first row.
     */
    public static Handler mUserCenterHandle;

    public static void setUserCenterHandler(Handler h){
        mUserCenterHandle = h;
    }

	public int pwdresetFlag = 0;
    private EditText mAccount;
    private View loginView;
    private CheckBox mRememberCheck;
    private Button mLoginButton;
    private Button mCancleButton;
    private Button mRegisterButton;
    private TextView mChangepwdText;
    private View loginSuccessView;
    private TextView loginSuccessShow;
    private EditText mPwd;

    /**
     * Created on the main thread, so handleMessage runs on the UI thread even though login posts
     * to it from a worker thread.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case MSG_VERIFY_FINISH:
                {
                    // arg1 is 1 only when the server status was "200". Otherwise obj is the server
                    // message or null; when it is null, string concatenation makes the toast read
                    // "登录失败:null".
                    if (msg.arg1 == 1)
                    {
                        Toast.makeText(loginActivity.this, "登录成功", Toast.LENGTH_LONG).show();

                        // tell the user center page to rebuild itself
                        if(mUserCenterHandle != null)
                        {
                            // A new Message is built for each send, because one Message instance
                            // cannot be queued twice.
                            Message msg2 = new Message();
                            msg2.what = MSG_PAGE_RESET;
                            mUserCenterHandle.sendMessage(msg2);
                        }

                        finish();
                    }
                    else
                    {
                        String ErrorMsg = (String)msg.obj;
                        Toast.makeText(loginActivity.this, "登录失败:" + ErrorMsg, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
        }
    };

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
       super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.braille_login);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.sub_menu_title);
        Button click = (Button) getWindow().findViewById(R.id.menu);
        click.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });
        TextView tv = (TextView) getWindow().findViewById(R.id.tv_title);
        tv.setText("用户登录");

        // This is the same "userInfo" file that UserExActivity.userCancle clears.
        login_sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

        // RememberUserInfo and cancel dereference this manager, so it must exist before any login
        // click.
        if(UserExActivity.mUserDataManager == null)
        {
            UserExActivity.mUserDataManager = new UserDataManager(this);
            UserExActivity.mUserDataManager.openDataBase();
        }
  
       login_init();
    }

    /**
     * Starts the token request on its own thread and then wires the views. The request runs
     * alongside user input, and its result is not kept here.
     */
    private void login_init()
	{
        // get http token
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                registerJson rj = new registerJson();
                rj.getTokenAuthor();
            }

        }).start();

        tv_regNewAcount = (TextView)findViewById(R.id.tv_register);
        tv_forgetPw = (TextView)findViewById(R.id.tv_noPassword);

        btn_login = (Button)findViewById(R.id.btn_login);

        et_nickname = (EditText)findViewById(R.id.et_nickname);
        et_password = (EditText)findViewById(R.id.et_password);


        btn_login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                mLoginUser = et_nickname.getText().toString();
                mLoginPw = et_password.getText().toString();

                // Checks run in order: non-empty name, a password of at least 6 characters, then
                // RegisterActivity.isLettleDigit; the first failure shows a toast and returns.
                // Example: password "abc12" has length 5 and stops at the second check.
                if(mLoginUser.length() <= 0) {
                    Toast.makeText(loginActivity.this, "请输入用户名", Toast.LENGTH_LONG).show();
                    return;
                }
                if(mLoginPw.length() < 6) {
                    Toast.makeText(loginActivity.this, "请确认6位密码", Toast.LENGTH_LONG).show();
                    return;
                }

                if(false == RegisterActivity.isLettleDigit(mLoginPw.toString())) {
                    Toast.makeText(loginActivity.this, "密码中应包含字母和数字", Toast.LENGTH_LONG).show();
                    return;
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // login applies isUserNameAndPwdValid again before it starts the network thread.
                login(mLoginUser,mLoginPw);
            }
        });

        // The null checks let this code run with layouts that lack the register or forgot-password
        // links.
        if (tv_regNewAcount != null)
        {
            tv_regNewAcount.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(loginActivity.this, RegisterActivity.class);
                    startActivity(intent);
                }
            });
        }

        if (tv_forgetPw != null)
        {
            tv_forgetPw.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(loginActivity.this, ForgetPasswordActivity.class);
                    startActivity(intent);
                }
            });
        }

        execNavigateRun();
	} 
   
    private void execNavigateRun()
    {
        Button study = (Button) findViewById(R.id.btn_brailleStudy);
        Button hmtrans = (Button) findViewById(R.id.btn_hmtrans);
        Button brailleBook = (Button) findViewById(R.id.btn_brailleBook);
        Button myself = (Button) findViewById(R.id.btn_myself);


        study.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(loginActivity.this, MainActivity.class);
                startActivity(intent);
                loginActivity.this.finish();
            }
        });

        hmtrans.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(loginActivity.this, HmTransActivity.class);
                startActivity(intent);
                loginActivity.this.finish();
            }
        });


        brailleBook.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // When logged out, only a toast is shown and the user stays on this screen.
                if(MainActivity.mbLogin) {
                    Intent intent = new Intent(loginActivity.this, Braille_ClassifyActivity.class);
                    intent.putExtra("title", "盲文书籍");
                    startActivity(intent);
                    loginActivity.this.finish();
                } else {
                    Toast.makeText(loginActivity.this, "请您先登录", Toast.LENGTH_LONG).show();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        });


        myself.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(loginActivity.this, UserExActivity.class);
                startActivity(intent);
                loginActivity.this.finish();
            }
        });
    }


	/**
	 * Runs the request off the main thread. success stays 0 unless the status is exactly "200";
	 * status then holds either "200" or the GetMsg text and travels to the handler as obj.
	 */
	public void login(final String userName, final String userPwd) {

        if(isUserNameAndPwdValid(userName,userPwd)){

            new Thread(new Runnable()
            {
                @Override
                public void run() {
                    registerJson rj = new registerJson();
                    String resultOrig = rj.loginRun(userName, userPwd);

                    int success = 0;
                    String status = null;

                    if (resultOrig != null) {
                        status = rj.GetStatus(resultOrig);
                        if (status != null) {
                            if (status.equals("200")) {
                                rj.setUserData(resultOrig);
                                success = 1;

                                // Takes the text between "\"name\":\"" and the next quote in the
                                // raw response. That server name, not the typed one, is stored and
                                // becomes sLoginName.
                                String nameEx = rj.GetUserDataEx(resultOrig,"\"name\":\"","\"");

                                // Runs on the worker thread, so MainActivity.mbLogin is already
                                // true by the time the handler shows its toast.
                                RememberUserInfo(nameEx, userPwd, registerJson.UserID);

                            }
                            else
                                status = rj.GetMsg(resultOrig);
                        }
                    }

                    Message msg = new Message();
                    msg.what = MSG_VERIFY_FINISH;
                    msg.arg1 = success;
                    msg.obj = status;
                    mHandler.sendMessage(msg);
                }
            }

            ).start();
        }
    }


    /**
     * Inserts a row only when findUserByNameAndPwd returns 0, but sets the login flag and name
     * whatever the lookup returned.
     */
    private void RememberUserInfo(String sLoginName, String sPsw, String sLoginId) {

        int findU = UserExActivity.mUserDataManager.findUserByNameAndPwd(sLoginName, sPsw);

        if(findU == 0)
        {
            UserData ud = new UserData(sLoginName,sPsw,sLoginId);
            UserExActivity.mUserDataManager.insertUserData(ud);
        }
        MainActivity.mbLogin =  true;
        MainActivity.sLoginName = sLoginName;

    }

    /**
     * Acts on the name and password captured at the last login click. A lookup result of 1 shows a
     * toast and deletes by name, 0 shows a failure toast, and any other result does nothing.
     */
    public void cancel()
    {
    	if(isUserNameAndPwdValid(mLoginUser,mLoginPw))
    	{
           String string_account = null;
           String string_pwd = null;
    	   string_account = mLoginUser;
           string_pwd = mLoginPw;

          int findU = UserExActivity.mUserDataManager.findUserByNameAndPwd(string_account,string_pwd);
    	  if (findU == 1)
    	  {
    	      Toast.makeText(this, getString(R.string.cancel_success), Toast.LENGTH_SHORT).show();
    	      UserExActivity.mUserDataManager.deleteUserDatabyname(string_account);
    	  }
    	  else if(findU == 0)
    	  {
    		  Toast.makeText(this, getString(R.string.cancel_fail), Toast.LENGTH_SHORT).show();
    	  }
    	} 
    }   

    /**
     * Returns false with a toast for the first empty field, checking the name before the password;
     * otherwise returns true.
     */
    public boolean isUserNameAndPwdValid(String string_account,String string_pwd)
    {
      if(string_account.equals(""))
      {
            Toast.makeText(this, getString(R.string.account_empty), Toast.LENGTH_SHORT).show();
            return false;
      }
      else if(string_pwd.equals(""))
      {
            Toast.makeText(this, getString(R.string.pwd_empty), Toast.LENGTH_SHORT).show();
            return false;
      }
      return true;
    }  


    @Override
    protected void onResume() {
       super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }   
   
    @Override
    protected void onDestroy() {
       super.onDestroy();
     }
}
