/*
 * Shows a Word document as braille characters, a page and a seven-character window at a time, and
 * lets the reader step the window with buttons, flings or raw taps. execDataSource decides whether
 * the file must be downloaded, and mHandler drives loading in order: CMD_LOAD_RUN shows a spinner,
 * CMD_DOWN_FINISH reads the file into showBrialleWord, and CMD_SHOW_PAGE hides the spinner and
 * lays out the first page. Each window move goes through setHighLightArea, which colours the
 * window, converts it with the shared MainActivity.m_usbComm, speaks it and keeps the result for
 * go_Braille_output. go_Braille_output opens a six-dot dialog per cell that can send to the device
 * and vibrate. The reading position is restored in touchinit before loading starts and is saved in
 * onDestroy.
 */
package cn.evvetia.starlib.braillebook.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetia.starlib.braillebook.R;
import cn.evvetia.starlib.braillebook.generalbrailleapp.MainActivity;
import cn.evvetia.starlib.braillebook.generalbrailleapp.Util;
import cn.evvetia.starlib.braillebook.input.VibrateUtil;
import cn.evvetia.starlib.braillebook.linkLines.linkLinesActivity;
import cn.evvetia.starlib.braillebook.loading.ZLoadingDialog;
import cn.evvetia.starlib.braillebook.loading.Z_TYPE;
import cn.evvetia.starlib.braillebook.usbComm.usbComm;

