/*
 * Runs one braille-input review question per activity instance. Questions come from an XML list
 * that is filtered by stored answer status, and the learner enters the answer cell by cell on a
 * six-dot dialog. onCreate reads the name, url and index extras into static fields, then
 * InitLayout loads the list, picks the entry at mIndex and splits its answer into cells. Each
 * confirm press reads the dot flags through getCurBraille, sends the cells entered so far to the
 * braille display and compares the new cell with the expected one. After the last cell a message
 * to mHandle either moves on directly or first shows the correct answer and saves the record's
 * status. Moving on restarts this activity with the next index, so progress lives in static fields
 * that survive the restart.
 */
package cn.evvetia.starlib.braillebook.techreview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetia.starlib.braillebook.R;
import cn.evvetia.starlib.braillebook.generalbrailleapp.MainActivity;
import cn.evvetia.starlib.braillebook.generalbrailleapp.xmlPerse;
import cn.evvetia.starlib.braillebook.linkLines.linkLinesActivity;
import cn.evvetia.starlib.braillebook.test.saveUserData;
import cn.evvetia.starlib.braillebook.usbComm.usbComm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Nearly all state is static and is shared by the handler, the dialog listeners and the static
 * navigation methods; each new instance overwrites activity, and InitLayout resets the per-answer
 * fields.
 */
public class ReviewInputActivity extends Activity {

    /**
     * Overwritten in every onCreate so the static handler and navigation methods act on the
     * instance currently shown.
     */
    public static Activity activity;                    //本activity的实例
    private TextView tx_sQuestionText = null;           //本组件的引用
    /**
     * Holds the questions left after getBookContent filters them; mIndex and nQuestionList refer
     * to this filtered list, not to the raw XML.
     */
    public List<Map<String, Object>> list = null;

    /**
     * Created only while null, so one instance is reused across restarts of this activity;
     * InitLayout uses it to split the answer, while the dialog sends data through
     * MainActivity.m_usbComm.
     */
    public static usbComm m_usbComm;                    //点显器功能对象

    private static String sTitle;                       //标题
    private static String sTitleUrl;                    //目录列表路径
    /**
     * Keeps its value across restarts; onCreate overwrites it only when an index extra is present,
     * so a launch without one reuses the previous value, which is 0 on first use.
     */
    private static int mIndex;                          //当前题的索引
    /**
     * Used as the preference key when saving status; if the new entry has no record, the previous
     * question's value stays.
     */
    public static String sRecord = "";                  //记录号
    public int mScore = 0;

    /**
     * Reset to 0 when the dialog opens or is cancelled, and incremented after each confirm press.
     */
    public static int nCurBraille = 0;                 //点数索引
    public static int nArrAnswer = 0;                  //答案个数
    /**
     * Size of the filtered list; next_question stops advancing once mIndex + 1 reaches it.
     */
    public static int nQuestionList = 0;
    public static String sAnswerText;                   //答案
    public static String[] arrAnswer;                   //答案分割成数组
    /**
     * Stays true until any entered cell differs from the expected one; it is read after the last
     * cell to choose between the right and wrong messages.
     */
    public static boolean bJudge = true;

    private static final int MSG_ANSWER_ERROR = 0x00;         //消息回答错误
    private static final int MSG_ANSWER_RIGHT = 0x01;         //消息回答正确
    /**
     * Holds the cells entered so far, each wrapped in brackets, for example "[1][24]" after two
     * cells; it is rebuilt from empty for each entry.
     */
    public static String sBrailleShow = "";
    public static String sEditText = "";

    private static int id = 100;
    /**
     * Used as the question list path when no url extra is passed.
     */
    final private static String dirPath = "Exercise/base_knowledge/initials_read.xml";

    /**
     * One flag per dialog button for the cell being entered; getCurBraille turns them into a digit
     * string, and every confirm or cancel clears them.
     */
    public static boolean bBrialleOne = false;
    public static boolean bBrialleTwo = false;
    public static boolean bBrialleThree = false;
    public static boolean bBrialleFour = false;
    public static boolean bBrialleFive = false;
    public static boolean bBrialleSix = false;

    public static boolean mbIsVrbrate = false;

