/*
 * Braille books menu screen. It shows a list built by BrailleClassListAdapter and turns a row tap
 * into the matching activity start, taking the title bar text from the "title" extra of the
 * starting intent. Row taps use MainActivity's static mbOpenPage flag as a one-second guard
 * against double starts, and a Timer task clears it on its own thread. Each bottom button that
 * leaves this screen also finishes it.
 */
package cn.evvetia.starlib.braillebook.generalbrailleapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.evvetia.starlib.braillebook.R;
import cn.evvetia.starlib.braillebook.download.BrailleOnlineNavActivity;
import cn.evvetia.starlib.braillebook.recognize.HmTransActivity;
import cn.evvetia.starlib.braillebook.regAndLog.UserExActivity;
import cn.evvetia.starlib.braillebook.voice.voiceSettingActivity;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Braille_ClassifyActivity extends Activity {
    private static final String TAG = "ClassifyActivity";
    /**
     * These row positions are matched against the tapped position in startActivitiesByPosition, so
     * they must follow the row order the adapter shows.
     */
    private static final int BRAILLE_ONLINE = 0;
    private static final int BRAILLE_COLLECT = 1;
    private static final int BRAILLE_HISTORY = 2;
    private static final int BRAILLE_VOICE = 3;
    public static final String dir_path = "com.fmui.dir";		//记录打开的目录路径
    public static final String dir_url = "com.fmui.url";
    public static final String faviruate_Path = "favoriate.xml";
    public static String select_url;
    public static final int REDRAW_AND_SPEAK = 0xFFFFFFF0;
    public static final int MSG_ERROR = 0x00;
    private List<Map<String, Object>> pItem;
    ListView listview = null;

    private Button btn_brailleStudy = null;
    private Button btn_hmtrans = null;
    private Button btn_brailleBook = null;
    private Button btn_myself = null;

    private final int REQUEST_CODE = 0x1;//请求码
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            "android.permission.MOUNT_UNMOUNT_FILESYSTEMS"
    };

    //加载统一权限申请
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    /**
     * 防止重复启动页面事件
     */
    public static boolean mbOpenPage = false;
    private Timer mTimer = null;
    private Task mTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A custom title needs the feature requested before setContentView and the title layout
        // set after it. Requesting the feature after the content is set makes the window throw.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.braille_book_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.sub_menu_title);

        // The menu button lives in the custom title layout, so it is looked up through the window.
        // Finishing returns to the previous activity in the back stack.
        Button btn = (Button) getWindow().findViewById(R.id.menu);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //和back键的功能相同
                Braille_ClassifyActivity.this.finish();
            }
        });

        TextView tv = (TextView) getWindow().findViewById(R.id.tv_title);
        Intent intent = getIntent();
        // MainActivity supplies "盲文书籍" here when it opens this screen.
        String title = intent.getStringExtra("title");
        tv.setText(title);

        listview = (ListView) findViewById(R.id.listview);
        BrailleClassListAdapter instanceListAdapter = new BrailleClassListAdapter(this);
        listview.setAdapter(instanceListAdapter);
        listview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                //process the clicking event
                if (MainActivity.mbOpenPage) {
                    return;
                }

                MainActivity.mbOpenPage = true;
                // Cancelling the old Timer ends its background thread. The old TimerTask object is
                // simply dropped.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                if (mTask != null) {
                    mTask = null;
                }

                mTimer = new Timer();
                mTask = new Task();
                // Example: a tap at 0 ms sets the flag and opens a page, a second tap at 400 ms
                // returns early, and a tap at 1100 ms, after Task has cleared the flag, opens a
                // page again.
                mTimer.schedule(mTask, 1000);

                //you need to load different view according to the position data
                startActivitiesByPosition(position);

            }

        });

        // 功能底部按钮选择
        btn_brailleStudy = (Button) findViewById(R.id.btn_brailleStudy);
        btn_hmtrans = (Button) findViewById(R.id.btn_hmtrans);
        btn_brailleBook = (Button) findViewById(R.id.btn_brailleBook);
        btn_myself = (Button) findViewById(R.id.btn_myself);
        // 功能选择事件
        btn_brailleStudy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                 finish();
            }
        });
        // Starts the translation screen and then finishes, so Back from there does not return to
        // this menu.
        btn_hmtrans.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Braille_ClassifyActivity.this, HmTransActivity.class);
                intent.putExtra("title", "汉盲翻译");
                startActivity(intent);
                finish();
            }
        });
        btn_brailleBook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btn_myself.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Braille_ClassifyActivity.this, UserExActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Row 0 opens the online library with a title. Rows 1 and 2 open the same
     * BrailleOnlineNavActivity with index "1" and callout "1" or "2", and no title extra. Row 3
     * opens voice settings, and any other position starts nothing.
     */
    void startActivitiesByPosition(int position) {
        Intent intent;

        switch (position) {
            case BRAILLE_ONLINE:
                intent = new Intent(this, BrailleOnlineNavActivity.class);
                intent.putExtra("title", "在线书库");
                startActivity(intent);
                break;

            case BRAILLE_COLLECT:
                intent = new Intent(this, BrailleOnlineNavActivity.class);
                intent.putExtra("com.onine.index", "1");
                intent.putExtra("com.online.callout", "1");
                startActivity(intent);
                break;

            case BRAILLE_HISTORY:
                intent = new Intent(this, BrailleOnlineNavActivity.class);
                intent.putExtra("com.onine.index", "1");
                intent.putExtra("com.online.callout", "2");
                startActivity(intent);
                break;

            case BRAILLE_VOICE:
                intent = new Intent(this, voiceSettingActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the Timer thread after the one-second delay and only clears the shared guard. It
     * touches no views.
     */
    class Task extends TimerTask {
        public void run() {
            MainActivity.mbOpenPage = false;
        }
    }
}
