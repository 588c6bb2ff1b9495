/*
 * Runs one braille matching exercise, in which each of four question buttons is linked to one of
 * four answer buttons, with arrows drawn, spoken feedback and a count of right and wrong links.
 * onCreate first binds the buttons to a shared click handler. It then resets counters and reads
 * the exercise name, URL and index from the Intent, and last loads the item list through xmlPerse
 * and fills the buttons. A question tap arms the handler; the next answer tap records the pair,
 * draws it in ArrowView and scores it. Progress lives in static fields, which carry over when next
 * or previous relaunches this activity with a new index.
 */
package cn.evvetia.starlib.braillebook.linkLines;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetia.starlib.braillebook.R;
import cn.evvetia.starlib.braillebook.generalbrailleapp.MainActivity;
import cn.evvetia.starlib.braillebook.generalbrailleapp.xmlPerse;
import cn.evvetia.starlib.braillebook.test.saveUserData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class linkLinesActivity extends Activity {
    public List<linkRecord> mLinkList = null;
    /**
     * Name of the private preferences file opened in initContent.
     */
    public static final String PREFER_NAME = "com.iflytek.setting";
    ArrowView mArrowView = null;
    Button question_one = null;
    Button question_two = null;
    Button question_three = null;
    Button question_four = null;
    Button answer_one = null;
    Button answer_two = null;
    Button answer_three = null;
    Button answer_four = null;
    private static int id = 100;
    private SharedPreferences mSharedPreferences;
    private String mEngineType = "cloud";
    private int mPercentForBuffering = 0;
    private int mPercentForPlaying = 0;
    private String voicer = "xiaoyan";
    Button btn_ok = null;
    Button btn_cancel = null;
    Button btn_next = null;
    Button btn_pre = null;
    /**
     * These counters and arrays are static, so they outlive one instance. initContent and
     * addLinearLayout reset them each time next or previous creates a new instance, except mIndex,
     * which is carried on.
     */
    public static int mCurQuestion = 0;
    public static int mCurAnswer = 0;
    public static int mQuestIndex = 0;
    // 正确答案记录
    public static int[] mArrAnswer;
    public static String[] mErrorInfo;
    /**
     * One-based question numbers (1 to 4) in the order links were made. 0 marks an empty slot and
     * never matches a real question number.
     */
    public static int[] mQuestionIndex;
    /**
     * One-based answer numbers at the same positions as mQuestionIndex. mCurQuestion and
     * mCurAnswer rise and reset together, so slot k of both arrays belongs to the same link.
     */
    public static int[] mAnswerIndex;
    // 回答正确数记录
    public static int mRightAnswer = 0;
    // 错误数记录
    public static int mErrorCount = 0;
    int start_x = 0;
    int start_y = 0;
    int end_x = 0;
    int end_y = 0;
    /**
     * Value of the current item's "record" key, saved with the exercise URL when a confirmed
     * answer has errors.
     */
    public static String sRecord;
    /**
     * Collects one spoken correction per wrong link; it is emptied in addLinearLayout and on
     * cancel.
     */
    public static String sErrAnswerToSpeak = "";
    private xmlPerse m_xmlPerse;
    /**
     * Items parsed from the exercise XML, one map per exercise; mIndex selects the one shown.
     */
    public static List<Map<String, Object>> list;
    /**
     * Fallback exercise path, used when the Intent carries no "url" extra.
     */
    private static final String dirPath = "Exercise/base_knowledge/initials_line.xml";
    /**
     * After addLinearLayout, question holds the text before each entry's "-" as shown on the
     * buttons, while answer holds the raw answer strings compared during scoring.
     */
    public static String[] question;
    public static String[] answer;
    private String sTitle = null;
    private String sTitleUrl = null;
    /**
     * A question tap sets this and the next answer tap clears it, so an answer only counts
     * directly after a question.
     */
    public static boolean bClickQuestion = false;
    public static String sAnswerText;
    /**
     * Zero-based position of the shown item in list, passed to the next instance as the "index"
     * extra.
     */
    public static int mIndex = 0;
    private TextView tx_sQuestionText = null;
    /**
     * Spoken text of each link in link order, read out together when the arrow view is tapped.
     * Empty slots hold "", so joining them never yields "null".
     */
    public String[] sUserSelects = null;
    public int nUserSelects = 0;
    public String strUserSelect;
    /**
     * Window coordinates of the last tapped question and answer; the next tap overwrites them.
     */
    int[] srcPoint = new int[2];
    int[] dstPoint = new int[2];
    /**
     * 答案连线记录类
     */
    public class linkRecord {

        /**
         * Window x and y of the question and answer buttons' top-left corners when the link was
         * made; cancel redraws the remaining links from these.
         */
        int[] question;
        int[] answer;
        int src;
        int dst;

    }

    /**
     * 按钮点击事件
     */
    public class ButtonClickListener implements View.OnClickListener {

        /**
         * Each button gets its own listener instance, but all instances read and write the
         * activity's fields, so the link state is shared among them.
         */
        private Context context;

        public ButtonClickListener(Context context) {
            this.context = context;
        }

        /**
         * 题目处理
         */
        private void setQuestionWork(Button btn, int nQuestIndex) {
            // getLocationInWindow puts x in slot 0 and y in slot 1, both for the button's top-left
            // corner.
            int[] width = new int[2];
            btn.getLocationInWindow(width);
            strUserSelect = btn.getText().toString();
            start_x = width[0];
            start_y = width[1];
            srcPoint[0] = start_x;
            srcPoint[1] = start_y;
            mQuestIndex = nQuestIndex;
            // The tapped question's position and index are stored before this check. If the
            // question is already linked, the method returns with no answer tap armed.
            for (int i = 0; mCurQuestion > 0 && i < mQuestionIndex.length; i++) {
                if (mQuestionIndex[i] == nQuestIndex) {
                    // An earlier tap on another question no longer waits for an answer.
                    bClickQuestion = false;
                    return;
                }
            }
            bClickQuestion = true;
        }

        /**
         * Copies the coordinates into fresh arrays, so the next tap's writes to srcPoint and
         * dstPoint leave stored links unchanged.
         */
        private linkRecord setLinkPara(int[] src, int[] dst) {
            linkRecord link = new linkRecord();
            link.question = new int[2];
            link.question[0] = src[0];
            link.question[1] = src[1];
            link.answer = new int[2];
            link.answer[0] = dst[0];
            link.answer[1] = dst[1];
            return link;
        }

        /**
         * 答案处理
         */
        private void setAnswerWork(Button btn, int nAnswerIndex) {
            // The pending question is disarmed before the duplicate check, so tapping an answer
            // that is already linked also drops the question; the user must tap a question again.
            if (bClickQuestion == false)
                return;
            bClickQuestion = false;
            for (int i = 0; mCurAnswer > 0 && i < mAnswerIndex.length; i++) {
                if (mAnswerIndex[i] == nAnswerIndex)
                    return;
            }
            // Slot mCurQuestion stays within four entries. Every link stores a different question
            // number, so after four links setQuestionWork finds every question linked and never
            // arms again.
            mQuestionIndex[mCurQuestion] = mQuestIndex;
            mAnswerIndex[mCurAnswer] = nAnswerIndex;
            int[] width = new int[2];
            btn.getLocationInWindow(width);
            end_x = width[0];
            end_y = width[1];
            dstPoint[0] = end_x;
            dstPoint[1] = end_y;
            mLinkList.add(setLinkPara(srcPoint, dstPoint));
            int[] width1 = new int[2];
            mArrowView.getLocationInWindow(width1);
            start_x = 0;
            // Converts the window y into arrow-view coordinates plus half a button height, aiming
            // at the button's middle. For example, button y 300, view top 250 and height 80 give
            // 300 - (250 - 40) = 90.
            start_y = start_y - (width1[1] - question_one.getHeight() / 2);
            end_x = mArrowView.getWidth();
            end_y = end_y - (width1[1] - question_one.getHeight() / 2);
            // Each arrow spans from the view's left edge at x 0 to its right edge; with start_x 0
            // the third argument equals the view width.
            mArrowView.setPath(start_x, start_y, end_x - start_x, end_y);
            // nCQuestion is the zero-based number of the question just linked, while nCAnswer
            // stays one-based, hence the -1 when indexing answer below.
            final int nCQuestion = mQuestionIndex[mCurQuestion] - 1;
            final int nCAnswer = mAnswerIndex[mCurQuestion];
            // 读回答内容
            String sUserText = strUserSelect + "连接到" + formatBrailleVoice(btn.getContentDescription().toString());
            MainActivity.tts.speak(sUserText);
            sUserSelects[mCurQuestion] = sUserText;
            // Correct answer text for that question, found through mArrAnswer. Texts are compared
            // rather than positions. For example, mArrAnswer[1] = 3 with answer four tapped gives
            // answer[3] on both sides, so mRightAnswer rises.
            String myAnswer = answer[mArrAnswer[nCQuestion]];
            // 记录回答正确数
            if (myAnswer.equals(answer[nCAnswer - 1])) {
                mRightAnswer++;
            } else {
                mErrorCount++;
                String sAnswerText = formatBrailleVoice(myAnswer);
                // For example, "[12][3]" becomes "[一二][三]" and then "一二点,三点,".
                sAnswerText = sAnswerText.replace("[", "").replace("]", "点,");
                sErrAnswerToSpeak += strUserSelect + "的正确答案是" + sAnswerText + "点";
            }
            mCurQuestion++;
            mCurAnswer++;
            // 答案连线点击
            mArrowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    String sUserSelect = sUserSelects[0] + sUserSelects[1] + sUserSelects[2] + sUserSelects[3];
                    MainActivity.tts.speak(sUserSelect);
                }
            });
        }

        @Override
        public void onClick(View view) {
            // Dispatches by view id. Question ids arm a link with numbers 1 to 4, and answer ids
            // complete it with numbers 1 to 4.
            Button btn = (Button) view;
            switch (view.getId()) {
                case R.id.question_one:
                    setQuestionWork(btn, 1);
                    break;
                case R.id.question_two:
                    setQuestionWork(btn, 2);
                    break;
                case R.id.question_three:
                    setQuestionWork(btn, 3);
                    break;
                case R.id.question_four:
                    setQuestionWork(btn, 4);
                    break;
                case R.id.answer_one:
                    setAnswerWork(btn, 1);
                    break;
                case R.id.answer_two:
                    setAnswerWork(btn, 2);
                    break;
                case R.id.answer_three:
                    setAnswerWork(btn, 3);
                    break;
                case R.id.answer_four:
                    setAnswerWork(btn, 4);
                    break;
                case R.id.btn_next:
                    // 下一题
                    NextQuestion();
                    break;
                case R.id.btn_pre:
                    // 上一题
                    preQuestion();
                    break;
                // 答案确认
                case R.id.btn_ok:
                    // 判断答案结束
                    if (mCurAnswer < 4) {
                        Toast.makeText(linkLinesActivity.this, "答题未结束，请结束答题", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // When any link was wrong, the collected corrections are shown, and the result
                    // is stored under the exercise URL and record before moving on.
                    if (mErrorCount > 0 || mCurAnswer == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(linkLinesActivity.this);
                        builder.setTitle("确认");
                        builder.setMessage("回答错误，正确的答案是" + sErrAnswerToSpeak + "点");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                save_answer_status(sTitleUrl, sRecord, true);
                                NextQuestion();
                            }
                        });
                        builder.show();
                    } else if (mCurAnswer > 0 && mRightAnswer >= 4) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(linkLinesActivity.this);
                        builder.setTitle("确认");
                        builder.setMessage("回答正确，进入下一题");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                NextQuestion();
                            }
                        });
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(linkLinesActivity.this);
                        builder.setTitle("确认");
                        builder.setMessage("回答错误，进入下一题");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                save_answer_status(sTitleUrl, sRecord, true);
                                NextQuestion();
                            }
                        });
                        builder.show();
                    }

                    break;
                // Clears every selection, counter and index slot. It then redraws from mLinkList
                // all stored links but the last: three stored links leave two drawn, and one
                // stored link leaves none and an empty list.
                case R.id.btn_cancel:
                    // 取消连线
                    sUserSelects[0] = "";
                    sUserSelects[1] = "";
                    sUserSelects[2] = "";
                    sUserSelects[3] = "";
                    for (int i = 0; i < mQuestionIndex.length; i++)
                        mQuestionIndex[i] = 0;
                    for (int i = 0; i < mAnswerIndex.length; i++)
                        mAnswerIndex[i] = 0;
                    bClickQuestion = false;
                    mErrorCount = 0;
                    mRightAnswer = 0;
                    sErrAnswerToSpeak = "";
                    mCurQuestion = 0;
                    mCurAnswer = 0;
                    mArrowView.clear();
                    if (mLinkList != null && mLinkList.size() > 1) {
                        mLinkList.remove(mLinkList.size() - 1);
                        for (int i = 0; i < mLinkList.size(); i++) {
                            int[] width = new int[2];
                            mArrowView.getLocationInWindow(width);
                            // Uses the same window-to-view conversion as setAnswerWork, applied to
                            // each link's stored y values.
                            int y0 = mLinkList.get(i).question[1] - (width[1] - question_one.getHeight() / 2);
                            int x1 = mArrowView.getWidth();
                            int y1 = mLinkList.get(i).answer[1] - (width[1] - question_one.getHeight() / 2);
                            mArrowView.setPath(0, y0, x1 - 0, y1);
                        }
                    } else if (mLinkList != null) {
                        mLinkList.clear();
                    }
                    break;
            }
        }
    }

    /**
     * Replaces the digits 1 to 6 with Chinese numerals, so "125" becomes "一二五"; other characters,
     * including 0 and 7 to 9, are left as they are.
     */
    public static String formatBrailleVoice(String sInput) {
        String sAnswerText = sInput.replace("1", "一");
        sAnswerText = sAnswerText.replace("2", "二");
        sAnswerText = sAnswerText.replace("3", "三");
        sAnswerText = sAnswerText.replace("4", "四");
        sAnswerText = sAnswerText.replace("5", "五");
        sAnswerText = sAnswerText.replace("6", "六");
        return sAnswerText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.braille_line_excise);
        // initLayout must run first, because addLinearLayout fills its buttons. initContent must
        // precede addLinearLayout, because it creates the parser; without it getBookContent
        // returns null.
        initLayout();
        initContent();
        addLinearLayout();
    }

    /**
     * Resets link state for this instance; mErrorCount and sErrAnswerToSpeak are reset later in
     * addLinearLayout.
     */
    private void initContent() {
        if (mLinkList != null) {
            mLinkList.clear();
        } else {
            mLinkList = new ArrayList<>();
        }
        Intent intent = getIntent();
        mCurQuestion = 0;
        mCurAnswer = 0;
        mRightAnswer = 0;
        bClickQuestion = false;
        // A missing name becomes "" and a missing url falls back to dirPath, but savePreference
        // below receives the raw extras, which may be null.
        String sNameSelection = intent.getStringExtra("name");
        if (sNameSelection == null)
            sTitle = "";
        else {
            sTitle = sNameSelection;
        }
        String sUrl = intent.getStringExtra("url");
        if (sUrl == null)
            sTitleUrl = dirPath;
        else {
            sTitleUrl = sUrl;
        }
        // 用户选择数据初始化
        sUserSelects = new String[4];
        for (int i = 0; i <= 3; i++)
            sUserSelects[i] = "";
        saveUserData.savePreference(this, sNameSelection, sUrl, true);
        // Without an "index" extra, mIndex keeps the static value from an earlier instance.
        // parseInt throws NumberFormatException on a non-numeric string. An index of -1 is reset
        // to 0 and shows the exit dialog.
        String sIndex = intent.getStringExtra("index");
        if (sIndex != null) {
            mIndex = Integer.parseInt(sIndex);
            if (mIndex == -1) {
                mIndex = 0;
                Jump_exitDialog();
            }
        }
        mSharedPreferences = getSharedPreferences(PREFER_NAME, Activity.MODE_PRIVATE);
        m_xmlPerse = new xmlPerse();
        m_xmlPerse.setActivity(this);
    }

    /**
     * Allocates fresh four-slot arrays for this item, loads the item list and fills the buttons.
     * If loading fails, it returns and the buttons keep their layout text.
     */
    private void addLinearLayout() {
        sErrAnswerToSpeak = "";
        if (mArrAnswer != null)
            mArrAnswer = null;
        mArrAnswer = new int[4];
        if (mErrorInfo != null)
            mErrorInfo = null;
        mErrorInfo = new String[4];
        if (mQuestionIndex != null)
            mQuestionIndex = null;
        mQuestionIndex = new int[4];
        if (mAnswerIndex != null)
            mAnswerIndex = null;
        mAnswerIndex = new int[4];
        mErrorCount = 0;
        list = getBookContent(sTitleUrl);
        if (null == list) {
            return;
        }
        // An index past the end shows the exit dialog but still fills the screen with item 0
        // behind it.
        if (mIndex >= list.size()) {
            mIndex = 0;
            Jump_exitDialog();
        }
        Map<String, Object> map = list.get(mIndex);
        tx_sQuestionText = (TextView) findViewById(R.id.question);
        // Every key read here must exist, because toString is called on each value; the "style"
        // value is replaced by "content" at once.
        String sStem = map.get("style").toString();
        sStem = map.get("content").toString();
        tx_sQuestionText.setText(sStem);
        sRecord = map.get("record").toString();
        String question1 = map.get("question1").toString();
        String answer1 = map.get("answer1").toString();
        String question2 = map.get("question2").toString();
        String answer2 = map.get("answer2").toString();
        String question3 = map.get("question3").toString();
        String answer3 = map.get("answer3").toString();
        String question4 = map.get("question4").toString();
        String answer4 = map.get("answer4").toString();
        if (question != null)
            question = null;
        question = new String[4];
        question[0] = getQuestionInfo(question1, false);
        question[1] = getQuestionInfo(question2, false);
        question[2] = getQuestionInfo(question3, false);
        question[3] = getQuestionInfo(question4, false);

        if (answer != null)
            answer = null;
        answer = new String[4];
        answer[0] = answer1;
        answer[1] = answer2;
        answer[2] = answer3;
        answer[3] = answer4;
        // For each question, finds the answer whose text equals the part after the question's "-".
        // Question two "ab-36" with answer four "36" gives mArrAnswer[1] = 3. With several matches
        // the last one wins; with none the slot stays 0.
        for (int i = 0; i <= 3; i++) {
            for (int j = 0; j <= 3; j++) {
                if (question[i].equals(answer[j])) {
                    mArrAnswer[i] = j;
                }
            }
        }
        // Only after matching is question overwritten with the part before "-", the same text the
        // buttons show.
        question[0] = getQuestionInfo(question1, true);
        question[1] = getQuestionInfo(question2, true);
        question[2] = getQuestionInfo(question3, true);
        question[3] = getQuestionInfo(question4, true);
        question_one.setText(getQuestionInfo(question1, true));
        // Answer buttons show the result of MainActivity.m_usbComm.transDatasToBrailles, while the
        // spoken form goes into the content description that setAnswerWork reads back.
        answer_one.setText(MainActivity.m_usbComm.transDatasToBrailles(answer1));
        question_two.setText(getQuestionInfo(question2, true));
        answer_two.setText(MainActivity.m_usbComm.transDatasToBrailles(answer2));
        question_three.setText(getQuestionInfo(question3, true));
        answer_three.setText(MainActivity.m_usbComm.transDatasToBrailles(answer3));
        question_four.setText(getQuestionInfo(question4, true));
        answer_four.setText(MainActivity.m_usbComm.transDatasToBrailles(answer4));

        answer_one.setContentDescription(formatBrailleVoice(answer1));
        answer_two.setContentDescription(formatBrailleVoice(answer2));
        answer_three.setContentDescription(formatBrailleVoice(answer3));
        answer_four.setContentDescription(formatBrailleVoice(answer4));
    }

    /**
     * Splits at the first "-": true returns the part before it and false the part after, so
     * "ab-36" gives "ab" or "36". Without a "-", false returns the whole string and true throws
     * StringIndexOutOfBoundsException.
     */
    private String getQuestionInfo(String input, boolean bGetBrailleText) {
        int idx = input.indexOf("-");
        if (bGetBrailleText == true)
            return input.substring(0, idx);
        else
            return input.substring(idx + 1, input.length());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initLayout() {
        mArrowView = (ArrowView) findViewById(R.id.arrowview);
        question_one = (Button) findViewById(R.id.question_one);
        question_two = (Button) findViewById(R.id.question_two);
        question_three = (Button) findViewById(R.id.question_three);
        question_four = (Button) findViewById(R.id.question_four);
        answer_one = (Button) findViewById(R.id.answer_one);
        answer_two = (Button) findViewById(R.id.answer_two);
        answer_three = (Button) findViewById(R.id.answer_three);
        answer_four = (Button) findViewById(R.id.answer_four);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_pre = (Button) findViewById(R.id.btn_pre);
        question_one.setOnClickListener(new ButtonClickListener(this));
        question_two.setOnClickListener(new ButtonClickListener(this));
        question_three.setOnClickListener(new ButtonClickListener(this));
        question_four.setOnClickListener(new ButtonClickListener(this));
        answer_one.setOnClickListener(new ButtonClickListener(this));
        answer_two.setOnClickListener(new ButtonClickListener(this));
        answer_three.setOnClickListener(new ButtonClickListener(this));
        answer_four.setOnClickListener(new ButtonClickListener(this));
        btn_ok.setOnClickListener(new ButtonClickListener(this));
        btn_cancel.setOnClickListener(new ButtonClickListener(this));
        btn_next.setOnClickListener(new ButtonClickListener(this));
        btn_pre.setOnClickListener(new ButtonClickListener(this));
    }

    /**
     * Returns null when the parser is not yet created or when reading or parsing fails; the
     * exceptions are only printed.
     */
    public List<Map<String, Object>> getBookContent(String dirPath) {
        try {
            if (null != m_xmlPerse) {
                return m_xmlPerse.getLineList(dirPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The dialog is not cancelable, so only its button can close it, and that button finishes the
     * activity.
     */
    private void Jump_exitDialog() {
        new AlertDialog.Builder(this).setTitle("退出").setMessage("答题结束").setCancelable(false)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
    }

    /**
     * Its button only dismisses the dialog; the current item stays on screen.
     */
    private void Jump_tipsDialog() {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("已经是第一题").setCancelable(false)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
    }

    /**
     * Moves on by starting a new instance with the same name and url and the next index, then
     * finishing this one. An index equal to the list size is caught by the new instance's
     * addLinearLayout.
     */
    private void NextQuestion() {
        mIndex++;
        if (list != null && mIndex > list.size()) {
            Jump_exitDialog();
        }
        Intent intent = new Intent();
        intent.setClass(linkLinesActivity.this, linkLinesActivity.class);
        intent.putExtra("name", sTitle);
        intent.putExtra("url", sTitleUrl);
        intent.putExtra("index", String.valueOf(mIndex));
        startActivity(intent);
        finish();
    }

    /**
     * At the first item, mIndex is restored to 0 and a tip is shown without relaunching.
     */
    private void preQuestion() {
        mIndex--;
        if (mIndex < 0) {
            mIndex = 0;
            Jump_tipsDialog();
            return;
        }
        Intent intent = new Intent();
        intent.setClass(linkLinesActivity.this, linkLinesActivity.class);
        intent.putExtra("name", sTitle);
        intent.putExtra("url", sTitleUrl);
        intent.putExtra("index", String.valueOf(mIndex));
        startActivity(intent);
        finish();
    }

    /**
     * Stores through saveUserData.savePreference; callers pass the exercise URL and the item's
     * record string, not a title and a stem.
     */
    private void save_answer_status(String sTitle, String sStem, boolean bStatus) {
        saveUserData.savePreference(this, sTitle, sStem, bStatus);
    }
}
