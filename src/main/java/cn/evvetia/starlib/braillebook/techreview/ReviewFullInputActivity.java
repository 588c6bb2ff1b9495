/*
 * Runs a braille answering drill: questions come from an XML exercise file, the user builds each
 * answer one six-dot cell at a time in a dialog, and the result decides what comes next. onCreate
 * reads the title, file path and question index from the intent, then InitLayout loads the
 * question at mIndex and wires the buttons. Braille_Input collects cells into static state (the
 * six dot flags, nCurBraille, strUserInput), sends each cell to the USB device and, once
 * nArrAnswer cells are in, posts a right or wrong message to mHandle. Moving between questions
 * never edits the screen in place: next_question and pre_question start a fresh instance with a
 * new index and finish the current one, so the static fields, activity among them, carry state
 * from one instance to the next.
 */
package cn.evvetia.starlib.braillebook.techreview;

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
import cn.evvetia.starlib.braillebook.test.saveUserData;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParserException;

public class ReviewFullInputActivity extends Activity{
	/**
	 * Answer string of the current question, read from its "answer" entry; the return button
	 * compares against it, and the error dialog speaks it when the message carries no text.
	 */
	public static String sAnswerText = null;
	private static String sTitle =null;
	private static String sTitleUrl = null;
	/**
	 * Exercise file used when the intent carries no "url" extra.
	 */
	private static final String dirPath = "Exercise/ArticleExercise/fulltext_excise.xml";
	/**
	 * The answer split into one entry per cell by formatTechsBrailleEx; its length becomes
	 * nArrAnswer, the number of cells the input dialog expects.
	 */
	public static String []arrAnswer ;
	/**
	 * Message codes for mHandle: the error dialog shows the correct answer, the right dialog moves
	 * on.
	 */
	private static final int MSG_ANSWER_ERROR  = 0;
	private static final int MSG_ANSWER_RIGHT = 1;
	/**
	 * Raised state of dots one to six for the cell being built; getCurBraille turns them into a
	 * digit string.
	 */
	public static boolean bBrialleOne = false;
	public static boolean bBrialleTwo = false;
	public static boolean bBrialleThree = false;
	public static boolean bBrialleFour = false;
	public static boolean bBrialleFive = false;
	public static boolean bBrialleSix = false;
	/**
	 * True while a vibration pattern plays and for 500 ms after it ends; the vibrate button
	 * ignores taps meanwhile.
	 */
	public static boolean mbIsVrbrate = false;
	/**
	 * Index of the question shown, kept static so it survives the restart of the activity between
	 * questions.
	 */
	public static int mIndex = 0;
	public static int nQuestionList;
	public static String strUserInput = "";
	/**
	 * Number of cells confirmed so far in the open input dialog; it equals nArrAnswer once the
	 * answer is complete.
	 */
	public static int nCurBraille = 0;
	public static int nArrAnswer = 0;
	public static boolean bJudge = true;
	public static String sRecord = "";
	/**
	 * Latest instance, set in onCreate; the static navigation methods and mHandle start, finish
	 * and show dialogs through it.
	 */
	public static Activity activity;
	public static final String PREFER_NAME = "com.iflytek.setting";
	private TextView tx_sQuestionText = null;
	private xmlPerse  m_xmlPerse;
	public List<Map<String, Object>>list=null;
	public int mScore = 0;
	private static int id = 100;
	Button btnInput = null;
	Button btnClear = null;
	Button btn_next = null;
	TextView tv_question = null;
	TextView tv_answer = null;
	private String mEngineType = "cloud";
	private  SharedPreferences mSharedPreferences;
	private int mPercentForBuffering = 0;
	private int mPercentForPlaying = 0;
	private String voicer="xiaoyan";
	Button btn_return=null;
	Button btn_nextQuestion=null;
	Button btn_preQuestion=null; 
	/**
	 * Timer and task that clear mbIsVrbrate after a vibration; both are rebuilt for each
	 * vibration.
	 */
	private Timer mTimer ;
	private Task   mTask ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.braille_full_excise);	
		activity=this;
		Intent intent=getIntent();
		String title =intent.getStringExtra("name");
		if(title==null){
			sTitle="";
		}else{
			sTitle=title;
		}
		setTitle(sTitle);
		String titleUrl=intent.getStringExtra("url");
		if(titleUrl==null){
			sTitleUrl = dirPath;
		}else{
			sTitleUrl=titleUrl;
		}
		// The exercise path is saved through saveUserData before any question is loaded, on the -1
		// exit path as well.
		saveUserData.savePreference(activity, sTitleUrl, sTitleUrl, true);
		// Without an index extra, mIndex keeps whatever value the static field already holds.
		String mIndexs=intent.getStringExtra("index");
		if(mIndexs!=null)
		{	
			mIndex=Integer.parseInt(mIndexs);
			// An index of -1 ends the drill: only the exit dialog is shown and the layout is never
			// set up.
			if(mIndex==-1){
				mIndex=0;
				Jump_exitDialog();
				return;
			}
		}
		mSharedPreferences = getSharedPreferences(PREFER_NAME, Activity.MODE_PRIVATE);
		// m_xmlPerse has to exist before InitLayout, since getBookContent returns null without it.
		m_xmlPerse=new xmlPerse();	
		m_xmlPerse.setActivity(this);
		InitLayout();
	}
	/**
	 * OK finishes this activity.
	 */
	private void Jump_exitDialog() {
		// Not cancelable, so OK is the only way out of the dialog.
		new AlertDialog.Builder(activity)
		.setTitle("退出")  
		.setMessage("答题结束")
		.setCancelable(false)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {	
				finish();
			}

		}).show();
	}
	/**
	 * Static so pre_question can call it; the empty OK handler leaves the user on the first
	 * question while the dialog closes.
	 */
	private static void Jump_tipsDialog() {
		new AlertDialog.Builder(activity)
		.setTitle("提示")  
		.setMessage("已经是第一题")
		.setCancelable(false)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {	

			}

		}).show();
	}
	/**
	 * Loads the question at mIndex and binds the views and buttons. If the file cannot be read it
	 * returns before any listener is set, so the buttons do nothing; if mIndex is past the end it
	 * shows the exit dialog and resets mIndex to 0.
	 */
	private void InitLayout()
	{	
		mbIsVrbrate = false;
		this.list=getBookContent(sTitleUrl);
		if (list == null) {
			return;
		}
		if (mIndex >= list.size()) {
			Jump_exitDialog();
			mIndex = 0;
			return;
		}
		nQuestionList = list.size();
		nCurBraille = 0;	
		final Map<String, Object> map=list.get(mIndex);
		tx_sQuestionText = (TextView)findViewById(R.id.question);
		String sQuestionText=map.get("question").toString();
		String sStyleText = map.get("style").toString();
		sAnswerText=map.get("answer").toString();
		// The record entry is optional; when it is absent, sRecord keeps the value from the
		// previous question.
		if(map.get("record")!=null){
			sRecord=map.get("record").toString();
		}
		// An answer of three cells gives nArrAnswer = 3, so the dialog asks for three cells before
		// checking.
		arrAnswer = MainActivity.m_usbComm.formatTechsBrailleEx(sAnswerText);
		nArrAnswer = arrAnswer.length;
		
		btnInput = (Button)findViewById(R.id.braille_input);
		tv_question = (TextView)findViewById(R.id.question);
		tv_answer = (TextView)findViewById(R.id.braille_edit);
		btn_next = (Button)findViewById(R.id.btn_next);
		btn_return=(Button)findViewById(R.id.btn_return);
		btn_nextQuestion=(Button)findViewById(R.id.btn_nextQuestion);
		btn_preQuestion=(Button)findViewById(R.id.btn_preQuestion);
		tv_question.setText(sQuestionText);
		// The answer field is display-only and is filled by the input dialog.
		tv_answer.setEnabled(false);
		btnInput.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {		
				Braille_Input();
			}
		});
		
		// Submits what is on screen: the answer is checked only when all cells have been entered,
		// and any shortfall counts as wrong. A correct answer moves on directly without the
		// right-answer dialog; errors send a message with no text, so the handler speaks
		// sAnswerText.
		btn_return.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {		
				if (nCurBraille == nArrAnswer) {
					String sUserAnswer = tv_answer.getText().toString();
					if (MainActivity.m_usbComm.formatTechBrialle(sAnswerText).equals(sUserAnswer)) {
						next_question();				
					}
					else {
						Message msg = new Message();
						msg.what = MSG_ANSWER_ERROR;
						mHandle.sendMessage(msg);
					}
				}		
				else {
					Message msg = new Message();
					msg.what = MSG_ANSWER_ERROR;
					mHandle.sendMessage(msg);
				}
			}
		});
		// Skipping forward or back neither checks nor records the current answer.
		btn_nextQuestion.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {		
				next_question();		
			}
		});
		btn_preQuestion.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {		
				pre_question();		
			}
		});
	}
	 
	/**
	 * Opens the six-dot input dialog. Each OK press appends the current cell and, when the count
	 * reaches nArrAnswer, checks the whole answer; cancel closes the dialog without adding a cell.
	 */
	public void Braille_Input() 
	{
		nCurBraille = 0;
		// Each opening starts a new entry with no dots raised.
		strUserInput = "";
		bBrialleOne = bBrialleTwo = bBrialleThree = bBrialleFour = bBrialleFive = bBrialleSix = false;
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		View dlg_view = View.inflate(this, R.layout.brialle_input_dialog, null);
		final Button btn_Brialle_one  = (Button)dlg_view.findViewById(R.id.braille_one);
		final Button btn_Brialle_two = (Button)dlg_view.findViewById(R.id.braille_two);
		final Button btn_Brialle_three = (Button)dlg_view.findViewById(R.id.braille_three);
		final Button btn_Brialle_four = (Button)dlg_view.findViewById(R.id.braille_four);
		final Button btn_Brialle_five = (Button)dlg_view.findViewById(R.id.braille_five);
		final Button btn_Brialle_six = (Button)dlg_view.findViewById(R.id.braille_six);
		
		// Every dot starts described as white, matching the flags just cleared.
		btn_Brialle_one.setContentDescription(getString(R.string.braille_one)+getString(R.string.braille_white));
		btn_Brialle_two.setContentDescription(getString(R.string.braille_two)+getString(R.string.braille_white));
		btn_Brialle_three.setContentDescription(getString(R.string.braille_three)+getString(R.string.braille_white));
		btn_Brialle_four.setContentDescription(getString(R.string.braille_four)+getString(R.string.braille_white));
		btn_Brialle_five.setContentDescription(getString(R.string.braille_five)+getString(R.string.braille_white));
		btn_Brialle_six.setContentDescription(getString(R.string.braille_six)+getString(R.string.braille_white));
		
		final Button btn_ok = (Button)dlg_view.findViewById(R.id.btn_ok);
		final Button btn_cancel = (Button)dlg_view.findViewById(R.id.btn_cancel);
		// nCurBraille was just set to 0, so this picks the final label only when nArrAnswer is 0.
		if (nCurBraille < nArrAnswer) {
			btn_ok.setText("下一方");
		}
		else {
			btn_ok.setText("确定");
		}
		
		// Each dot button toggles its flag and reports the new state by speech, content
		// description and background, black for raised and white for flat; the other five follow
		// the same pattern.
		btn_Brialle_one.setOnClickListener(new View.OnClickListener(){		
			@Override
			public void onClick(View v) {
				bBrialleOne = !bBrialleOne;
				if (bBrialleOne) {
					MainActivity.tts.speak(getString(R.string.braille_one)+getString(R.string.braille_black));
					btn_Brialle_one.setContentDescription("1黑");
					btn_Brialle_one.setBackgroundResource(R.drawable.braille_black);
				}
				else {			
					MainActivity.tts.speak(getString(R.string.braille_one)+getString(R.string.braille_white));
					btn_Brialle_one.setContentDescription("1白");
					btn_Brialle_one.setBackgroundResource(R.drawable.braille_white);
				}
			}
		});	
		
		btn_Brialle_two.setOnClickListener(new View.OnClickListener(){		
			@Override
			public void onClick(View v) {
				bBrialleTwo = !bBrialleTwo;
				if (bBrialleTwo) {
					MainActivity.tts.speak(getString(R.string.braille_two)+getString(R.string.braille_black));
					btn_Brialle_two.setContentDescription("2黑");
					btn_Brialle_two.setBackgroundResource(R.drawable.braille_black);
				}
				else {
					MainActivity.tts.speak(getString(R.string.braille_two)+getString(R.string.braille_white));
					btn_Brialle_two.setContentDescription("2白");
					btn_Brialle_two.setBackgroundResource(R.drawable.braille_white);
				}
			}
		});
		
		btn_Brialle_three.setOnClickListener(new View.OnClickListener(){		
			@Override
			public void onClick(View v) {
				bBrialleThree = !bBrialleThree;
				if (bBrialleThree) {
					MainActivity.tts.speak(getString(R.string.braille_three)+getString(R.string.braille_black));					
					btn_Brialle_three.setContentDescription("3黑");
					btn_Brialle_three.setBackgroundResource(R.drawable.braille_black);
				}
				else {
					MainActivity.tts.speak(getString(R.string.braille_three)+getString(R.string.braille_white));
					
					btn_Brialle_three.setContentDescription("3白");
					btn_Brialle_three.setBackgroundResource(R.drawable.braille_white);
				}
			}
		});
		
		btn_Brialle_four.setOnClickListener(new View.OnClickListener(){		
			@Override
			public void onClick(View v) {
				bBrialleFour = !bBrialleFour;
				if (bBrialleFour) {
					MainActivity.tts.speak(getString(R.string.braille_four)+getString(R.string.braille_black));	
					btn_Brialle_four.setContentDescription("4黑");
					btn_Brialle_four.setBackgroundResource(R.drawable.braille_black);
				}
				else {
					MainActivity.tts.speak(getString(R.string.braille_four)+getString(R.string.braille_white));
					btn_Brialle_four.setContentDescription("4白");
					btn_Brialle_four.setBackgroundResource(R.drawable.braille_white);
				}
			}
		});
		
		btn_Brialle_five.setOnClickListener(new View.OnClickListener(){		
			@Override
			public void onClick(View v) {
				bBrialleFive = !bBrialleFive;
				if (bBrialleFive) {
					MainActivity.tts.speak(getString(R.string.braille_five)+getString(R.string.braille_black));
					btn_Brialle_five.setContentDescription("5黑");
					btn_Brialle_five.setBackgroundResource(R.drawable.braille_black);
				}
				else {
					MainActivity.tts.speak(getString(R.string.braille_five)+getString(R.string.braille_white));
					btn_Brialle_five.setContentDescription("5白");
					btn_Brialle_five.setBackgroundResource(R.drawable.braille_white);
					
				}
			}
		});
		
		btn_Brialle_six.setOnClickListener(new View.OnClickListener(){		
			@Override
			public void onClick(View v) {
				bBrialleSix = !bBrialleSix;
				if (bBrialleSix) {
					MainActivity.tts.speak(getString(R.string.braille_six)+getString(R.string.braille_black));
					btn_Brialle_six.setContentDescription("6黑");
					btn_Brialle_six.setBackgroundResource(R.drawable.braille_black);
					
				}
				else {
					MainActivity.tts.speak(getString(R.string.braille_six)+getString(R.string.braille_white));
					btn_Brialle_six.setContentDescription("6白");
					btn_Brialle_six.setBackgroundResource(R.drawable.braille_white);
					
				}
			}
		});
		
		btn_ok.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){	
				
				// The counter rises before the checks, so for nArrAnswer = 3 the label turns final
				// after the second press and the third press triggers the comparison.
				nCurBraille = nCurBraille + 1;
				if (nCurBraille + 1 == nArrAnswer) {
					btn_ok.setText("确定");				
				}
				// Dots 1 and 3 raised give "[13]"; no dots give "[]".
				String sBraille = "["+getCurBraille()+"]";
				
				// Send the entered cell to the braille device
				String sBrailleByte = MainActivity.m_usbComm.formatTechBrialleEx(sBraille);
				MainActivity.m_usbComm.device_sendData(sBrailleByte);
				// Display form of the same cell, appended to the running text and shown in the
				// answer field.
				String spBraille = MainActivity.m_usbComm.formatTechBrialle(sBraille);
				// strUserInput is cleared each time the input dialog opens.
				strUserInput = strUserInput + spBraille;
				tv_answer.setText(strUserInput);
				// All cells entered: compare the input with the expected answer
				if (nCurBraille == nArrAnswer) {
					String sUserAnswer = "";
					
									
					// Each expected cell is converted back with transDataToBrialle and wrapped in
					// brackets, then the joined string is compared with the text on screen.
					for (int i=0;i<arrAnswer.length;i++) {
						sBraille = "["+MainActivity.m_usbComm.transDataToBrialle(arrAnswer[i])+"]";
						sUserAnswer = sUserAnswer + sBraille;			
					}
					
					String sResult = tv_answer.getText().toString();
					if (sUserAnswer.equals(sResult)) {
						Message msg = new Message();
						msg.what = MSG_ANSWER_RIGHT;
						mHandle.sendMessage(msg);
					}
					else {					
						// The error message carries the expected answer already in spoken form,
						// with 点 after each comma-separated cell, so the handler shows it as is.
						String sBinAnswer = MainActivity.m_usbComm.transCharToBin(sUserAnswer);
						String sCurUserAnswer = linkLinesActivity.formatBrailleVoice(sBinAnswer);
						sCurUserAnswer = sCurUserAnswer.replaceAll(",", "点,");
						Message msg = new Message();
						msg.what = MSG_ANSWER_ERROR;
						msg.obj = sCurUserAnswer;
						mHandle.sendMessage(msg);
					}
					
				}
				else {
					// Not finished yet: clear the dots and the buttons so the next cell starts
					// flat.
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
				
			}
		});
		
		// Plays the current cell as vibration so it can be checked by touch before confirming.
		Button btn_vibrate = (Button)dlg_view.findViewById(R.id.btn_vibrate);
		btn_vibrate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mbIsVrbrate) {
					return;
				}
				// The dots are read on the UI thread at tap time; toggles made later do not change
				// a pattern already started.
				String sBraille = getCurBraille();
				// The pattern plays on its own thread, so the screen stays responsive.
				new Thread(new Runnable() {
					@Override
					public void run() {
						vibrate_speak(sBraille);
						// Any pending reset from an earlier pattern is cancelled before a new one
						// is scheduled.
						if (mTimer != null) {
							mTimer.cancel();
							mTimer = null;
						}
						if (mTask != null) {
							mTask = null;
						}
						// Allow vibrating again after a short delay
						mTimer = new Timer();
						mTask = new Task();
						mTimer.schedule(mTask, 500);
					}
				}).start();
			}
		});
		
		// Cancel clears the dots but leaves nCurBraille and the answer field as they are;
		// reopening the dialog restarts the count at zero.
		btn_cancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){	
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
		dlg.setView(dlg_view);
		dlg.show();
	}
	
	/**
	 * Plays one cell as six pulses in dot order and blocks its thread for the whole pattern, which
	 * is why it runs off the UI thread. For "125", dots 1, 2 and 5 take 600 ms slots and 3, 4 and
	 * 6 take 399 ms, about 3 seconds in total.
	 */
	public void vibrate_speak(String sCurBraille)
	{
		// Set here on the worker thread; Task clears it 500 ms after the pattern ends.
		mbIsVrbrate = true;
		int arrTmp[] = new int[6];
		for (int i = 0; i < 6; i++) {
			// A dot counts as raised when its digit appears anywhere in the string, so digit order
			// does not matter.
			if (sCurBraille.indexOf(String.valueOf(i+1)) >= 0) {
				arrTmp[i] = 1;
			}
			else {
				arrTmp[i] = 0;	
			}
		}
	
		// Long pulse for a raised dot, short pulse for a flat one
		for (int i = 0; i < 6; i++) {
			if (arrTmp[i] == 1) {			
				VibrateUtil.Vibrate(ReviewFullInputActivity.this, 300);
				try{  			
					// Each slot lasts longer than its pulse, leaving a gap between pulses.
					Thread.sleep(600);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			}
			else {
				VibrateUtil.Vibrate(ReviewFullInputActivity.this, 100);
				try{  			
					Thread.sleep(399);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			}
			
		}
	
	}
	
	/**
	 * Runs on the Timer thread and only re-enables the vibrate button.
	 */
	class Task extends TimerTask{

		@Override
		public void run() {
		
			mbIsVrbrate = false;
		}
		
	}
	
	/**
	 * Joins the raised dots in ascending order, e.g. dots 1, 3 and 6 give "136"; with no dots
	 * raised it returns an empty string.
	 */
	public static String getCurBraille() {
		String sRet = "";
		if (bBrialleOne) {
			sRet += "1";
		}
		if (bBrialleTwo) {
			sRet += "2";
		}
		if (bBrialleThree) {
			sRet += "3";
		}
		if (bBrialleFour) {
			sRet += "4";
		}
		if (bBrialleFive) {
			sRet += "5";
		}
		if (bBrialleSix) {
			sRet += "6";
		}
		return sRet;
	}
	
	/**
	 * Writes through the static activity field, so it needs an instance to have been created.
	 */
	public static void save_answer_status(String titleUrl,String record,boolean status)    {
		saveUserData.savePreference(activity,titleUrl,record,status);
	}
	
	/**
	 * This restarts this screen with the next index. On the last question
	 * it just finishes, without any dialog.
	 */
	public static void next_question()
	{
		// Title, path and record travel as extras so the new instance loads the same file.
		Intent intent=new Intent(activity,ReviewFullInputActivity.class);
		intent.putExtra("name", sTitle);
		intent.putExtra("url", sTitleUrl);
		intent.putExtra("record", sRecord);
		if (mIndex + 1 < nQuestionList) {
			// mIndex is advanced before the start; the new instance also reads it back from the
			// index extra.
			mIndex = mIndex + 1;				
			String index=String.valueOf(mIndex);
			intent.putExtra("index", index);
			activity.startActivity(intent);
			activity.finish();
		} else {
			activity.finish();
		}
	}
	/**
	 * Mirror of next_question going back one question; at the first question it stays put and
	 * shows a notice instead of restarting.
	 */
	public static void pre_question()
	{
		Intent intent=new Intent(activity,ReviewFullInputActivity.class);
		intent.putExtra("name", sTitle);
		intent.putExtra("url", sTitleUrl);
		intent.putExtra("record", sRecord);
		if (mIndex -1 >=0) {
			mIndex = mIndex - 1;				
			String index=String.valueOf(mIndex);
			intent.putExtra("index", index);
			activity.startActivity(intent);
			activity.finish();
			
		} else {
			mIndex = 0;
			Jump_tipsDialog();
		}
	}
		
	/**
	 * The handler is built once when the class loads. Its dialogs use activity,
	 * so that field must be set before any message is sent.
	 */
	public static Handler mHandle = new Handler() {
		 // Both dialogs are non-cancelable, so every checked answer ends by moving on through
		 // next_question.
		 public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			 switch (msg.what) {
			 case MSG_ANSWER_ERROR:
				 // msg.obj is null when the message comes from the btn_return paths; the answer is
				 // then spoken from sAnswerText, "[12][3]" as "一二点,三点,".
				 String sVoice = msg.obj != null ? (String)msg.obj : linkLinesActivity.formatBrailleVoice(sAnswerText.replace("[", "").replace("]", "点,"));
				 new AlertDialog.Builder(activity)
					.setTitle("提示")
					.setMessage("答题错误,正确答案是:" + sVoice)
					.setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Only a wrong answer saves a status, under the file path and this
							// question's record; a right answer moves on without saving.
							save_answer_status(sTitleUrl,sRecord,true);
							next_question();
						}
					})
					.show();
				 
				 break;
				 
			 case MSG_ANSWER_RIGHT:
				 new AlertDialog.Builder(activity)
					.setTitle("提示")
					.setMessage("答题正确，进入下一题")
					.setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							next_question();
						}
					})
					.show();
				break;
				 
				 
			 }
		 }
	};

	/**
	 * Returns null when no parser is set or when reading or parsing the file throws; the exception
	 * is only printed, and InitLayout then stops before showing a question.
	 */
	public List<Map<String, Object>> getBookContent(String path){
		List<Map<String, Object>> temp = null;
		try {
			if(m_xmlPerse!=null){
			temp = m_xmlPerse.getFullTextList(path);	
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return temp;
	}
}
