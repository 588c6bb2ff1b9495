/*
 * Shows the user-center page: a list whose rows and logout button depend on the shared
 * MainActivity.mbLogin flag, plus a bottom navigation bar. onCreate sets a custom title, builds
 * the page through user_init (which also wires navigation) and starts text-to-speech. Tapping a
 * row routes by position to login, registration, profile or password screens. When logged out, the
 * first row hands mHandler to loginActivity, so a successful login posts MSG_PAGE_RESET back here;
 * that sets firstLaunch, and the next onResume relaunches this activity so user_init runs again
 * against the new login state.
 */
package cn.evvetia.starlib.braillebook.regAndLog;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetia.starlib.braillebook.R;
import cn.evvetia.starlib.braillebook.generalbrailleapp.Braille_ClassifyActivity;
import cn.evvetia.starlib.braillebook.generalbrailleapp.MainActivity;
import cn.evvetia.starlib.braillebook.recognize.HmTransActivity;

import java.util.Timer;
import java.util.TimerTask;

public class UserExActivity extends Activity {

    private static final String 	TAG 		= "UserActivity";
    private Timer mTimer = null;
    private Task mTask = null;

    /**
     * Set true only by MSG_PAGE_RESET and cleared in onResume, so a login that completes while
     * this page is covered causes exactly one rebuild when the page returns.
     */
    private boolean 		firstLaunch 		= false;

    public boolean  mbLogin = false;

    private SharedPreferences login_sp;


    private static final int PERSON_INFO        = 0;
    private static final int MOD_INFO 			= 1;
    private static final int MOD_PASSWORD   	= 2;

    /**
     * Static so this page and loginActivity share one data manager; loginActivity.onCreate creates
     * and opens it when it is still null.
     */
    public  static UserDataManager   mUserDataManager;

    /**
     * Must equal loginActivity.MSG_PAGE_RESET (both 100), because loginActivity sends its own
     * constant to the handler registered from this page.
     */
    public static final int MSG_PAGE_RESET = 100;

    /**
     * Static, so the init callback reaches the engine through this field rather than through a
     * local variable.
     */
    public static TextToSpeech tts;

    private ListView listView;
    private Button btnResetLogin = null;


