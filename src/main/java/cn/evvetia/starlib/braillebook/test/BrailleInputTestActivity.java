/*
 * Runs a braille-input exercise one question at a time. It loads a question list from an XML
 * question bank through xmlPerse, shows the question at mIndex, and lets the user enter the answer
 * cell by cell in a dialog with six dot toggles. Most state sits in static fields shared by the
 * instance, its static navigation methods and the static Handler, so each question is a fresh
 * activity started with name, url and index extras while the old one finishes. Each confirmed cell
 * is compared with the matching arrAnswer entry, and after the last cell mHandle shows a right or
 * wrong dialog that moves on.
 */
package cn.evvetia.starlib.braillebook.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.evvetia.starlib.braillebook.R;
import cn.evvetia.starlib.braillebook.generalbrailleapp.MainActivity;
import cn.evvetia.starlib.braillebook.generalbrailleapp.xmlPerse;
import cn.evvetia.starlib.braillebook.input.VibrateUtil;
import cn.evvetia.starlib.braillebook.linkLines.linkLinesActivity;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParserException;

public class BrailleInputTestActivity extends Activity{
	/**
	 * Message codes posted to mHandle after the last cell is entered; the handler's switch picks
	 * the right or wrong dialog from msg.what.
	 */
	private static final int MSG_ANSWER_RIGHT = 1;
	private static final int MSG_ANSWER_ERROR = 0; 
	/**
	 * Answer of the current question as returned by formatTechsBrailleEx, read one entry per cell;
	 * nArrAnswer holds its length and nCurBraille indexes into it while the dialog is open.
	 */
	public static String[] arrAnswer;
	
	private xmlPerse m_xmlPerse;
	public static int nArrAnswer;
	/**
	 * Zero-based index of the cell being entered; set to 0 on opening, clearing and cancelling,
	 * and incremented after each OK press.
	 */
	public static int nCurBraille;
	/**
	 * Most recently created instance; the static methods and the handler show dialogs on it and
	 * start or finish activities through it, so onCreate must set it before anything else uses it.
	 */
	public static Activity activity;
	/**
	 * Grows by one bracketed group per confirmed cell, e.g. dots 1 and 3 and then dot 2 give
	 * "[13][2]"; it is reset when a dialog input starts or a question changes.
	 */
	public static String sBrailleShow = "";//按盲文点类型
	public static String sEditText = ""; //输入框显示的盲文点
	private static String sTitle;
	private static String sTitleUrl;//题库文件
	public static String sAnswerText;  //答案
	public static int mIndex;  //显示题目的索引
	public static int nQuestionList;
	/**
	 * Comes from the question map's optional "record" entry; being static, it keeps the previous
	 * question's value when the entry is missing, and it is forwarded as an extra and to
	 * save_answer_status.
	 */
	public static String sRecord = "";
	/**
	 * Starts true in each onCreate; any wrong cell sets it false and nothing sets it back before
	 * the next activity.
	 */
	public static boolean bJudge = true; //判断对错
	
	//盲文点布尔变量
	public static boolean bBrialleOne;
	/**
	 * With bBrialleOne, these six flags hold the raised state of dots 1 to 6 in the input dialog;
	 * getCurBraille turns them into a digit string.
	 */
	public static boolean bBrialleTwo;
	public static boolean bBrialleThree;
	public static boolean bBrialleFour;
	public static boolean bBrialleFive;
	public static boolean bBrialleSix;
	
	Button btnInput = null;
	Button btnClear = null;
	Button btn_next = null;
	Button btn_pre = null;
	TextView braille_edit = null;
	TextView tv_question = null;
	TextView tv_answer = null;
	
	//tts语音初始化
    private SharedPreferences mSharedPreferences;
    private String mEngineType = "cloud";
    private int mPercentForBuffering = 0;
    private int mPercentForPlaying = 0;
    private String voicer="xiaoyan";
    /**
     * Guard against overlapping vibration patterns: getCurBraille sets it, and it is cleared when
     * a dialog opens or when Task runs 500 ms after a pattern ends.
     */
    public static boolean mbIsVrbrate;
    public static String vrbrate_str = "";
    
