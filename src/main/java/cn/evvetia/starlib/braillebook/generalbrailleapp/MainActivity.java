/*
 * Home screen of the braille learning app. It shows the module list, a custom title bar with a
 * help button, and four bottom buttons that open the chosen screens. It also owns static state
 * that other classes reach through it: the TTS engine, the usbComm device object, the CN2Braille
 * translator and the handler that builds them. onCreate queues device and translator setup on
 * mHandler. List taps are debounced through the static mbOpenPage flag, which a Timer task clears
 * one second later.
 */
package cn.evvetia.starlib.braillebook.generalbrailleapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import cn.evvetia.starlib.braillebook.R;
import cn.evvetia.starlib.braillebook.bword.bwordActivity;
import cn.evvetia.starlib.braillebook.poems.poemsActivity;
import cn.evvetia.starlib.braillebook.recognize.AscII2Braille;
import cn.evvetia.starlib.braillebook.recognize.CN2Braille;
import cn.evvetia.starlib.braillebook.recognize.HmTransActivity;
import cn.evvetia.starlib.braillebook.recognize.JsonRun;
import cn.evvetia.starlib.braillebook.recognize.cameraActivity;
import cn.evvetia.starlib.braillebook.regAndLog.UserExActivity;
import cn.evvetia.starlib.braillebook.regAndLog.loginActivity;
import cn.evvetia.starlib.braillebook.techreview.ReviewNavActivity;
import cn.evvetia.starlib.braillebook.test.BrailleTestActivity;
import cn.evvetia.starlib.braillebook.test.saveUserData;
import cn.evvetia.starlib.braillebook.usbComm.usbComm;
import cn.evvetia.starlib.braillebook.voice.ttsSynthesizer;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity extends Activity {

    //加载统一权限申请
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;

    /**
     * Holds only the most recent handler passed to setCNEvent; each call replaces the previous
     * one.
     */
    public static Handler mBrailleHandler; //盲文翻译使用的handler
    /**
     * Built on the UI thread by the INIT_CN_BRAILLE case. Until then, setCNToBraille and
     * setTransStop do nothing.
     */
    public static CN2Braille mCn2Braille = null;
    /**
     * While this is false, the book button sends the user to loginActivity instead of the books
     * screen.
     */
    public static boolean mbLogin = false;

    private ListView listView;

    private Button btn_brailleStudy = null;
    private Button btn_hmtrans = null;
    private Button btn_brailleBook = null;
    private Button btn_myself = null;
    public static String sLoginName = "";

    private boolean isBrailleFind = false;
    /**
     * Created at most once, by the INIT_BRAILLE_DEVICE case. Once it is non-null, that case skips
     * device setup entirely, so isBrailleFind is decided only on the first run.
     */
    public static usbComm m_usbComm;
    //TTS
    public static ttsSynthesizer tts = null;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            "android.permission.MOUNT_UNMOUNT_FILESYSTEMS"
    };

    /**
     * Set to this in onCreate, so a newer instance of the home screen replaces an older one.
     */
    public static Activity mMainActivity;
    /**
     * Assigned mHandler at the end of onCreate, and mMainHandler is assigned it at the start, so
     * both expose the same handler to other classes.
     */
    public static Handler mStaticHandler = null;
    private Timer mTimer = null;
    private Task mTask = null;
    /**
     * 防止重复启动页面事件
     */
    public static boolean mbOpenPage = false;

    public static SharedPreferences preferences = null;
    /**
     * Read from the "count" key of the "count" preferences in onCreate; a value of 0 opens
     * privacyActivity.
     */
    public static int privacyCount = 0; //只加载一次弹窗隐私协议。


    /**
     * Row indices of the home list, matched in startActivitiesByPosition. They must follow the
     * order of the rows the adapter shows.
     */
    private static final int BASE_READ_MODE = 0;      // 基础认读模式
    private static final int TECH_FUNC_MODE = 1;      // 教学功能模块
    private static final int PRACTICE_FUNC_MODE = 2;  // 课后练习功能模块
    private static final int STUDY_PROGRESS_MODE = 3; // 学习进度记录模块
    private static final int BRAILLE_POEMS = 4;       // 古诗词学习的模块

    /**
     * 0x98 is 152. INIT_CN_BRAILLE 0x97 is 151, the value Task sends; it creates the translator
     * once.
     */
    public static final int RECOGNIZE_EVENT = 0x00000098;

    private static final int INIT_CN_BRAILLE =  0x00000097;

    private static final int INIT_BRAILLE_DEVICE =  0x0000009B;

    public static Handler mMainHandler = null;

    /**
     * The field initializer runs while the activity is constructed on the main thread, so this
     * no-argument Handler binds to the main looper and every case below runs on the UI thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RECOGNIZE_EVENT: {
                    // Recognition runs on a new worker thread so it does not block the UI.
                    // JSONObject.toString emits no whitespace, which lets getFormatJsonText match
                    // its fixed markers.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject obj = JsonRun.aliJsonInputEt(MainActivity.this);
                            String out = getFormatJsonText(obj.toString());
                            // Empty output means no word field was found.
                            if (out.length() > 0) {
                                // bwordActivity reads the recognised text in windows of seven.
                                startActivity(new Intent(MainActivity.this, bwordActivity.class));
                            }else{
                                // Toast 只能在主线程显示
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MainActivity.this, "无法识别", Toast.LENGTH_LONG).show();
                                    }
                                });
                                // The worker pauses one second so the toast can be seen before
                                // cameraActivity is started again.
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Intent intent = new Intent(MainActivity.this, cameraActivity.class);
                                startActivity(intent);
                            }
                        }
                    }).start();
                }
                break;
                case INIT_BRAILLE_DEVICE: {
                    //初始化设备端
                    if (m_usbComm == null) {
                        // run() executes the Runnable on the current thread, so the device query
                        // and open happen synchronously on the UI thread before this case returns;
                        // no new thread starts.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Only when this check creates the object is isBrailleFind set
                                // from device_query.
                                if (m_usbComm == null) {
                                    m_usbComm = new usbComm(MainActivity.this);
                                    if (!m_usbComm.device_query()) {
                                        isBrailleFind = false;
                                        Toast.makeText(usbComm.activity, "没有检测到点显器设备", Toast.LENGTH_LONG).show();
                                    } else {
                                        isBrailleFind = true;
                                    }
                                }

                                // 自动开启设备
                                if (isBrailleFind) {
                                    // device_open is called only when the query on first creation
                                    // found a device.
                                    m_usbComm.device_open();
                                }
                            }
                        }).run();
                    }
                }
                break;
                case INIT_CN_BRAILLE:
                    // Task sends this value after every accepted tap, so this check keeps later
                    // messages from building a second translator.
                    if (mCn2Braille == null) {
                        mCn2Braille = new CN2Braille(MainActivity.this);
                    }
                    break;
                // Blocks the UI thread for 300 ms before asking for permissions.
                case 11:
                {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    myRequetPermission();

                }break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The custom title feature must be requested before setContentView, and its layout set
        // after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.braille_navigate);
        mMainHandler = mHandler;

        /**
         * 避免弹窗弹两次
         */
        preferences = getSharedPreferences("count", MODE_PRIVATE);
        // 取得相应的值，如果没有该值，说明还未写入，用0作为默认值
        privacyCount = preferences.getInt("count", 0);
        // While the stored count is still 0, the privacy screen is opened on top of this one. This
        // screen still finishes its own setup below.
        if (privacyCount == 0) {
            Intent intent = new Intent();
            intent = new Intent(MainActivity.this, privacyActivity.class);
            startActivity(intent);
        }


        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.menu_title);
        mMainActivity = this;
        Button btn = (Button) getWindow().findViewById(R.id.menu);

        btn.setContentDescription("菜单");

        if (btn != null) {
            // The title-bar menu button opens the help screen.
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, helpActivity.class);
                    startActivity(intent);
                }
            });
        }

        // 加载TTS
        if (tts == null) {
            // Because the field is static, one engine serves the whole process. The first onCreate
            // that finds it null creates it and initialises it with this activity.
            tts = new ttsSynthesizer();
            tts.initTTS(this, null);
        }

        // Both messages go to the main looper queue and run only after onCreate returns, device
        // setup first and translator setup second, in send order.
        Message msg = mHandler.obtainMessage();
        msg.what = INIT_BRAILLE_DEVICE;
        mHandler.sendMessage(msg);
        mHandler.sendEmptyMessage(INIT_CN_BRAILLE);

        listView = (ListView) findViewById(R.id.main_layout_id);
        MainLayoutListAdapter instanceListAdapter = new MainLayoutListAdapter(this, R.array.main_layout_array);
        listView.setAdapter(instanceListAdapter);


        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                //process the clicking event
                if (mbOpenPage) {
                    return;
                }

                // The flag is set before the page starts, so repeated taps within the next second
                // open only one page.
                mbOpenPage = true;
                //you need to load different view according to the position data
                startActivitiesByPosition(position);

                // An accepted tap only arrives after the previous Task has cleared the flag.
                // Cancelling here therefore mainly ends the old Timer's background thread.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                if (mTask != null) {
                    mTask = null;
                }

                mTimer = new Timer();
                mTask = new Task();
                mTimer.schedule(mTask, 1000);
            }

        });

        saveUserData.getPreference(this, "user", "privacy");

        // 功能底部按钮选择
        btn_brailleStudy = (Button) findViewById(R.id.btn_brailleStudy);
        btn_hmtrans = (Button) findViewById(R.id.btn_hmtrans);
        btn_brailleBook = (Button) findViewById(R.id.btn_brailleBook);
        btn_myself = (Button) findViewById(R.id.btn_myself);

        btn_brailleStudy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btn_hmtrans.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MainActivity.this, HmTransActivity.class);
                intent.putExtra("title", "汉盲翻译");
                startActivity(intent);
            }

        });
        btn_brailleBook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // When not logged in, the handler shows a toast, pauses the UI thread for 100 ms,
                // opens loginActivity and stops. The books screen opens only once mbLogin is true.
                if (!mbLogin) {
                    Toast.makeText(MainActivity.this, "请您先登录", Toast.LENGTH_LONG).show();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent(MainActivity.this, loginActivity.class);
                    startActivity(intent);
                    return;
                }

                Intent intent = new Intent(MainActivity.this, Braille_ClassifyActivity.class);
                intent.putExtra("title", "盲文书籍");
                startActivity(intent);
            }
        });
        btn_myself.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, UserExActivity.class);
                startActivity(intent);
            }
        });

        // 静态handle
        mStaticHandler = mHandler;
    }

    /**
     * A request is made when any of the four checks reports not granted. What is requested is
     * PERMISSIONS_STORAGE, which does not list CAMERA.
     */
    private void myRequetPermission(){
        if (ActivityCompat.checkSelfPermission(MainActivity.this,
                "android.permission.READ_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(MainActivity.this,
                "android.permission.WRITE_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(MainActivity.this,
                "android.permission.MOUNT_UNMOUNT_FILESYSTEMS")
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(
                    this, PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Maps home list rows 0 to 4 to their screens, each with a "title" extra; other positions
     * start nothing. The poems case has no break, but it only falls into the empty default.
     */
    void startActivitiesByPosition(int position) {
        Intent intent;
        switch (position) {
            case BASE_READ_MODE: {
                intent = new Intent(this, baseReadNavActivity.class);
                intent.putExtra("title", "基础认读模块");
                startActivity(intent);
            }
            break;
            case TECH_FUNC_MODE: {
                intent = new Intent(this, techFunctionNavActivity.class);
                intent.putExtra("title", "教学功能模块");
                startActivity(intent);
            }
            break;

            case PRACTICE_FUNC_MODE: {
                intent = new Intent(this, BrailleTestActivity.class);
                intent.putExtra("title", "课后练习功能模块");
                startActivity(intent);
            }
            break;

            case STUDY_PROGRESS_MODE: {
                intent = new Intent(this, ReviewNavActivity.class);
                intent.putExtra("title", "学习进度记录模块");
                startActivity(intent);
            }
            break;
            case BRAILLE_POEMS: {
                intent = new Intent(this, poemsActivity.class);
                intent.putExtra("title", "古诗词学习");
                startActivity(intent);
            }
            default:
                break;
        }
    }

    /**
     * 智能抽取文字
     */
    private String getFormatJsonText(String json)
    {
        // 提取文字
        String line = "";
        int index = 0;
        int cur_index = 0;

        // Each pass finds the next word":" marker, copies the text up to the next ", marker and
        // appends it. The loop ends when either marker is missing. Example:
        // {"w":[{"word":"你","p":1},{"word":"好","p":2}]} gives "你好". Input with no word key gives
        // an empty string.
        while (index >= 0)
        {
            index = json.indexOf("word\":\"", cur_index);
            if (index < 0)
                break;

            // Skips the seven characters of the marker word":" so the copy starts at the value's
            // first character.
            cur_index = index + 7;
            index = json.indexOf("\",", cur_index);
            if (index < 0)
                break;

            line += json.substring(cur_index, index);
            // Skips the two-character closing marker so the next search starts after this value.
            cur_index = index + 2;
        }

        return line;
    }

    /**
     * 设置盲文翻译使用的handler，主要用于接受响应
     */
    public static void setCNEvent(Handler handler) {
        mBrailleHandler = handler;
    }


    /**
     * 翻译中文
     */
    public static void setCNToBraille(final String s) {
        if (mCn2Braille != null) {
            mCn2Braille.Cn2BrailleRun(s);
        }
    }

    /**
     * 停止翻译
     */
    public static void setTransStop() {
        if (mCn2Braille != null) {
            mCn2Braille.transStop();
        }
    }

    /**
     * 盲文转换为点位
     */
    public String BrailleAscii2Point(String str)
    {
        // A new converter is built on every call; no state is kept here between conversions.
        AscII2Braille convert = new AscII2Braille();
        return convert.getBraillePointFromAscii(str);
    }

    class Task extends TimerTask {
        /**
         * Runs on the Timer thread. It clears the shared flag and posts message 151 through
         * mHandler, which moves the translator check back to the UI thread.
         */
        public void run() {
            mbOpenPage = false;
            Message msg = mHandler.obtainMessage();
            msg.what = 151;
            mHandler.sendMessage(msg);
        }
    }
}