import com.iflytek.cloud.InitListener;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class BrailleTouchActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "BrailleTouchActivity";

    private String sTitle = null;
    private String sTitleUrl = null;
    private String sTitleStyle = null;

    DownLoaderTask downTask = null;
    ZipExtractorTask unZipTask = null;
    /**
     * Message codes for mHandler; its switch also takes DownLoaderTask.DOWN_FAILED and 11, so all
     * these values must stay distinct, which the compiler enforces for constant case labels.
     */
    public static final int CMD_DOWN_FINISH = 0;
    public static final int CMD_SHOW_PAGE = 1;
    public static final int CMD_LOAD_RUN = 201;
    public static final int CMD_LOAD_FINISH = 202;
    public static final int CMD_VOICE_FINISH = 203;

    /**
     * sdPath is the app's external download folder plus BrailleStudy/, and sDownRar is the file
     * name inside it that CMD_DOWN_FINISH reads unless the style marks the url itself as the file.
     */
    public String sdPath = "";
    public String sOutZipFile = "";
    public String sDownRar = "";

    public GestureDetector mGestureDetector;

    TextView tv_bword = null;
    TextView tv_braille = null;

    /**
     * Width of the highlight window in characters; every step, page reset and restored mark uses
     * it.
     */
    private static final int HIGH_LIGHT_OFFSET = 7;
    /**
     * Window bounds are offsets into the page text sBraille, not into the whole book, with start
     * inclusive and end exclusive.
     */
    int nHighLightStart = 0;
    int nHighLightEnd = HIGH_LIGHT_OFFSET;

    /**
     * Text of the window last chosen for output; go_Braille_output sets it and Braille_Output
     * sends it to the device each time a cell dialog opens.
     */
    public static String sBrailleOut = "";

    String sBraille = "";
    String sCurBraille = "";
    SpannableString ssBraille = null;

    Button btn_preBraille = null;
    Button btn_play = null;
    Button btn_nextBraille = null;
    Button btn_LastPage = null;
    Button btn_NextPage = null;

    /**
     * Raised-or-flat state of the six dots of the cell shown in the dialog; Braille_Output clears
     * them and sets the raised ones, and the dot buttons vibrate from them.
     */
    public boolean bBrialleOne = false;
    public boolean bBrialleTwo = false;
    public boolean bBrialleThree = false;
    public boolean bBrialleFour = false;
    public boolean bBrialleFive = false;
    public boolean bBrialleSix = false;

    /**
     * Static cell bookkeeping for the output dialog, shared by every instance: iCurBrialle indexes
     * the cell shown and sNextBraille holds the cells of the current window.
     */
    public static int nBrilleCount = 0;
    public static int iCurBrialle = 0;
    public static String[] sNextBraille;
    public static int nArrAnswer = 0;

    public int nCurBraille = 0;

    /**
     * Dot digits of the cell in the dialog, such as "145", played by the vibrate button.
     */
    public String vrbrate_str = "";

    public String sEditText = "";
    public String sBrailleShow = "";

    private Timer mTimer = null;
    private Task mTask = null;
    /**
     * Static guard set while a six-dot vibration pattern plays; single-dot vibrations are ignored
     * until a Task clears it 500 ms after the pattern ends.
     */
    public static boolean mbIsVrbrate = false;
    /**
     * Fetched once from the application context and kept static, so later instances reuse it;
     * onDown reads it to tell whether touch exploration is on.
     */
    public static AccessibilityManager mAccessibilityManager;

    private usbComm m_usbComm = null;

    String sBrailleContent = null;

    private SharedPreferences mSharedPreferences;

    private String mEngineType = "cloud";// 引擎类型
    public static final String PREFER_NAME = "com.iflytek.setting";
    private String voicer = "xiaoyan";

    private int mPercentForBuffering = 0;
    private int mPercentForPlaying = 0;

    private String curLang = "CHINESE";

    /**
     * Converted form of the current window, written by setHighLightArea and split into cells by
     * go_Braille_output.
     */
    String sCurBraillePoint = "";

    /**
     * Absolute offset into sBrailleContent just past the page shown; on start it holds the
     * restored mark, which is where the first page begins.
     */
    private int pageStartSymbol = 0;
    /**
     * Position written to preferences on destroy; each page turn first sets it to pageStartSymbol.
     */
    private int nSaveAccPoint = 0;
    private boolean bMoveMode = false;
    /**
     * Length of the page shown, used by goPrePage to find where that page starts and by
     * goNextBraille to tell when the window has reached its end.
     */
    private int nPageLen = 0;


    ZLoadingDialog zLoadingDialog = null;

    /**
     * Length of the filtered book text, the limit for nTotalRead.
     */
    private int nTotaBookBit = 0;

    /**
     * Sum of the page ends reached by stepping the window; goNextBraille stops when it reaches
     * nTotaBookBit.
     */
    private int nTotalRead = 0;

    Button btnBack = null;
    Button btnRightMenu = null;

    /**
     * Speech speed kept between 1 and 20 by the menu; the tts engine only receives values inside
     * that range.
     */
    int voiceSpeed = 1;
    int voiceVulume = 0;

    private AudioManager audioManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //此句要放在setContentView()之前
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.activity_bword);

        //自定义标题
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.sub_touch_title);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Starts at the current music stream volume so menu steps move from the level the user
        // already has.
        voiceVulume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        btnBack = (Button) getWindow().findViewById(R.id.back);
        btnBack.setContentDescription("返回");

        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }


        btnRightMenu = (Button) getWindow().findViewById(R.id.RightMenu);
        btnRightMenu.setContentDescription("菜单");
        if (btnRightMenu != null) {
            btnRightMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(v);
                }
            });
        }

        Context mContext = this.getApplicationContext();

        // The manager is static, so only the first instance fetches it.
        if (mAccessibilityManager == null) {
            mAccessibilityManager = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        }

        // Wires views, restores the mark and starts loading; it must run after setContentView and
        // the custom title, whose views it looks up.
        touchinit();

    }


    /**
     * Looks up views, routes speech callbacks to mHandler, reads the intent extras and starts
     * loading. The extras name, url and style must all be present, and name must contain a dot,
     * because the title shows only the part before the first dot.
     */
    private void touchinit() {

        tv_bword = (TextView) this.findViewById(R.id.tv_bword);
        tv_bword.setMovementMethod(ScrollingMovementMethod.getInstance());

        tv_braille = (TextView) this.findViewById(R.id.tv_braille);
        btn_preBraille = (Button) this.findViewById(R.id.preBraille);
        btn_play = (Button) this.findViewById(R.id.playOrPause);
        btn_nextBraille = (Button) this.findViewById(R.id.NextBraille);
        btn_LastPage = (Button) this.findViewById(R.id.LastPage);
        btn_NextPage = (Button) this.findViewById(R.id.NextPage);

        btn_preBraille.setOnClickListener(this);
        btn_play.setOnClickListener(this);
        btn_LastPage.setOnClickListener(this);
        btn_NextPage.setOnClickListener(this);
        btn_nextBraille.setOnClickListener(this);
        tv_bword.setOnClickListener(this);

        m_usbComm = new usbComm(BrailleTouchActivity.this);

        // Speech callbacks now arrive at this activity's mHandler, where CMD_VOICE_FINISH advances
        // the window.
        MainActivity.tts.setmHandler(mHandler);

        Intent intent = getIntent();
        String sTitle = intent.getStringExtra("name");
        this.sTitle = sTitle;

        setTitle(sTitle);

        sTitleUrl = intent.getStringExtra("url");
        sTitleStyle = intent.getStringExtra("style");

        // The mark must be read before execDataSource, since the first goNextPage starts from the
        // restored pageStartSymbol.
        GetMarkByPreference();

        TextView tvTitle = (TextView) this.getWindow().findViewById(R.id.title);
        if (tvTitle != null) {
            // For a name like book.docx the title shows book; a name without a dot makes substring
            // throw.
            tvTitle.setText(sTitle.substring(0, sTitle.indexOf(".")));
        }


        // Records the book in history on every open; setHistory skips it when it is already
        // stored.
        setHistory();

        // Loading runs through mHandler messages, so the page appears after this method returns.
        execDataSource();

        mSharedPreferences = getSharedPreferences(PREFER_NAME, Activity.MODE_PRIVATE);

        // dispatchTouchEvent hands every touch only to this detector, so views do not get touches
        // directly; onDown therefore maps raw tap positions to the buttons by hand.
        mGestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {

            float verticalMinDistance = 150;
            float minVelocity = 150;

            boolean iScroll = true;

            int isScrollOrFling = 0;

            @Override
            public boolean onDown(MotionEvent e) {

                // Under touch exploration with one finger, onDown takes no action and button
                // actions are left to the onClick listeners.
                if (mAccessibilityManager.isTouchExplorationEnabled() && e.getPointerCount() == 1) {
                    iScroll = true;
                    bMoveMode = false;
                } else {
                    // Raw screen coordinates are tested against each button in turn; the first
                    // match wins, and a tap outside all of them does nothing.
                    float rawx = e.getRawX();
                    float rawy = e.getRawY();
                    if (isControlRange(btn_nextBraille, rawx, rawy)) {
                        goNextBraille();//下一个点阵
                    } else if (isControlRange(btn_preBraille, rawx, rawy)) {
                        goPreBraille();//上一个点阵
                    } else if (isControlRange(btn_play, rawx, rawy)) {
                        go_Braille_output();//输出点阵
                    } else if (isControlRange(btn_LastPage, rawx, rawy)) {
                        // Page turns reset the window to the first seven characters before the new
                        // page is highlighted.
                        nHighLightStart = 0;
                        nHighLightEnd = nHighLightStart + HIGH_LIGHT_OFFSET;
                        goPrePage();//点亮显示区域
                    } else if (isControlRange(btn_NextPage, rawx, rawy)) {
                        nHighLightStart = 0;
                        nHighLightEnd = nHighLightStart + HIGH_LIGHT_OFFSET;
                        goNextPage();//点亮显示区域
                    } else if (isControlRange(btnBack, rawx, rawy)) {
                        finish();
                    } else if (isControlRange(btnRightMenu, rawx, rawy)) {
                        showPopupMenu(btnRightMenu);
                    }
                }

                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                bMoveMode = true;
                iScroll = false;
                // Flings need more than 100 px of travel and 100 px/s of speed on their axis.
                // Vertical ones are checked first, so a diagonal fling that passes both tests
                // turns a page: down goes to the next page, up to the previous one.
                if ((e2.getY() - e1.getY()) > 100 && Math.abs(velocityY) > 100) {
                    //滑动点阵
                    nHighLightStart = 0;
                    nHighLightEnd = nHighLightStart + HIGH_LIGHT_OFFSET;
                    goNextPage();
                } else if ((e1.getY() - e2.getY()) > 100 && Math.abs(velocityY) > 100) {
                    //滑动点阵
                    nHighLightStart = 0;
                    nHighLightEnd = nHighLightStart + HIGH_LIGHT_OFFSET;

                    goPrePage();
                } else if ((e1.getX() - e2.getX()) > 100
                        && Math.abs(velocityX) > 100) {
                    // A leftward horizontal fling steps the window back, a rightward one steps it
                    // forward.
                    goPreBraille();
                } else if ((e2.getX() - e1.getX()) > 100
                        && Math.abs(velocityX) > 100) {
                    goNextBraille();
                }

                bMoveMode = false;

                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {


            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }
        });
    }

    /**
     * Builds the menu from R.menu.touch each time and matches items by their shown titles, so
     * renaming a title in the menu resource breaks its action here.
     */
    private void showPopupMenu(View v) {
        // 这里的view代表popupMenu需要依附的view
        PopupMenu popupMenu = new PopupMenu(BrailleTouchActivity.this, v);
        // 获取布局文件
        popupMenu.getMenuInflater().inflate(R.menu.touch, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Speed goes up by one per click, and only values from 1 to 20 reach the engine;
                // past 20 only a notice is spoken.
                if (item.getTitle().equals("语速加快")) {
                    voiceSpeed++;
                    // Example: at 20 a click makes voiceSpeed 21, which speaks the limit notice,
                    // and a later slower click brings it back to 20 and sets that.
                    if (voiceSpeed > 20) {
                        MainActivity.tts.speak("当前已是最快语速");
                        return false;
                    } else {
                        MainActivity.tts.setSpeed(voiceSpeed);
                        MainActivity.tts.speak("语速加快");
                    }

                } else if (item.getTitle().equals("语速减慢")) {
                    voiceSpeed--;
                    if (voiceSpeed <= 0) {
                        MainActivity.tts.speak("当前已是最慢语速");
                        return false;
                    } else {
                        MainActivity.tts.setSpeed(voiceSpeed);
                        MainActivity.tts.speak("语速减慢");
                    }

                } else if (item.getTitle().equals("音量增加")) {
                    if (audioManager != null) {
                        voiceVulume++;
                        // At 100 or more the volume is not set; setStreamVolume also caps to the
                        // stream's own maximum.
                        if (voiceVulume >= 100) {
                            return true;
                        }
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voiceVulume, 0);
                        MainActivity.tts.speak("音量增加");
                    }
                } else if (item.getTitle().equals("音量减少")) {
                    if (audioManager != null) {

                        voiceVulume--;
                        // Below zero nothing is set, so the stream never gets a negative volume.
                        if (voiceVulume < 0) {
                            return true;
                        }
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voiceVulume, 0);
                        MainActivity.tts.speak("减少音量");
                    }

                } else if (item.getTitle().equals("收藏")) {

                    // setfavorite speaks its own result, and the toast shows in both the new and
                    // the already-stored case.
                    setfavorite();
                    Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();

                }

                return true;
            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                //popMenu销毁的时候调用
            }
        });

        popupMenu.show();
    }


    /**
     * Tests whether a point lies inside a button, with bounds from getLocationInWindow.
     */
    private boolean isControlRange(Button button, float x, float y) {
        int location[] = new int[2];
        button.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int right = left + button.getWidth();
        int bottom = top + button.getHeight();
        // Strict comparisons leave the edges out: a button at (100,200) sized 80x40 takes x from
        // 101 to 179 and y from 201 to 239.
        if (x > left && x < right && y > top && y < bottom)
            return true;
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // No call to super, so all touch handling goes through mGestureDetector.
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Chooses between downloading and reading in place, then reports through mHandler.
     */
    private void execDataSource() {

        // The spinner message is queued first, so it is handled before any finish message posted
        // below.
        Message msg = mHandler.obtainMessage();
        msg.what = CMD_LOAD_RUN;
        mHandler.sendMessage(msg);

        // getExternalFilesDir may create the Downloads folder itself; BrailleStudy/ below it is
        // created on demand.
        sdPath = this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/BrailleStudy/";

        // Only when the style lacks docx and the url has no .doc after its first character is the
        // file looked for locally and, when absent, downloaded by DownLoaderTask, which reports
        // through mHandler.
        if (sTitleStyle.indexOf("docx") < 0 && sTitleUrl.indexOf(".doc") <= 0) {

            sOutZipFile = sdPath + sTitle;

            if (!isPathExist(sdPath)) {
                File fSdPath = new File(sdPath);
                if (!fSdPath.exists()) {
                    fSdPath.mkdir();//创建文件夹
                }
            }

            if (sTitleUrl.indexOf(".docx") > 0) {
                sDownRar = sTitle + ".docx";
            } else if (sTitleUrl.indexOf(".doc") > 0) {
                sDownRar = sTitle + ".doc";
            }

            // A file already present under sdPath skips the download and goes straight to reading.
            if (isPathExist(sdPath + sDownRar)) {
                Message msg1 = mHandler.obtainMessage();
                msg1.what = CMD_DOWN_FINISH;
                mHandler.sendMessage(msg1);

            } else {
                //开始下载数据文件
                downTask = new DownLoaderTask(sTitleUrl, sdPath, sDownRar, BrailleTouchActivity.this, mHandler);
                downTask.execute();

            }
        } else {
            // Here the title itself is the file name under sdPath, unless CMD_DOWN_FINISH takes
            // the url as the path for a docx| style.
            sDownRar = sTitle;
            Message msg1 = mHandler.obtainMessage();
            msg1.what = CMD_DOWN_FINISH;
            mHandler.sendMessage(msg1);

        }

    }

    /**
     * Reports whether anything exists at the path, file or folder.
     */
    public static boolean isPathExist(String path) {
        File f = new File(path);
        if (f.exists())
            return true;
        else
            return false;
    }

    /**
     * Runs on the thread that created the activity, so every case may touch views; cases are
     * handled one message at a time in queue order.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case CMD_LOAD_RUN://显示旋转加载

                    // Only one spinner exists at a time; a second CMD_LOAD_RUN while it shows does
                    // nothing.
                    if (zLoadingDialog == null) {
                        zLoadingDialog = new ZLoadingDialog(BrailleTouchActivity.this);
                        zLoadingDialog.setLoadingBuilder(Z_TYPE.SEARCH_PATH)//设置类型
                                .setLoadingColor(Color.parseColor("#ff5305"))//颜色
                                .setHintText("正在加载中...")
                                .setHintTextColor(Color.GRAY)  // 设置字体颜色
                                .setDialogBackgroundColor(Color.parseColor("#cc111111")) // 设置背景色
                                .show();
                    }

                    break;
                case CMD_SHOW_PAGE:
                    // The spinner dismissal is queued but runs only after goNextPage below has
                    // laid out the first page.
                    Message msg1 = mHandler.obtainMessage();
                    msg1.what = CMD_LOAD_FINISH;
                    mHandler.sendMessage(msg1);
                    goNextPage();
                    break;

                case CMD_LOAD_FINISH://隐藏旋转加载
                    if (zLoadingDialog != null) {
                        zLoadingDialog.dismiss();
                        zLoadingDialog = null;
                    }

                    break;

                case CMD_DOWN_FINISH:

                    try {
                        String sWordFile = "";
                        // A style containing docx| means the url is already a local path;
                        // otherwise the downloaded or local copy under sdPath is read.
                        if (sTitleStyle.indexOf("docx|") >= 0) {
                            sWordFile = sTitleUrl;
                        } else {
                            sWordFile = sdPath + sDownRar;
                        }

                        // Any path holding .docx past its first character goes to the docx reader,
                        // all others to the doc reader.
                        if (sWordFile.indexOf(".docx") > 0) {
                            showBrialleWord(docxRead.testReadByDocx(sWordFile));

                        } else {
                            showBrialleWord(docxRead.testReadByDoc(sWordFile));

                        }
                    } catch (Exception e) {
                        // Any failure while reading or showing the file speaks a notice and closes
                        // the activity.
                        e.printStackTrace();
                        MainActivity.tts.speak("无法朗读当前文档 ");
                        finish();

                    }

                    break;

                // DownLoaderTask posts this on failure; the activity closes after the toast.
                case DownLoaderTask.DOWN_FAILED:
                    Toast.makeText(BrailleTouchActivity.this, "下载失败", Toast.LENGTH_LONG).show();
                    finish();
                    break;

                // Speech completion advances the window, so reading can continue one window after
                // another.
                case CMD_VOICE_FINISH:
                    goNextBraille();

                    break;
                // Converts the string in msg.obj to dot form and formats it through m_usbComm with
                // the brackets stripped; the result stays local to this case.
                case 11:
                    String sBrialleA = (String) msg.obj;
                    String sPoint = BrailleAscii2Point(sBrialleA);
                    String sPoint1 = m_usbComm.formatTechBrialle(sPoint);
                    sPoint1 = sPoint1.replace("[", "");
                    sPoint1 = sPoint1.replace("]", "");

                    break;
            }
        }
    };

    /**
     * Logs the init code, and on code 0 pauses the calling thread for 200 ms.
     */
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "InitListener init() code = " + code);
            if (code == 0) {

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * Converts text one UTF-16 unit at a time through getBrailleFromF8Code and joins the results,
     * so a character outside the Basic Multilingual Plane is looked up as two halves.
     */
    public String BrailleAscii2Point(String sBrailleSrc) {

        String sBrailleDst = "";
        int iLen = sBrailleSrc.length();

        for (int i = 0; i < iLen; i++) {
            String sTmp = sBrailleSrc.substring(i, i + 1);
            String sTmpDst = getBrailleFromF8Code(sTmp);
            sBrailleDst += sTmpDst;
        }

        return sBrailleDst;
    }

    /**
     * Linear search of the parallel tables wordCodeToBraille.arrBraille and arrPoint; the first
     * equal entry wins.
     */
    public String getBrailleFromF8Code(String sCode) {
        String sOutput = "";

        int iLen = wordCodeToBraille.arrBraille.length;
        for (int i = 0; i < iLen; i++) {
            String sTmpCode = wordCodeToBraille.arrBraille[i];
            if (sTmpCode.equals(sCode)) {
                sOutput = wordCodeToBraille.arrPoint[i];
                break;
            }
        }

        // A match is passed through a new usbComm's transDataToBrialle; with no match, or a match
        // whose arrPoint entry is empty, the input character comes back unchanged.
        if (sOutput.length() > 0) {
            usbComm uComm = new usbComm(BrailleTouchActivity.this);
            sOutput = uComm.transDataToBrialle(sOutput);
        } else {
            sOutput = sCode;
        }
        return sOutput;
    }


    /**
     * Converts the document text, filters it into sBrailleContent, puts it in the view and posts
     * CMD_SHOW_PAGE to show the first page.
     */
    private void showBrialleWord(String sBraille) {

        String sTmpOutBraille = "";
        sBraille = BrailleAscii2Point(sBraille);
        sBrailleContent = sBraille;

        int iLen = sBrailleContent.length();

        for (int i = 0; i < iLen; i++) {

            String sCurTmpB = sBrailleContent.substring(i, i + 1);
            // Filtering goes by the length of each character's bytes in the default charset:
            // one-byte characters are dropped, and so are three-byte characters equal to the one
            // sequence tested below.
            byte by[] = sCurTmpB.getBytes();
            int bL = by.length;
            //排除点阵盲文空格
            if (bL == 1) {

            } else if (bL == 3) {
                // Three-byte characters that differ from this sequence are kept.
                if (by[0] == -18 && by[1] == -119 && by[2] == -77) {

                } else {
                    sTmpOutBraille += sCurTmpB;
                }

            } else {

                // Characters of any other byte length are kept as they are.
                sTmpOutBraille += sCurTmpB;
            }
        }
        sBrailleContent = sTmpOutBraille;

        // Book length is taken after filtering, so it matches the offsets used by the page
        // methods.
        nTotaBookBit = sBrailleContent.length();

        iLen = sBrailleContent.length();
        // The whole text goes into the view so that the first goNextPage, reached through the
        // posted message, measures lines of this text.
        tv_bword.setText(sBrailleContent);

        Message msg1 = mHandler.obtainMessage();
        msg1.what = CMD_SHOW_PAGE;
        mHandler.sendMessage(msg1);

    }

    /**
     * Shows the page that starts at pageStartSymbol, sized by how many lines of the view's current
     * text fit in its height, and highlights the window on it.
     */
    private void goNextPage() {

        // The mark saved on destroy becomes the start of the page about to be shown.
        if (nSaveAccPoint != pageStartSymbol) {
            nSaveAccPoint = pageStartSymbol;
        }

        // An offset at or past the end means the book is done; the page and pageStartSymbol are
        // left as they are.
        if (pageStartSymbol >= sBrailleContent.length()) {
            Toast.makeText(BrailleTouchActivity.this, "已经读完", Toast.LENGTH_LONG).show();
            return;
        }

        // The visible lines are those between scrollY and scrollY plus the height; a last line
        // that is cut off is dropped.
        int top = tv_bword.getScrollY();
        int height = tv_bword.getHeight();
        int bottom = top + height;
        Layout layout = tv_bword.getLayout();
        int startLine = layout.getLineForVertical(top);
        int endLine = layout.getLineForVertical(bottom);
        int lineBottom = layout.getLineBottom(endLine);

        if (tv_bword.getHeight() < lineBottom)
            endLine--;

        // Line offsets are relative to the text in the view, either the whole book on the first
        // call or the previous page later, and are shifted here to absolute offsets.
        int nStartSymbol = tv_bword.getLayout().getLineStart(startLine);
        int nEndSymbol = tv_bword.getLayout().getLineEnd(endLine);
        // Example: the first call finds lines holding characters 0 to 210, so the page is 0 to 210
        // and pageStartSymbol becomes 210; the next call measures that page and shows 210 to 420
        // if the same lines fit.
        nStartSymbol += pageStartSymbol;
        nEndSymbol += pageStartSymbol;

        // The last page ends with the book; the end itself is told by the check above.
        if (nEndSymbol > sBrailleContent.length()) {
            nEndSymbol = sBrailleContent.length();
        }

        // With no line measured, the page is the next 250 characters at most.
        if (nEndSymbol - nStartSymbol <= 0) {
            nEndSymbol = Math.min(nStartSymbol + 250, sBrailleContent.length());
        }

        String curPage = sBrailleContent.substring(nStartSymbol, nEndSymbol);

        int nLen = curPage.length();

        // The next call starts where this page ends, and goPrePage uses nPageLen to find where
        // this page began.
        nPageLen = nLen;

        pageStartSymbol += nLen;

        tv_bword.setText(curPage);
        sBraille = curPage;
        ssBraille = new SpannableString(sBraille);

        // a last page may be shorter than a window
        nHighLightEnd = Math.min(nHighLightEnd, nLen);
        setHighLightArea(nHighLightStart, nHighLightEnd);

    }

    /**
     * Shows the page ending where the page shown begins, with its length taken from the lines of
     * the whole text that fit the view, then highlights the window on it.
     */
    private void goPrePage() {

        // Before turning, the saved mark is set to just past the page shown.
        if (nSaveAccPoint != pageStartSymbol) {
            nSaveAccPoint = pageStartSymbol;
        }

        if (pageStartSymbol < 0) {
            return;
        }
        // pageStartSymbol is just past the page shown, which starts nPageLen before it.
        if (pageStartSymbol - nPageLen <= 0) {
            Toast.makeText(BrailleTouchActivity.this, "已经是第一页", Toast.LENGTH_LONG).show();
            return;
        }
        // The previous page ends where the page shown starts, and is as long as the lines of the
        // whole text that fit, as goNextPage measures the first page.
        tv_bword.setText(sBrailleContent);
        int top = tv_bword.getScrollY();
        int height = tv_bword.getHeight();
        int bottom = top + height;
        Layout layout = tv_bword.getLayout();
        int startLine = layout.getLineForVertical(top);
        int endLine = layout.getLineForVertical(bottom);
        int lineBottom = layout.getLineBottom(endLine);


        if (tv_bword.getHeight() < lineBottom)
            endLine--;

        int nStartSymbol = tv_bword.getLayout().getLineStart(startLine);
        int nEndSymbol = tv_bword.getLayout().getLineEnd(endLine);
        // nStartSymbol becomes the shown page's start minus the measured length. Example:
        // pageStartSymbol 630, nPageLen 210 and a measured 0 to 210 give 210 to 420.
        nStartSymbol -= nEndSymbol - pageStartSymbol + nPageLen;
        nEndSymbol = pageStartSymbol - nPageLen;

        // A start before zero shifts the whole range forward: a shown start of 150 with a measured
        // length of 210 gives 0 to 210 instead of -60 to 150.
        if (nStartSymbol < 0) {
            nEndSymbol -= nStartSymbol;
            nStartSymbol = 0;
        }

        String curPage = sBrailleContent.substring(nStartSymbol, nEndSymbol);

        int nLen = curPage.length();

        // pageStartSymbol again marks just past the page now shown, keeping the same rule as
        // goNextPage.
        pageStartSymbol = nEndSymbol;
        nPageLen = nLen;

        tv_bword.setText(curPage);
        sBraille = curPage;
        ssBraille = new SpannableString(sBraille);

        setHighLightArea(nHighLightStart, nHighLightEnd);

    }

    /**
     * Colours the window, stores its converted form and speaks it. Both bounds must lie within
     * sBraille with start not above end, or substring throws.
     */
    private void setHighLightArea(int nHighLightStart, int nHighLightEnd) {

        sCurBraille = sBraille.substring(nHighLightStart, nHighLightEnd);

        //高亮显示
        ssBraille.setSpan(new BackgroundColorSpan(0xffffffff), 0, sBraille.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_bword.setText(ssBraille);
        tv_bword.setMovementMethod(LinkMovementMethod.getInstance());
        // ssBraille is rebuilt only when a page changes, so spans from earlier calls on the same
        // page stay on it; each call lays a white span over the whole page and then a blue one on
        // the window.
        ssBraille.setSpan(new BackgroundColorSpan(0xff0000ff), nHighLightStart, nHighLightEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_bword.setText(ssBraille);
        // 输出给点阵

        String subbr = sBraille.substring(nHighLightStart, nHighLightEnd);
        // The converted window goes to sCurBraillePoint for go_Braille_output, and the spoken and
        // shown text are both formatted from it.
        String sPrintPoint = MainActivity.m_usbComm.transCharToBin(subbr);

        sCurBraillePoint = sPrintPoint;

        MainActivity.tts.speak(linkLinesActivity.formatBrailleVoice(sPrintPoint));
        tv_braille.setText(linkLinesActivity.formatBrailleVoice(sPrintPoint));

        tv_bword.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Shows one cell of sOutBraille, chosen by the static iCurBrialle, as six dot buttons. The
     * dialog's next button opens the following cell by calling this method again with
     * sNextBraille.
     */
    public void Braille_Output(String[] sOutBraille) {
        final AlertDialog dlg = new AlertDialog.Builder(BrailleTouchActivity.this).create();

        View view = View.inflate(BrailleTouchActivity.this, R.layout.brialle_input_dialog, null);

        Button btn_braille_one = (Button) view.findViewById(R.id.braille_one);
        Button btn_braille_two = (Button) view.findViewById(R.id.braille_two);
        Button btn_braille_three = (Button) view.findViewById(R.id.braille_three);
        Button btn_braille_four = (Button) view.findViewById(R.id.braille_four);
        Button btn_braille_five = (Button) view.findViewById(R.id.braille_five);
        Button btn_braille_six = (Button) view.findViewById(R.id.braille_six);


        // Each dialog gets a freshly inflated layout, so only the flags need resetting; every dot
        // starts with the flat description.
        bBrialleOne = false;
        bBrialleTwo = false;
        bBrialleThree = false;
        bBrialleFour = false;
        bBrialleFive = false;
        bBrialleSix = false;

        btn_braille_one.setContentDescription(getString(R.string.braille_one) + getString(R.string.braille_white));
        btn_braille_two.setContentDescription(getString(R.string.braille_two) + getString(R.string.braille_white));
        btn_braille_three.setContentDescription(getString(R.string.braille_three) + getString(R.string.braille_white));
        btn_braille_four.setContentDescription(getString(R.string.braille_four) + getString(R.string.braille_white));
        btn_braille_five.setContentDescription(getString(R.string.braille_five) + getString(R.string.braille_white));
        btn_braille_six.setContentDescription(getString(R.string.braille_six) + getString(R.string.braille_white));

        // A null cell closes the dialog before it is shown.
        String sTemp = sOutBraille[iCurBrialle];

        if (sTemp == null) {

            dlg.dismiss();
            return;
        }

        // The cell list is copied only when sNextBraille is null, which go_Braille_output ensures
        // for each new window; later calls pass sNextBraille itself.
        if (sNextBraille == null) {
            sNextBraille = new String[sOutBraille.length];
            for (int jj = 0; jj < sOutBraille.length; jj++) {
                sNextBraille[jj] = sOutBraille[jj];
            }

        }

        byte by[] = sTemp.getBytes();
        int iL = by.length;

        int i = 0;
        String sOut = "";
        for (i = 0; i < iL; i++) {

            // Each byte minus 48 maps the ASCII digits '1' to '6' onto dots 1 to 6; any other byte
            // matches no case. Example: "145" raises dots 1, 4 and 5 and gives sOut "145".
            switch (by[i] - 50 + 1 + 1) {
                case 1:

                    btn_braille_one.setContentDescription(getString(R.string.braille_one) + getString(R.string.braille_black));
                    btn_braille_one.setBackgroundResource(R.drawable.braille_black);
                    bBrialleOne = true;
                    sOut += "1";
                    break;

                case 2:
                    btn_braille_two.setContentDescription(getString(R.string.braille_two) + getString(R.string.braille_black));
                    btn_braille_two.setBackgroundResource(R.drawable.braille_black);
                    bBrialleTwo = true;
                    sOut += "2";
                    break;

                case 3:
                    btn_braille_three.setContentDescription(getString(R.string.braille_three) + getString(R.string.braille_black));
                    btn_braille_three.setBackgroundResource(R.drawable.braille_black);
                    bBrialleThree = true;
                    sOut += "3";
                    break;

                case 4:
                    btn_braille_four.setContentDescription(getString(R.string.braille_four) + getString(R.string.braille_black));
                    btn_braille_four.setBackgroundResource(R.drawable.braille_black);
                    bBrialleFour = true;
                    sOut += "4";
                    break;

                case 5:
                    btn_braille_five.setContentDescription(getString(R.string.braille_five) + getString(R.string.braille_black));
                    btn_braille_five.setBackgroundResource(R.drawable.braille_black);
                    bBrialleFive = true;
                    sOut += "5";
                    break;

                case 6:
                    btn_braille_six.setContentDescription(getString(R.string.braille_six) + getString(R.string.braille_black));
                    btn_braille_six.setBackgroundResource(R.drawable.braille_black);
                    bBrialleSix = true;
                    sOut += "6";
                    break;
            }

        }

        MainActivity.tts.speak(linkLinesActivity.formatBrailleVoice(sOut));

        // sOut is kept for the vibrate button, and the whole window text in sBrailleOut is sent to
        // the device each time a cell dialog opens.
        vrbrate_str = sOut;

        //输出像素平点，触发电机
        MainActivity.m_usbComm.device_sendData(BrailleTouchActivity.sBrailleOut);

        // Each dot button vibrates 300 ms when the dot is raised and 100 ms when flat.
        btn_braille_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vribrate_oneTime(bBrialleOne);
            }
        });

        btn_braille_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vribrate_oneTime(bBrialleTwo);
            }
        });

        btn_braille_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vribrate_oneTime(bBrialleThree);
            }
        });

        btn_braille_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vribrate_oneTime(bBrialleFour);
            }
        });

        btn_braille_five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vribrate_oneTime(bBrialleFive);
            }
        });

        btn_braille_six.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vribrate_oneTime(bBrialleSix);
            }
        });

        Button btn = (Button) view.findViewById(R.id.btn_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        btn = (Button) view.findViewById(R.id.btn_vibrate);

        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A running pattern blocks a new one; the flag is set inside the new thread by
                // vibrate_speak.
                if (mbIsVrbrate) {
                    return;
                }
                // The pattern plays on its own thread, so the screen stays responsive.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        vibrate_speak(vrbrate_str);
                        int time = 500;
                        // Any earlier timer is cancelled so that only the latest Task clears the
                        // flag, 500 ms after the pattern ends.
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        if (mTask != null) {

                            mTask = null;
                        }
                        mTimer = new Timer();
                        mTask = new Task();
                        mTimer.schedule(mTask, time);
                    }
                }).start();

            }
        });

        btn = (Button) view.findViewById(R.id.btn_cancel);

        // The label says next while cells remain and exit on the last cell.
        if (iCurBrialle < sOutBraille.length - 1) {
            btn.setText("下一方");
        } else {
            btn.setText("退出");
        }


        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Moves to the following cell and opens its dialog before closing this one; past
                // the last cell only this dialog closes.
                iCurBrialle++;
                if (iCurBrialle < sNextBraille.length) {
                    Braille_Output(sNextBraille);
                }
                dlg.dismiss();
            }
        });

        dlg.setView(view);
        dlg.show();

    }

    /**
     * Vibrates 300 ms for a raised dot and 100 ms for a flat one, unless a six-dot pattern is
     * playing.
     */
    public void vribrate_oneTime(boolean bBrialleOne) {
        if (mbIsVrbrate) {
            return;
        }
        if (bBrialleOne) {
            VibrateUtil.Vibrate(BrailleTouchActivity.this, 300);

        } else {

            VibrateUtil.Vibrate(BrailleTouchActivity.this, 100);

        }

    }

    @Override
    protected void onDestroy() {

        // Speech stops before the activity is torn down.
        MainActivity.tts.stop();

        super.onDestroy();
        // Saves nSaveAccPoint and the window start under the book's title; GetMarkByPreference
        // reads the same values back.
        SaveMarkToPreference();
    }

    private void SaveMarkToPreference() {

        Util.setBookInfoPreference(this, sTitle, nSaveAccPoint, nHighLightStart);
    }


    /**
     * Reads the book's saved mark into pageStartSymbol and the window. Example: section 420 and
     * start 14 make the first page begin at character 420 with window 14 to 21. Numbers that fail
     * to parse throw NumberFormatException.
     */
    private void GetMarkByPreference() {

        String sResult = "";

        //获取已保存的阅读位置
        sResult = Util.getBookInfoPreference(this, sTitle);

        // With nothing saved the window is 0 to 7 and the page start keeps its default of 0.
        if (sResult.length() > 0) {


            String nPageStart = Util.getValidData("section", sResult);
            String nHLStart = Util.getValidData("start", sResult);

            if (nPageStart != null) {
                int nPage = Integer.parseInt(nPageStart);
                nSaveAccPoint = nPage;
                // A saved section of zero or less leaves the page start at 0 while still setting
                // the saved mark.
                if (nPage > 0) {
                    pageStartSymbol = nPage;
                }
            } else {
                pageStartSymbol = 0;
                nSaveAccPoint = 0;
            }

            // A missing start puts the window back at 0 to 7.
            if (nHLStart != null) {
                int nShow = Integer.parseInt(nHLStart);
                nHighLightStart = nShow;
                nHighLightEnd = nShow + HIGH_LIGHT_OFFSET;
            } else {
                nHighLightStart = 0;
                nHighLightEnd = nHighLightStart + HIGH_LIGHT_OFFSET;
            }

        } else {
            nHighLightStart = 0;
            nHighLightEnd = nHighLightStart + HIGH_LIGHT_OFFSET;
        }
    }

    /**
     * Moves the window back by seven, or onto the last seven characters of the previous page when
     * fewer than seven precede it.
     */
    private void goPreBraille() {
        // Example: a window at 14 to 21 becomes 7 to 14.
        if (nHighLightStart - HIGH_LIGHT_OFFSET >= 0) {
            nHighLightEnd = nHighLightStart;
            nHighLightStart -= HIGH_LIGHT_OFFSET;
            if (nHighLightStart < 0)
                nHighLightStart = 0;
        } else {
            // goPrePage sets nPageLen to the length of the page it turns back to.
            goPrePage();
            // goPrePage has already highlighted with the old window, and the window is then moved
            // and highlighted again. On the first page goPrePage keeps the page, so the window
            // goes to the end of the page shown.
            nHighLightEnd = nPageLen;
            nHighLightStart = nHighLightEnd - HIGH_LIGHT_OFFSET;
        }
        setHighLightArea(nHighLightStart, nHighLightEnd);
    }

    /**
     * Moves the window forward by seven, turning to the next page once the window has reached the
     * page end.
     */
    private void goNextBraille() {


        // Stepping stops once the page ends reached add up to the book length.
        if (nTotalRead >= nTotaBookBit) {
            Toast.makeText(BrailleTouchActivity.this, "已经读完", Toast.LENGTH_LONG).show();
            return;
        }

        // Example with a 20-character page: windows 0 to 7, 7 to 14 and 14 to 20 (clamped), then
        // the next call turns the page.
        if (nHighLightEnd >= nPageLen) {

            nTotalRead += nHighLightEnd;

            nHighLightStart = 0;
            nHighLightEnd = nHighLightStart + HIGH_LIGHT_OFFSET;
            goNextPage();
            return;
        }

        nHighLightStart = nHighLightEnd;
        nHighLightEnd += HIGH_LIGHT_OFFSET;


        // The last window on a page may be shorter than seven.
        if (nHighLightEnd > sBraille.length()) {
            nHighLightEnd = sBraille.length();
        }

        setHighLightArea(nHighLightStart, nHighLightEnd);

    }

    /**
     * Splits the converted window into cells and opens the dot dialog on the first one.
     */
    private void go_Braille_output() {

        String sTemp = sCurBraillePoint;
        String[] sTempBraille = MainActivity.m_usbComm.getArrPointFromBraille(sTemp);
        // nBrilleCount and iCurBrialle are static, so they restart with every new window.
        nBrilleCount = sTempBraille.length;
        iCurBrialle = 0;
        // A new window: its own cells are shown, and sent to the display.
        sNextBraille = null;
        sBrailleOut = sBraille.substring(nHighLightStart, nHighLightEnd);
        Braille_Output(sTempBraille);
    }

    /**
     * Plays all six dots in order on the calling thread. A raised dot is a 300 ms vibration
     * followed by a 600 ms pause, and a flat one is 100 ms followed by 399 ms. Example: "14"
     * sleeps 2 x 600 + 4 x 399 = 2796 ms.
     */
    public void vibrate_speak(String iFlag) {
        mbIsVrbrate = true;

        // A dot counts as raised when its digit appears anywhere in the string.
        int[] i = new int[6];
        for (int j = 0; j < 6; j++) {
            if (iFlag.indexOf(String.valueOf(j + 1)) >= 0) {
                i[j] = 1;
            } else {
                i[j] = 0;
            }
        }

        for (int j = 0; j < 6; j++) {
            if (i[j] == 1) {
                VibrateUtil.Vibrate(BrailleTouchActivity.this, 300);
                try {
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } else {
                VibrateUtil.Vibrate(BrailleTouchActivity.this, 100);
                try {
                    Thread.sleep(399);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * Clears the vibration guard when the timer fires.
     */
    class Task extends TimerTask {
        @Override
        public void run() {
            mbIsVrbrate = false;
        }
    }

    /**
     * Button clicks run the same actions as the raw-tap branch in onDown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.preBraille:
                goPreBraille();
                break;
            case R.id.playOrPause:
                go_Braille_output();
                break;
            case R.id.NextBraille:
                goNextBraille();
                break;
            // Page buttons reset the window to 0 to 7 before turning, as the fling and tap paths
            // do.
            case R.id.LastPage:
                nHighLightStart = 0;
                nHighLightEnd = nHighLightStart + HIGH_LIGHT_OFFSET;
                goPrePage();
                break;
            case R.id.NextPage:
                nHighLightStart = 0;
                nHighLightEnd = nHighLightStart + HIGH_LIGHT_OFFSET;
                goNextPage();
                break;
            // A click on the text highlights and speaks the current window again without moving
            // it.
            case R.id.tv_bword:
                setHighLightArea(nHighLightStart, nHighLightEnd);
                break;
        }
    }


    /**
     * Adds the item keyed by Util.formatPrefenceData to favourites under the next index; a key
     * already stored only speaks a notice.
     */
    private void setfavorite() {

        String sPreFix = Util.formatPrefenceData();

        // The counter is read, incremented and written before the entry is stored under the new
        // index.
        if (!Util.IsFavoriteExistUrl(this, sPreFix)) {
            int iFavorit = Util.getfavoriteUtil(BrailleTouchActivity.this);
            iFavorit++;
            Util.setfavoriteUtil(BrailleTouchActivity.this, iFavorit);

            Util.setPrefenceString(BrailleTouchActivity.this, iFavorit, sPreFix);
            MainActivity.tts.speak("完毕收藏");
        } else {
            MainActivity.tts.speak("已收藏");
        }

    }

    /**
     * Adds the item to history under the next index, with the same key and counter steps as
     * setfavorite but no speech.
     */
    private void setHistory() {
        String sPreFix = Util.formatPrefenceData();
        // Reopening a book already in history changes nothing.
        if (!Util.IsExistHistoryUrl(this, sPreFix)) {

            int ihis = Util.getHistoryUtil(BrailleTouchActivity.this);
            ihis++;
            Util.setHistoryUtil(this, ihis);
            Util.setHistoryPrefenceString(BrailleTouchActivity.this, ihis, sPreFix);
        }
    }


}