    private Handler mHadndler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
        }
    };

    class Task extends TimerTask
    {
        public void run()
        {
            mHadndler.sendEmptyMessage(111);
        }
    }

    View.OnClickListener mListener = new View.OnClickListener() {
        public void onClick(View v) {
            v.getId();
        }
    };

    /**
     * Created on the main thread, so messages that loginActivity posts to it are handled on the UI
     * thread; it is registered with loginActivity in startActivitiesByPosition.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PAGE_RESET:
                {
                    // the page is rebuilt on the next onResume
                    firstLaunch = true;
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView; the custom title layout supplies
        // the menu and tv_title views, which are therefore looked up through getWindow().
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.braille_user_et);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.sub_menu_title);

        Button click1 = (Button) getWindow().findViewById(R.id.menu);
        click1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UserExActivity.this.finish();
            }
        });
        TextView tv = (TextView) getWindow().findViewById(R.id.tv_title);
        tv.setText("个人中心");

        // Builds the list and wires the navigation buttons before anything else on the page is
        // used.
        user_init();


        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // On successful init, speaks the fixed prompt; QUEUE_FLUSH drops anything
                    // already queued.
                    tts.speak("用户名", TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        });

        // Cancels any earlier timer before scheduling a new one-shot task that fires 300 ms later.
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTask != null)
        {
            mTask = null;
        }
        mTimer = new Timer();
        mTask = new Task();
        mTimer.schedule(mTask, 300);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, when firstLaunch is still false, so a first
        // start never restarts itself.
        if(firstLaunch) {
            restartActivity(this);
        }
        firstLaunch = false;
    }

    // Restarts the given activity without a transition animation.
    public static void restartActivity(Activity act) {
        // A fresh instance of the same class is started before this one finishes;
        // overridePendingTransition(0, 0) must follow startActivity, and it removes the animation
        // so the swap looks like a refresh.
        Intent intent=new Intent();
        intent.setClass(act, act.getClass());
        act.startActivity(intent);
        act.overridePendingTransition(0, 0);
        act.finish();
    }


    /**
     * Wires the four bottom-bar buttons. Study and translation replace this page; the book button
     * needs MainActivity.mbLogin and otherwise shows a toast and opens login on top of this page.
     */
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
                Intent intent = new Intent(UserExActivity.this, MainActivity.class);
                startActivity(intent);
                UserExActivity.this.finish();
            }
        });

        hmtrans.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(UserExActivity.this, HmTransActivity.class);
                startActivity(intent);
                UserExActivity.this.finish();
            }
        });


        brailleBook.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if(MainActivity.mbLogin) {

                    Intent intent = new Intent(UserExActivity.this, Braille_ClassifyActivity.class);
                    intent.putExtra("title", "盲文书籍");
                    startActivity(intent);
                    UserExActivity.this.finish();
                } else {
                    Toast.makeText(UserExActivity.this, "请您先登录", Toast.LENGTH_LONG).show();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                    // This page is not finished, so leaving the login screen returns here.
                    Intent intent = new Intent(UserExActivity.this, loginActivity.class);
                    startActivity(intent);

                }

            }
        });


        myself.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            }
        });
    }

    /**
     * Chooses list content by login state: person_center with a visible logout button when logged
     * in, person_unlogin_center with the button hidden otherwise; INVISIBLE keeps the button's
     * layout space.
     */
    public void user_init(){
        listView = (ListView) findViewById(R.id.main_layout_id);

        adapter_UserEx adapter = null;

        btnResetLogin = (Button)findViewById(R.id.resetLogin);

        if(MainActivity.mbLogin)
        {
            adapter = new adapter_UserEx(this, R.array.person_center);

            btnResetLogin.setVisibility(View.VISIBLE);

            btnResetLogin.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    // Logout clears only the static flag and name; this page's list is not rebuilt
                    // here and stays underneath the login screen.
                    MainActivity.mbLogin = false;
                    MainActivity.sLoginName = "";

                    // 跳转到 login 界面
                    Intent intent = new Intent(UserExActivity.this, loginActivity.class);
                    startActivity(intent);

                }
            });
        }
        else
        {
            adapter = new adapter_UserEx(this, R.array.person_unlogin_center);
            btnResetLogin.setVisibility(View.INVISIBLE);
        }
        listView.setAdapter(adapter);

        // The row position is passed straight through; positions 0 to 2 match the constants and
        // any other position does nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                int index = position;
                startActivitiesByPosition(index);
            }
        });

        execNavigateRun();
    }

    /**
     * Example: position 2 while logged out opens FindPasswordActivity with extra "name" set to
     * MainActivity.sLoginName, which is "" after a logout. Position 0 while logged in does
     * nothing.
     */
    void startActivitiesByPosition(int position)
    {
        switch (position)
        {
            case PERSON_INFO: //个人信息
                if(!MainActivity.mbLogin) {
                    Intent intent = new Intent(UserExActivity.this, loginActivity.class);
                    // The handler is registered before login starts, so that loginActivity's
                    // success path can tell this page to rebuild.
                    loginActivity.setUserCenterHandler(mHandler);
                    startActivity(intent);
                }
            	break;
            case MOD_INFO: //个人信息修改
            	if(!MainActivity.mbLogin)
            	  startActivity(new Intent(this, RegisterActivity.class));
            	else
            	{
            		startActivity(new Intent(this, modifyActivity.class));
            	}
                break;
            case MOD_PASSWORD: //密码修改
               if(!MainActivity.mbLogin) {
                   startActivity(new Intent(this, FindPasswordActivity.class).putExtra("name", MainActivity.sLoginName));
               }
                else //登录状态
                startActivity(new Intent(this, passwordModifyActivity.class));
                break;

        }

    }

    /**
     * Takes a View parameter, the signature Android requires for an XML onClick handler.
     */
    public void goto_login(View v)
    {
        // 跳转到 login 界面
        startActivity(new Intent(this, loginActivity.class));
    }

    public void changePhoneNumber(View v)
    {
        // 跳转到 resetpno 界面
        startActivity(new Intent(this, ResetpnoActivity.class));

        // This page finishes after starting the reset screen, so going back from it does not
        // return here.
        finish();
    }

    public void changePassword(View v)
    {
        // 跳转到 resetpwd 界面
        startActivity(new Intent(this, ResetpwdActivity.class));
    }

    /**
     * Opens the "userInfo" preferences lazily (the same file loginActivity uses) and blanks the
     * stored phone number and remember flag; commit writes synchronously.
     */
    public void userCancle(View v) {
        if (login_sp == null) {
            login_sp = getSharedPreferences("userInfo", 0);
        }
        SharedPreferences.Editor sp_editor = login_sp.edit();
        sp_editor.putString("PHONE_NUMBER", "");
        sp_editor.putBoolean("mRememberCheck", false);
        sp_editor.commit();
    }

}