    /**
     * Handles the answer result after the confirm click has returned; in the error case nothing
     * moves on until the learner dismisses the dialog.
     */
    public static Handler mHandle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case MSG_ANSWER_RIGHT:
                    //活动加载下一题
                    next_question();
                    break;
                case MSG_ANSWER_ERROR:
                    String sAnswer = (String)msg.obj;
                    // Converts the expected cells joined in the final confirm branch for display,
                    // then puts "点" before each comma so the message names the dots of every cell.
                    String sBrialle = MainActivity.m_usbComm.transCharToBin(sAnswer);
                    sBrialle = linkLinesActivity.formatBrailleVoice(sBrialle);
                    sBrialle = sBrialle.replaceAll(",","点,");
                    new AlertDialog.Builder(activity)
                            .setTitle("提示\u02be")
                            .setMessage("答题错误，正确答案是"+sBrialle)
                            .setCancelable(false)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Stores true for this question's record under the list path
                                    // before leaving; a correct answer takes no such step.
                                    save_answer_status(sTitleUrl, sRecord, true);
                                    next_question();
                                }
                            })
                            .show();
                    break;
            }
        }
    };

    private xmlPerse m_xmlPerse;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.braille_input_excise);
        // Set before InitLayout so that saveUserData calls made through activity during filtering
        // receive this instance.
        activity = this;

        //获取传入参数
        Intent intent = getIntent();
        //名称
        String name = intent.getStringExtra("name");
        if(name == null){
            sTitle = "";
        }
        else{
            sTitle = name;
        }
        //目录列表路径
        String url = intent.getStringExtra("url");
        if(url == null){
            sTitleUrl = dirPath;
        }else{
            sTitleUrl = url;
        }
        String sIndex = intent.getStringExtra("index");
        if(sIndex != null){
            // Integer.parseInt throws on non-numeric text; next_question always writes the index
            // with String.valueOf.
            mIndex = Integer.parseInt(sIndex);
        }
        //初始化 显示输入点显内容
        sBrailleShow = "";

        // Must exist before InitLayout, because getBookContent returns an empty list when
        // m_xmlPerse is null.
        m_xmlPerse = new xmlPerse();
        m_xmlPerse.setActivity(this);
        //页面初始化模块
        InitLayout();
    }
    Button btnInput = null;
    Button btnClear = null;
    Button btn_next = null;
    TextView tv_question = null;
    TextView tv_answer = null;
    /**
     * 页面初始化模块
     * 读取标题
     */
    private void InitLayout()
    {
        /*
         * 获取读取到的内容
         */

        list = getBookContent(sTitleUrl);
        // With no questions the method returns before binding any listener, so the buttons get no
        // handlers.
        if(null == list){
            return;
        }else if(list.size() <= 0){
            return;
        }

        nQuestionList = list.size();

        // Resets the per-answer state for the newly shown question.
        nCurBraille = 0;
        bJudge = true;

        //获得usb管理的实例
        if(m_usbComm == null){
            m_usbComm = new usbComm(this);

            if(m_usbComm.device_query() == false){
                Toast.makeText(usbComm.activity, "没有检测到点显器设备", Toast.LENGTH_LONG).show();
            }

        }

        // mIndex must be a valid position in the filtered list, because list.get throws otherwise.
        Map<String, Object> map = list.get(mIndex);
        //显示文字
        tx_sQuestionText = (TextView)this.findViewById(R.id.question);
        //盲文格式
        String name = map.get("name").toString();
        // The entry must carry name, style and answer, because calling toString on a missing key
        // throws; record is optional.
        String style = map.get("style").toString();
        sAnswerText = map.get("answer").toString();
        //记录号
        if(map.get("record") != null ){
            sRecord = map.get("record").toString();
        }
        // Splits the answer into one dot string per cell; its length, nArrAnswer, decides which
        // confirm press counts as the last.
        arrAnswer = m_usbComm.formatTechsBrailleEx(sAnswerText);
        nArrAnswer = arrAnswer.length;
        //设置按钮，文本框
        btnInput = (Button)findViewById(R.id.btn_input);
        tv_question = (TextView)findViewById(R.id.question);
        tv_answer = (TextView)findViewById(R.id.braille_edit);
        btn_next = (Button)findViewById(R.id.btn_next);
        tv_question.setText(name);

            /* 绑定一个匿名监听器 */
        btn_next.setOnClickListener(new Button.OnClickListener(){
            // Skipping moves to the next question without judging or saving the current one.
            @Override
            public void onClick(View v){
                //活动加载下一题
                next_question();
            }
        });

        /* 绑定一个匿名监听器 */
        btnInput.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each opening of the dialog starts the answer again from its first cell.
                sBrailleShow = "";
                sEditText = "";
                nCurBraille = 0;
                bJudge = true;
                // A fresh dialog and view are built on every press, so the button listeners below
                // always bind to new widgets.
                final AlertDialog dialog = new AlertDialog.Builder(ReviewInputActivity.this).create();
                final View view = View.inflate(ReviewInputActivity.this, R.layout.brialle_input_dialog, null);
                final Button btn_Brialle_one = (Button) view.findViewById(R.id.braille_one);
                final Button btn_Brialle_two = (Button) view.findViewById(R.id.braille_two);
                final Button btn_Brialle_three = (Button) view.findViewById(R.id.braille_three);
                final Button btn_Brialle_four = (Button) view.findViewById(R.id.braille_four);
                final Button btn_Brialle_five = (Button) view.findViewById(R.id.braille_five);
                final Button btn_Brialle_six = (Button) view.findViewById(R.id.braille_six);
                final Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
                final Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

                // Multi-cell answers start with the next-cell label; the label changes to confirm
                // after the press that brings nCurBraille to the last index.
                if (nArrAnswer > 0) {
                    btn_ok.setText("下一方");
                }

                btn_Brialle_one.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Each press flips dot 1, showing black when it is raised and white when
                        // it is not; the other five buttons work the same way for their own dots.
                        bBrialleOne = !bBrialleOne;
                        if (bBrialleOne) {
                            btn_Brialle_one.setBackgroundResource(R.drawable.braille_black);
                        }else{
                            btn_Brialle_one.setBackgroundResource(R.drawable.braille_white);
                        }
                    }
                });

                btn_Brialle_two.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        bBrialleTwo = !bBrialleTwo;
                        if (bBrialleTwo) {
                            btn_Brialle_two.setBackgroundResource(R.drawable.braille_black);
                        }else{
                            btn_Brialle_two.setBackgroundResource(R.drawable.braille_white);
                        }
                    }
                });

                btn_Brialle_three.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        bBrialleThree = !bBrialleThree;
                        if (bBrialleThree) {
                            btn_Brialle_three.setBackgroundResource(R.drawable.braille_black);
                        }else{
                            btn_Brialle_three.setBackgroundResource(R.drawable.braille_white);
                        }
                    }
                });

                btn_Brialle_four.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        bBrialleFour = !bBrialleFour;
                        if (bBrialleFour) {
                            btn_Brialle_four.setBackgroundResource(R.drawable.braille_black);
                        }else{
                            btn_Brialle_four.setBackgroundResource(R.drawable.braille_white);
                        }
                    }
                });

                btn_Brialle_five.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        bBrialleFive = !bBrialleFive;
                        if (bBrialleFive) {
                            btn_Brialle_five.setBackgroundResource(R.drawable.braille_black);
                        }else{
                            btn_Brialle_five.setBackgroundResource(R.drawable.braille_white);
                        }
                    }
                });

                btn_Brialle_six.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        bBrialleSix = !bBrialleSix;
                        if (bBrialleSix) {
                            btn_Brialle_six.setBackgroundResource(R.drawable.braille_black);
                        }else{
                            btn_Brialle_six.setBackgroundResource(R.drawable.braille_white);
                        }
                    }
                });

                /* 绑定一个匿名监听器 */
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        Button button = (Button)v;
                        // Every cell except the last takes this branch. With three cells
                        // (nArrAnswer 3), the presses at nCurBraille 0 and 1 come here, and the
                        // press at 2 takes the final branch.
                        if(nCurBraille < (nArrAnswer - 1)){
                            try{
                                // Pauses the click thread for 300 ms before the dots are read.
                                Thread.sleep(300);
                            }catch(InterruptedException e){
                                e.printStackTrace();
                            }

                            String sBrialleTemp = getCurBraille();
                            sBrailleShow += ("[" + sBrialleTemp + "]");
                            // The whole entry so far is re-sent, so the display shows every cell
                            // entered, not only the new one.
                            String sBrialle = MainActivity.m_usbComm.formatTechBrialleEx(sBrailleShow);
                            MainActivity.m_usbComm.device_sendData(sBrialle);

                            String sAnswer = "[" + arrAnswer[nCurBraille] + "]";
                            // The expected cell is bracketed and formatted the way the display
                            // text is, while the entered cell goes through transDataToBrialle; the
                            // two results are compared as they come out.
                            String sBrialleAnser = MainActivity.m_usbComm.formatTechBrialleEx(sAnswer);
                            String sBrialleInput = MainActivity.m_usbComm.transDataToBrialle(sBrialleTemp);
                            sEditText = sBrialle;
                            tv_answer.setText(sEditText);

                            // One wrong cell clears bJudge. Only a new entry sets it back to true,
                            // so later correct cells cannot restore it.
                            if(!sBrialleAnser.equals(sBrialleInput)){
                                bJudge = false;
                            }
                            //按钮清除
                            bBrialleOne = false;
                            bBrialleTwo = false;
                            bBrialleThree = false;
                            bBrialleFour = false;
                            bBrialleFive = false;
                            bBrialleSix = false;
                            // Clearing the flags, backgrounds and content descriptions readies the
                            // six buttons for the next cell, including for screen readers.
                            btn_Brialle_one.setBackgroundResource(R.drawable.braille_white);
                            btn_Brialle_two.setBackgroundResource(R.drawable.braille_white);
                            btn_Brialle_three.setBackgroundResource(R.drawable.braille_white);
                            btn_Brialle_four.setBackgroundResource(R.drawable.braille_white);
                            btn_Brialle_five.setBackgroundResource(R.drawable.braille_white);
                            btn_Brialle_six.setBackgroundResource(R.drawable.braille_white);
                            btn_Brialle_one.setContentDescription("1白");
                            btn_Brialle_two.setContentDescription("2白");
                            btn_Brialle_three.setContentDescription("3白");
                            btn_Brialle_four.setContentDescription("4白");
                            btn_Brialle_five.setContentDescription("5白");
                            btn_Brialle_six.setContentDescription("6白");
                        }else{
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Final cell: the last dots are added and the whole entry is sent to
                            // the display before judging.
                            String sBrialleTemp = getCurBraille();
                            sBrailleShow += ("[" + sBrialleTemp + "]");
                            MainActivity.m_usbComm.device_sendData(MainActivity.m_usbComm.formatTechBrialleEx(sBrailleShow));

                            String sAnswer = arrAnswer[nCurBraille];
                            String sAnswerAllTemp = "";
                            // Builds the full expected answer for the wrong-answer message; with
                            // three cells it joins the converted arrAnswer[0] through
                            // arrAnswer[2].
                            for(int i = 0; i <= nCurBraille; i++){
                                sAnswerAllTemp += MainActivity.m_usbComm.transDataToBrialle(arrAnswer[i]);
                            }
                            String sBrialleAnser = MainActivity.m_usbComm.transDataToBrialle(sAnswer);
                            String sBrialleInput = MainActivity.m_usbComm.transDataToBrialle(sBrialleTemp);
                            sEditText += sBrialleInput;
                            tv_answer.setText(sEditText);

                            if(!sBrialleAnser.equals(sBrialleInput)){
                                bJudge = false;
                            }

                            // The result goes through mHandle rather than being acted on here, so
                            // the navigation runs after this click handler finishes.
                            if(bJudge){
                                //回答正确，加载下一题
                                Message msg = new Message();
                                msg.what = MSG_ANSWER_RIGHT;
                                mHandle.sendMessage(msg);
                            }else{
                                // In this branch nCurBraille is normally nArrAnswer - 1, so the
                                // check holds and the message carries all the expected cells.
                                if((nCurBraille + 1)  == arrAnswer.length) {
                                    //回答错误，提示正确答案
                                    Message msg = new Message();
                                    msg.what = MSG_ANSWER_ERROR;
                                    msg.obj = sAnswerAllTemp;
                                    mHandle.sendMessage(msg);
                                }
                            }
                            //按钮清除
                            bBrialleOne = false;
                            bBrialleTwo = false;
                            bBrialleThree = false;
                            bBrialleFour = false;
                            bBrialleFive = false;
                            bBrialleSix = false;
                            // Dismissing ends the entry; the message already queued is handled
                            // after this click returns.
                            dialog.dismiss();
                        }
                        // Runs after both branches; after the final cell nCurBraille passes the
                        // last index until the next dialog opening sets it back to 0.
                        nCurBraille ++;
                        // With three cells, the label turns to confirm after the second press,
                        // when nCurBraille becomes 2.
                        if (nCurBraille == (nArrAnswer - 1)) {
                            button.setText("确定");
                        }
                    }
                });

                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        // Cancel restarts the entry from the first cell but keeps the dialog open.
                        nCurBraille = 0;
                        bJudge = true;
                        sBrailleShow = "";
                        // nCurBraille was just set to 0, so the label returns to next-cell
                        // whenever the answer has at least one cell.
                        if (nCurBraille < nArrAnswer) {
                            btn_ok.setText("下一方");
                        }
                        //编辑框清除
                        sEditText = "";
                        //按钮清除
                        bBrialleOne = false;
                        bBrialleTwo = false;
                        bBrialleThree = false;
                        bBrialleFour = false;
                        bBrialleFive = false;
                        bBrialleSix = false;
                        btn_Brialle_one.setBackgroundResource(R.drawable.braille_white);
                        btn_Brialle_two.setBackgroundResource(R.drawable.braille_white);
                        btn_Brialle_three.setBackgroundResource(R.drawable.braille_white);
                        btn_Brialle_four.setBackgroundResource(R.drawable.braille_white);
                        btn_Brialle_five.setBackgroundResource(R.drawable.braille_white);
                        btn_Brialle_six.setBackgroundResource(R.drawable.braille_white);
                    }
                });

                dialog.setView(view);
                dialog.show();
            }
        });
    }

    /*获取当前点数*/
    public static String getCurBraille(){
        // Digits are added in ascending dot order, so raising dots 4 and 1 gives "14" whatever the
        // press order; with no raised dots the result is an empty string.
        mbIsVrbrate = true;
        String sCurBraille = "";
        if (bBrialleOne) {
            sCurBraille += "1";
        }
        if (bBrialleTwo) {
            sCurBraille += "2";
        }
        if (bBrialleThree) {
            sCurBraille += "3";
        }
        if (bBrialleFour) {
            sCurBraille += "4";
        }
        if (bBrialleFive) {
            sCurBraille += "5";
        }
        if (bBrialleSix) {
            sCurBraille += "6";
        }
        return sCurBraille;
    }

    /**
     * 存储状态
     * @param sName:题目标题
     * @param sRecord:记录
     * @param bIsError:是否正确（记录正确答案）
     */
    public static void save_answer_status( String sName, String sRecord, boolean bIsError)
    {
        // Passes the arguments straight to saveUserData; the handler's error path calls it with
        // the list path, the current record and true.
        saveUserData.savePreference(activity, sName, sRecord, bIsError);
    }

    /**
     * 上一题活动
     */
    public static void pre_question(){
        //创建intent对象
        Intent intent = new Intent(activity, ReviewInputActivity.class);
        intent.putExtra("name", sTitle);
        intent.putExtra("url", sTitleUrl);
        intent.putExtra("record", sRecord);

        // This branch increments mIndex and restarts the activity with it; it runs whenever mIndex
        // is not negative.
        if(mIndex >= 0){
            mIndex++;
            intent.putExtra("index", String.valueOf(mIndex));
            activity.startActivity(intent);
            // finish removes the current instance, so a single question screen stays open; the new
            // instance picks up the updated static fields.
            activity.finish();
        }else{
            //答题结束
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle("提示");
            alertDialog.setMessage("答题结束");
            alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface di, int i) {
                    activity.finish();
                }
            });

            alertDialog.show();
        }
    }

    /**
     * 下一题活动，结果不对或者点按住按钮
     */
    public static void next_question(){
        //创建intent对象
        Intent intent = new Intent(activity, ReviewInputActivity.class);
        intent.putExtra("name", sTitle);
        intent.putExtra("url", sTitleUrl);
        intent.putExtra("record", sRecord);

        // With five questions, mIndex 3 moves to 4 and restarts; at mIndex 4 the check 5 < 5 fails
        // and the end dialog appears instead.
        if(mIndex + 1 < nQuestionList){
            mIndex++;
            intent.putExtra("index", String.valueOf(mIndex));
            activity.startActivity(intent);
            activity.finish();
        }else{
            //答题结束
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle("提示");
            alertDialog.setMessage("答题结束");
            alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface di, int i) {
                    // Closing the end dialog finishes the activity; mIndex keeps its last value
                    // for any later launch that has no index extra.
                    activity.finish();
                }
            });

            alertDialog.show();
        }
    }
    /**
     * 获得点位内容
     * @param sTitleUrl
     * @return
     */
    public List<Map<String, Object>> getBookContent(String sTitleUrl){
        // list_text stays null when m_xmlPerse is missing or parsing throws; both cases return an
        // empty list below.
        List<Map<String,Object>> list_text = null;
        try{
            //获得内容
            if(m_xmlPerse != null){
                list_text = m_xmlPerse.getContentList(sTitleUrl);
            }

        }catch(IOException e){
            e.printStackTrace();
        }catch(XmlPullParserException e){
            e.printStackTrace();
        }
        List<Map<String, Object>> listTemp = new ArrayList<>();
        if(list_text == null){
            return listTemp;
        }
        for(int i = 0; i < list_text.size(); i++){
            Map<String, Object> map = list_text.get(i);
            // Each parsed entry must have a record key, because toString on a missing value
            // throws.
            String  sRecord = map.get("record").toString();
            //读取状态
            boolean  bAnswerStatus = saveUserData.getPreference(activity, ReviewInputActivity.sTitleUrl, sRecord);
            // Only entries whose stored status is true are kept, so positions in the filtered list
            // can differ from those in the XML.
            if(bAnswerStatus == true){
                listTemp.add(map);
            }
        }

        // Never returns null, only a list that may be empty.
        return listTemp;
    }
}