    private static int id = 100;
    //文件path
    private static final String dirPath = "Exercise/base_knowledge/initials_read.xml";
    public static final String PREFER_NAME = "com.iflytek.setting";
    
 
    private TextView tx_sQuestionText = null;
    /**
     * Question maps for sTitleUrl as returned by getBookContent; null when loading failed.
     */
    public List<Map<String,Object>> list = null;  //题库列表

    public int mScore = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.braille_input_excise);
		
		// Set first because savePreference below and Jump_exitDialog both use the static activity.
		activity = BrailleInputTestActivity.this;
		Intent intent  = getIntent();
		//设置页面title
		bJudge = true;//判断对错初始化
		// A missing "name" extra gives an empty title rather than null.
		String t = intent.getStringExtra("name");
		sTitle = (t == null) ? "" : t;
		setTitle(sTitle);
		
		sTitleUrl = intent.getStringExtra("url");
		// Without a "url" extra the built-in dirPath bank is used.
		sTitleUrl = (sTitleUrl == null) ? dirPath : sTitleUrl;
		
		sBrailleShow = ""; //清除上一题盲文输入
		// Stores sTitleUrl under its own key with true each time a question opens.
		saveUserData.savePreference(activity, sTitleUrl, sTitleUrl, true);
		
		//题库索引
		String ix = intent.getStringExtra("index");
    	// Without an "index" extra, mIndex keeps its static value from the previous instance (0 on
    	// first class load). An index of -1 resets to 0 and shows the end dialog; non-numeric text
    	// makes Integer.parseInt throw NumberFormatException.
    	if(ix != null)
    	{
    		mIndex = Integer.parseInt(ix);
    		if(mIndex==-1)
    		{
    			mIndex = 0;
    			Jump_exitDialog();
    		}
    	}

		mSharedPreferences = activity.getSharedPreferences(PREFER_NAME, Activity.MODE_PRIVATE);
        // m_xmlPerse must exist before InitLayout, because getBookContent returns null while it is
        // null and the layout is then skipped.
        m_xmlPerse = new xmlPerse();
        m_xmlPerse.setActivity(this);
        
        InitLayout();
    }
    
	/**
     * 提示退出对话框
     */
    private void Jump_exitDialog() {
    	// Not cancelable, so the only way out is OK, which finishes this activity.
    	new AlertDialog.Builder(activity)
    	.setTitle("退出")
    	.setMessage("答题结束")
    	.setCancelable(false)
    	.setPositiveButton("确定", new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//关闭当前页面
				finish();
			}
		})
		.show();
	}
    /**
     * 提示不可再跳转对话框
     */
    private static void Jump_tipDialog() {
		// Static, so it builds on the shared activity; OK only closes the dialog and the current
		// question stays.
		new AlertDialog.Builder(activity)
		.setTitle("提示")
		.setMessage("已经是第一题")
		.setCancelable(false)
		.setPositiveButton("确定",  new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		 })
		.show(); 	
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
    /**
     * Loads the bank, selects question mIndex, fills its text and answer, and wires the four
     * buttons; when the list is null it returns before any view is looked up, so no button gets a
     * listener.
     */
    private void InitLayout(){
    	list = getBookContent(sTitleUrl);
    	if(list == null)
    		return;
    	// An index past the end resets to 0 and shows the exit dialog while question 0 is still
    	// drawn behind it, e.g. a 5-question list with mIndex 5.
    	if(mIndex >= list.size()){
    		mIndex = 0;
    		Jump_exitDialog();
    	}
    	
    	nQuestionList = list.size();
    	nCurBraille = 0;
    	Map<String,Object> map = list.get(mIndex);
    	
    	tx_sQuestionText = (TextView)findViewById(R.id.question);
    	// Each map must carry "name", "style" and "answer"; toString on a missing key throws
    	// NullPointerException.
    	String name = map.get("name").toString();
    	String style = map.get("style").toString();  //填空题 简答题  单选题 等
    	sAnswerText = map.get("answer").toString();  //答案
    	if(map.get("record")!=null)
    	{
    		sRecord = map.get("record").toString(); //记录文件index
    	}
    	
    	// nArrAnswer decides how many OK presses one dialog needs, e.g. three entries take three
    	// presses.
    	arrAnswer = MainActivity.m_usbComm.formatTechsBrailleEx(sAnswerText);
    	nArrAnswer = arrAnswer.length;
    	
    	btnInput = (Button)findViewById(R.id.btn_input);
    	tv_question = (TextView)findViewById(R.id.question);
    	// The answer display is the braille_edit view; disabling it leaves the dialog and the
    	// Clear button as the only ways to change its text.
    	tv_answer = (TextView)findViewById(R.id.braille_edit);
    	btn_next = (Button)findViewById(R.id.btn_next);
    	btn_pre = (Button)findViewById(R.id.btn_pre);
    	btnClear = (Button)findViewById(R.id.btn_clear);
    	
    	tv_question.setText(name);
    	tv_answer.setEnabled(false); //设置为编辑框不可编辑
    	btn_next.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				next_question();
			}});
    	btn_pre.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				pre_question();
			}			
    	});
    	// Starting input clears the cell counter and the accumulated groups so the device display
    	// begins empty.
    	btnInput.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				nCurBraille = 0;
				sBrailleShow = "";
				//启动盲文输入弹出框
				Braille_Input();
			}});
    	// Clear resets the counter and the shown text but leaves sBrailleShow and bJudge as they
    	// are.
    	btnClear.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				nCurBraille = 0;
				sEditText = "";
				tv_answer.setText(sEditText);
			}});
    }
    
    //盲文输入弹出框
    public void Braille_Input(){
    	// Each dialog starts with the guard off, an empty display, cell 0 and all six dots flat.
    	mbIsVrbrate = false;
    	tv_answer.setText("");
    	nCurBraille = 0;  //盲文弹出框中的盲文单个输入点 (盲文点要连续输入 类似上表输入方式)
    	bBrialleOne = false;
		bBrialleTwo = false;
		bBrialleThree = false;
		bBrialleFour = false;
		bBrialleFive = false;
		bBrialleSix = false;
		
    	AlertDialog dlg = new AlertDialog.Builder(this).create();
    	View view = View.inflate(this, R.layout.brialle_input_dialog, null); 
    	//盲文按钮
    	Button btn_Brialle_one = (Button) view.findViewById(R.id.braille_one);
		Button btn_Brialle_two = (Button) view.findViewById(R.id.braille_two);
		Button  btn_Brialle_three = (Button) view.findViewById(R.id.braille_three);
		Button  btn_Brialle_four = (Button) view.findViewById(R.id.braille_four);
		Button  btn_Brialle_five = (Button) view.findViewById(R.id.braille_five);
		Button  btn_Brialle_six = (Button) view.findViewById(R.id.braille_six);
		
		// Initial descriptions announce every dot in its white (flat) state for screen readers.
		btn_Brialle_one.setContentDescription(BrailleInputTestActivity.this.getString(R.string.braille_one)+BrailleInputTestActivity.this.getString(R.string.braille_white));
		btn_Brialle_two.setContentDescription(BrailleInputTestActivity.this.getString(R.string.braille_two)+BrailleInputTestActivity.this.getString(R.string.braille_white));
		btn_Brialle_three.setContentDescription(BrailleInputTestActivity.this.getString(R.string.braille_three)+BrailleInputTestActivity.this.getString(R.string.braille_white));
		btn_Brialle_four.setContentDescription(BrailleInputTestActivity.this.getString(R.string.braille_four)+BrailleInputTestActivity.this.getString(R.string.braille_white));
		btn_Brialle_five.setContentDescription(BrailleInputTestActivity.this.getString(R.string.braille_five)+BrailleInputTestActivity.this.getString(R.string.braille_white));
		btn_Brialle_six.setContentDescription(BrailleInputTestActivity.this.getString(R.string.braille_six)+BrailleInputTestActivity.this.getString(R.string.braille_white));
		
		//确定按钮
		final Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		
		// nCurBraille is 0 here, so a one-cell answer shows "确定" and any longer one "下一方"; the OK
		// handler relabels once one cell remains.
		if(nArrAnswer == 1){
			btn_ok.setText("确定");
		}
		else if(nCurBraille < nArrAnswer)
			btn_ok.setText("下一方");
		
		// Each dot button flips its flag, speaks its number with black or white through
		// MainActivity.tts, and sets its description and background to match; the six handlers
		// differ only in the dot.
		btn_Brialle_one.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				bBrialleOne = !bBrialleOne; 
				if(bBrialleOne)
				{
					MainActivity.tts.speak(BrailleInputTestActivity.this.getString(R.string.braille_one)+
							BrailleInputTestActivity.this.getString(R.string.braille_black));
					btn_Brialle_one.setContentDescription("1黑");
					btn_Brialle_one.setBackgroundResource(R.drawable.braille_black);
				}
				else
				{
					MainActivity.tts.speak(BrailleInputTestActivity.this.getString(R.string.braille_one)+
							BrailleInputTestActivity.this.getString(R.string.braille_white));
					btn_Brialle_one.setContentDescription("1白");
					btn_Brialle_one.setBackgroundResource(R.drawable.braille_white);
				}
			}
		});
		btn_Brialle_two.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				bBrialleTwo = !bBrialleTwo;
				if(bBrialleTwo)
				{
					MainActivity.tts.speak(BrailleInputTestActivity.this.getString(R.string.braille_two)+
							BrailleInputTestActivity.this.getString(R.string.braille_black));
					btn_Brialle_two.setContentDescription("2黑");
					btn_Brialle_two.setBackgroundResource(R.drawable.braille_black);
				}
				else
				{
					MainActivity.tts.speak(BrailleInputTestActivity.this.getString(R.string.braille_two)+
							BrailleInputTestActivity.this.getString(R.string.braille_white));
					btn_Brialle_two.setContentDescription("2白");
					btn_Brialle_two.setBackgroundResource(R.drawable.braille_white);
				}
			}
		});
		btn_Brialle_three.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				bBrialleThree = !bBrialleThree;
				if(bBrialleThree)
				{
					MainActivity.tts.speak(BrailleInputTestActivity.this.getString(R.string.braille_three)+
							BrailleInputTestActivity.this.getString(R.string.braille_black));
					btn_Brialle_three.setContentDescription("3黑");
					btn_Brialle_three.setBackgroundResource(R.drawable.braille_black);
				}
				else
				{
					MainActivity.tts.speak(BrailleInputTestActivity.this.getString(R.string.braille_three)+
							BrailleInputTestActivity.this.getString(R.string.braille_white));
					btn_Brialle_three.setContentDescription("3白");
					btn_Brialle_three.setBackgroundResource(R.drawable.braille_white);
				}
			}
		});
		btn_Brialle_four.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				bBrialleFour = !bBrialleFour;
				if(bBrialleFour)
				{
					MainActivity.tts.speak(BrailleInputTestActivity.this.getString(R.string.braille_four)+
							BrailleInputTestActivity.this.getString(R.string.braille_black));
					btn_Brialle_four.setContentDescription("4黑");
					btn_Brialle_four.setBackgroundResource(R.drawable.braille_black);
				}
				else
				{
					MainActivity.tts.speak(BrailleInputTestActivity.this.getString(R.string.braille_four)+
							BrailleInputTestActivity.this.getString(R.string.braille_white));
					btn_Brialle_four.setContentDescription("4白");
					btn_Brialle_four.setBackgroundResource(R.drawable.braille_white);
				}
			}
		});
		btn_Brialle_five.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				bBrialleFive = !bBrialleFive;
				if(bBrialleFive)
				{
					MainActivity.tts.speak(BrailleInputTestActivity.this.getString(R.string.braille_five)+
							BrailleInputTestActivity.this.getString(R.string.braille_black));
					btn_Brialle_five.setContentDescription("5黑");
					btn_Brialle_five.setBackgroundResource(R.drawable.braille_black);
				}
				else
				{
					MainActivity.tts.speak(BrailleInputTestActivity.this.getString(R.string.braille_five)+
							BrailleInputTestActivity.this.getString(R.string.braille_white));
					btn_Brialle_five.setContentDescription("5白");
					btn_Brialle_five.setBackgroundResource(R.drawable.braille_white);
				}
			}
		});
		btn_Brialle_six.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				bBrialleSix = !bBrialleSix;
				if(bBrialleSix)
				{
					MainActivity.tts.speak(BrailleInputTestActivity.this.getString(R.string.braille_six)+
							BrailleInputTestActivity.this.getString(R.string.braille_black));
					btn_Brialle_six.setContentDescription("6黑");
					btn_Brialle_six.setBackgroundResource(R.drawable.braille_black);
				}
				else
				{
					MainActivity.tts.speak(BrailleInputTestActivity.this.getString(R.string.braille_six)+
							BrailleInputTestActivity.this.getString(R.string.braille_white));
					btn_Brialle_six.setContentDescription("6白");
					btn_Brialle_six.setBackgroundResource(R.drawable.braille_white);
				}
			}
		});

		//输入盲文点
		btn_ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Button btn = (Button) v;
				//盲文输入未结束
				if (nCurBraille < nArrAnswer - 1) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					String btn_str = getCurBraille();  //盲文一个方格
		            sBrailleShow += "[" + btn_str + "]";
		            // The whole sequence so far is formatted, sent to the device and shown, so the
		            // display is replaced rather than appended.
		            String str_show = MainActivity.m_usbComm.formatTechBrialleEx(sBrailleShow);
					MainActivity.m_usbComm.device_sendData(str_show);

					sEditText = str_show;
					tv_answer.setText(sEditText);
					//查看是否输入正确
					String str_tempAnswer = "[" + arrAnswer[nCurBraille] + "]";

					str_tempAnswer = MainActivity.m_usbComm
							.formatTechBrialleEx(str_tempAnswer);
					String str_input = MainActivity.m_usbComm
							.transDataToBrialle(btn_str);
					
					if (!str_tempAnswer.equals(str_input)) {
						bJudge = false;
					}
					
					// Flags, backgrounds and descriptions go back to flat so the next cell starts
					// blank.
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
					
					btn_Brialle_one.setContentDescription("1白");
					btn_Brialle_two.setContentDescription("2白");
					btn_Brialle_three.setContentDescription("3白");
					btn_Brialle_four.setContentDescription("4白");
					btn_Brialle_five.setContentDescription("5白");
					btn_Brialle_six.setContentDescription("6白");
					
				} 
				else {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					String btn_str = getCurBraille();
					sBrailleShow += "[" + btn_str + "]";
					//键盘显示盲文点
					MainActivity.m_usbComm.device_sendData(MainActivity.m_usbComm.formatTechBrialleEx(sBrailleShow));
					
					//查看是否输入正确
				    String str_tempAnswer = arrAnswer[nCurBraille];
					String str_sJudge = "";
					 for(int i=0;i<=nCurBraille;i++)
					  {
						  String temp_answer =  arrAnswer[i];
						  str_sJudge += MainActivity.m_usbComm.transDataToBrialle(temp_answer);
					  }
					  //答案
					  str_tempAnswer = MainActivity.m_usbComm.transDataToBrialle(str_tempAnswer);
					  //实际输入
					  String str_input = MainActivity.m_usbComm.transDataToBrialle(btn_str);
					  // Only the last cell's converted form is appended to the text left by the
					  // earlier branch.
					  sEditText += str_input;
					  tv_answer.setText(sEditText);
					  if(!str_tempAnswer.equals(str_input)) 
		                 bJudge = false;
					  
					  // The verdict is posted to mHandle, which shows the right or wrong dialog on
					  // the shared activity.
					  if(bJudge)
					  {
						 Message msg = new Message();
						 msg.what = MSG_ANSWER_RIGHT;
						 mHandle.sendMessage(msg);
					  }
					  else
					  {	 
						 Message msg = new Message();
						 msg.what = MSG_ANSWER_ERROR;
						 msg.obj = str_sJudge;
						 mHandle.sendMessage(msg);
					  }
	                  
					bBrialleOne = false;
					bBrialleTwo = false;
					bBrialleThree = false;
					bBrialleFour = false;
					bBrialleFive = false;
					bBrialleSix = false;
					
					// The dialog closes, yet nCurBraille is still incremented below.
					dlg.dismiss();
		        }
				
				// After the increment, the label turns to "确定" when exactly one cell remains: with
				// nArrAnswer 3 that happens after the second press (nCurBraille 2).
				nCurBraille ++;
				if(nCurBraille ==  nArrAnswer - 1)
					btn.setText("确定");
			}
	    });

		//vibrate
		Button btn_vibrate = (Button) view.findViewById(R.id.btn_vibrate);
		btn_vibrate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// While a pattern plays or its 500 ms cool-down runs, further presses are ignored.
				if(mbIsVrbrate){
					return;
				}
				// Dots are read on the UI thread before the worker starts, so toggles made during
				// playback do not change the pattern.
				String btn_str = getCurBraille();
				// The pattern plays on its own thread, so the screen stays responsive.
				new Thread(new Runnable() {
					@Override
					public void run() {
						vibrate_speak(btn_str);
						// After the pattern ends, any earlier timer is cancelled and a new Task is
						// scheduled to clear the guard 500 ms later.
						if (mTimer != null) {
							mTimer.cancel();
							mTimer = null;
						}
						if (mTask != null) {
							mTask = null;
						}
						if (mTimer == null)
							mTimer = new Timer();
						mTask = new Task();
						mTimer.schedule(mTask,500);
					}
				}).start();
			}
		});
		
		//取消盲文输入
		btn_cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Cancel resets the counter, label, dot flags and backgrounds, then closes;
				// sBrailleShow, sEditText and bJudge stay as they were.
				nCurBraille = 0;
				if(nCurBraille < nArrAnswer)
					btn_ok.setText("下一方");
				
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
				
				dlg.dismiss();
			}
		});
		
        dlg.setView(view);
        dlg.show();
    }
    //振动表面布尔变量排列
    public static String getCurBraille() {
        // Builds the raised dots as ascending digits, e.g. dots 1, 4 and 5 give "145" and no dots
        // give ""; it also sets the vibration guard, so the vibrate button stays idle until a Task
        // or the next dialog clears it.
        mbIsVrbrate = true;
        String str_temp = "";
        if (bBrialleOne) str_temp += "" + "1";
        if (bBrialleTwo) str_temp += "2";
        if (bBrialleThree) str_temp += "3";
        if (bBrialleFour) str_temp += "4";
        if (bBrialleFive) str_temp += "5";
        if (bBrialleSix) str_temp += "6";
        return str_temp;
    }
	
    //振动盲文点
	public void vibrate_speak(String btn_str){
		// One slot per dot: a raised dot vibrates 300 ms and waits 600 ms, a flat dot 100 ms and
		// waits 399 ms. For "13" that is long, short, long, short, short, short, about 2796 ms of
		// sleep on the calling thread.
		int[] array = new int[6]; 
		for (int i = 0; i < 6; i++) {
	        if (btn_str.indexOf(String.valueOf(i + 1)) >= 0) {
	        	array[i] = 1;
	        }
	        else {
	        	array[i] = 0;
	        }
	     }
		for (int i = 0; i < 6; i++) {
			if(array[i] == 1){
				VibrateUtil.Vibrate(BrailleInputTestActivity.this, 300);
				try {
					Thread.sleep(600);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			else{
				VibrateUtil.Vibrate(BrailleInputTestActivity.this, 100);
				try {
					Thread.sleep(399);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		 }
	}
	public static void save_answer_status(String title, String record, boolean b){
		// Forwards to saveUserData.savePreference using the shared activity.
		saveUserData.savePreference(activity, title,record,b);
	}
    
    /**
     * Restarts this activity with the same name, url and record and index mIndex-1, then finishes
     * the current one; at question 0 it only shows the tip dialog.
     */
    public static void pre_question(){
    	sBrailleShow = "";
    	Intent intent = new Intent(activity,BrailleInputTestActivity.class);
    	intent.putExtra("name",sTitle);
		intent.putExtra("url",sTitleUrl);
		intent.putExtra("record",sRecord);
		
		if(mIndex-1>=0)
		{
			mIndex--;
			intent.putExtra("index",String.valueOf(mIndex));
			activity.startActivity(intent);
			activity.finish();
		}
		else
		{      
			mIndex = 0;
			Jump_tipDialog();
		}
    }
    public static void next_question(){
    	sBrailleShow = "";
    	Intent intent = new Intent(activity,BrailleInputTestActivity.class);
    	intent.putExtra("name",sTitle);
		intent.putExtra("url",sTitleUrl);
		intent.putExtra("record",sRecord);
		// Advances while another question exists; at the last one, e.g. mIndex 3 of 4, it finishes
		// without starting a new activity.
		if (mIndex + 1 < nQuestionList) {
			mIndex ++;
			intent.putExtra("index", String.valueOf(mIndex));
			activity.startActivity(intent);
			activity.finish();
		}
		else
			activity.finish();			
    }
    
	/**
	 * Timer and task exist only to clear the vibration guard after a pattern.
	 */
	private Timer mTimer = null;
	private Task mTask = null;
	/**
	 * Runs on the Timer thread and only clears mbIsVrbrate.
	 */
	class Task extends TimerTask{
		@Override
		public void run() {    
			mbIsVrbrate = false;
		}    
	}
	
	/**
	 * A static Handler bound to the thread that loads the class; it shows its dialogs on the
	 * static activity. On the error path the joined answer goes through transCharToBin and
	 * linkLinesActivity.formatBrailleVoice, and each comma is replaced with "点," before it is
	 * shown.
	 */
	public static Handler mHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case MSG_ANSWER_RIGHT:
				new AlertDialog.Builder(activity)
		    	.setTitle("提示")
		    	.setMessage("答案正确")
		    	.setCancelable(false)
		    	.setPositiveButton("确定", new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						next_question();		
					}
				})
				.show();
				break;
			case MSG_ANSWER_ERROR:
				String sJudge = (String)msg.obj;
				sJudge = linkLinesActivity.formatBrailleVoice(MainActivity.m_usbComm.transCharToBin(sJudge));
			    sJudge = sJudge.replaceAll(",","点,");
				new AlertDialog.Builder(activity)
		    	.setTitle("提示"+"\u02be")
		    	.setMessage("答题错误，正确答案是"+sJudge)
		    	.setCancelable(false)
		    	.setPositiveButton("确定", new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the wrong-answer path saves sTitleUrl and sRecord with true before
						// moving on.
						save_answer_status(sTitleUrl,sRecord,true);
						next_question();
					}
				})
				.show();
				break;
			default:
	            break;
			}
		}
	};

  /**
   * Returns null when m_xmlPerse is null or parsing throws IOException or XmlPullParserException
   * (stack trace printed); InitLayout treats null as nothing to show.
   */
  public List<Map<String,Object>> getBookContent(String MenuUrl){
	  List<Map<String,Object>> list = null;
	  try {
		  if(m_xmlPerse != null)
		  {
	          list = m_xmlPerse.getContentList(MenuUrl);
		  }
	  } catch (IOException e) {
	      e.printStackTrace();
	  } catch (XmlPullParserException e) {
	      e.printStackTrace();
	  }
	  return list;
  }  
}
