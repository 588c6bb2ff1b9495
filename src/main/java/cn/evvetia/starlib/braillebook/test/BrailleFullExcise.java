/*
 * Runs a braille answering exercise: it loads a list of question maps for a url taken from the
 * launching Intent, shows the question at the current index, and lets the user enter the answer
 * cell by cell in a dialog of six dot buttons. When the last cell is confirmed, the entry is
 * compared with the expected cells and a message goes to the static handler, whose dialog then
 * calls next_question. Moving between questions starts a fresh instance of this activity with an
 * "index" extra and finishes the current one. Static fields carry the current activity, index,
 * title, url, record, answer cells and dot flags across instances and into the static helpers.
 * onCreate must set activity and sTitleUrl and create the parser before InitLayout, and InitLayout
 * must fill arrAnswer and nArrAnswer before Braille_Input runs.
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

public class BrailleFullExcise extends Activity
{
    /**
     * Dots 1 to 6 of the cell being entered. They are static so the static getCurBraille can read
     * them, and every dot button listener toggles one of them.
     */
    public static boolean bBrialleOne = false;
    public static boolean bBrialleTwo = false;
    public static boolean bBrialleThree = false;
    public static boolean bBrialleFour = false;
    public static boolean bBrialleFive = false;
    public static boolean bBrialleSix = false;
    public static boolean bJudge = true;
    /**
     * Holds the text of every confirmed cell of the current entry, joined together. It is mirrored
     * into tv_answer and compared there once all cells are in.
     */
    public static String strUserInput = "";
    
	/**
	 * Raw answer of the current question. It is split into arrAnswer, and the length of arrAnswer
	 * is how many cells the user must confirm.
	 */
	public static String sAnswerText;
	/**
	 * Title and url are kept static so next_question and pre_question can copy them into the
	 * Intent for the next instance.
	 */
	private static String sTitle;
	private static String sTitleUrl;
	/**
	 * Taken from the question's optional "record" key. If a question has no record, the value left
	 * by the previous question is kept, and it is passed to save_answer_status after a wrong
	 * answer.
	 */
	public static String sRecord = "";
	public static String [] arrAnswer;//设置盲文的个数
	public static int nArrAnswer = 0;//设置个数
	public static int nQuestionList = 0;//设置所有问题的个数
	/**
	 * Counts cells confirmed in the open dialog. When it reaches nArrAnswer, the answer check
	 * runs.
	 */
	public static int nCurBraille = 0;//设置输入的盲文数
	private static int id = 100;
	/**
	 * Fallback exercise url, used when the Intent has no "url" extra.
	 */
	private static final String dirPath = "Exercise/ArticleExercise/fulltext_excise.xml";
	
	/**
	 * Points to the newest instance. The static handler and the navigation helpers use it for
	 * dialogs and for starting or finishing activities.
	 */
	public static Activity activity;
	private static final int MSG_ANSWER_ERROR = 0;
	private static final int MSG_ANSWER_RIGHT = 1;
	public static final String PREFER_NAME = "com.iflytek.setting";
	/**
	 * Zero-based position in the question list. Because it is static, it survives between
	 * instances. An "index" extra of -1 marks the end of the exercise.
	 */
	public static int mIndex = 0; 
	private  TextView tx_sQuestionText = null;
	public List<Map<String, Object>> list= null;
	public int mScore = 0; //标识问题完成的个数或分数
	private SharedPreferences mSharedPreferences;
	Button btnInput =null;
	Button btnClear = null;
	Button btn_next = null;
	TextView tv_question = null;
	TextView tv_answer = null;
	private String mEngineType = "cloud";
	
	private int mPercentForBuffering = 0;
	private int mPercentForPlaying = 0;
    private String voicer ="xiaoyan";
    
    /**
     * True while a vibration pattern is playing and until the Task scheduled after it runs.
     */
    public static boolean mbIsVrbrate = false;
    Button btn_return = null;
    Button btn_nextQuestion = null;
    Button btn_preQuestion = null;
    private xmlPerse m_xmlPerse;
    /**
     * Each playback replaces this timer and task, so only the most recently scheduled Task clears
     * the flag.
     */
    private Timer mTimer = null;
    private Task mTask = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.braille_full_excise);
		activity = this;
		String str;
		Intent intent = getIntent();

		// A missing "name" extra gives an empty title.
		str = intent.getStringExtra("name");
		if (str==null) sTitle = "";
		else sTitle = str;
		setTitle(sTitle);
		
		str = intent.getStringExtra("url");
		if (str == null) sTitleUrl = dirPath;
		else sTitleUrl = str;  
		// Passes the url as both the second and third argument, with true, before any question is
		// loaded.
		saveUserData.savePreference(BrailleFullExcise.activity, sTitleUrl, sTitleUrl,true);
		str = intent.getStringExtra("index");
		
		// With no "index" extra, mIndex keeps whatever static value the previous instance left.
		if(str != null)
		{
			mIndex = Integer.parseInt(str);
			// Index -1 resets the position to 0 and shows the exit dialog, returning before the
			// parser or the layout is set up.
			if (mIndex == -1)
			{
				mIndex = 0;
				Jump_exitDialog();				
				return;
			}
		}
		
		mSharedPreferences = getSharedPreferences(PREFER_NAME,Activity.MODE_PRIVATE);
		// The parser must exist before InitLayout, because getBookContent returns null when
		// m_xmlPerse is null.
		m_xmlPerse = new xmlPerse(); 
		m_xmlPerse.setActivity(this);
	    InitLayout();

	}
	
	/**
	 * The dialog cannot be cancelled, so its button is the only way out, and pressing it finishes
	 * the activity.
	 */
	private void Jump_exitDialog()
	{
		new AlertDialog.Builder(activity).setTitle("退出").setMessage("答题结束")
				.setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
				     	finish();				
					}
				}).show();
	}
	
	/**
	 * Shown by pre_question on the first question. Its button only closes the dialog.
	 */
	private static void Jump_tipsDialog()
	{
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("已经是第一题")
				.setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{				
					}
				}).show();
	}
	
    private void InitLayout()
    {
    	mbIsVrbrate = false;
    	list = getBookContent(sTitleUrl);
    	// A null list, from a parse error or a missing parser, leaves the screen without any
    	// button listeners.
    	if (list == null) return;
    	// An index past the end ends the exercise. For example, with 5 questions and mIndex 5, the
    	// exit dialog appears and mIndex goes back to 0.
    	if (mIndex >= list.size())
    	{
    		Jump_exitDialog();
    		mIndex = 0;
    		return;
    	}

    	//获取问题个数
    	nQuestionList = list.size();
    	nCurBraille = 0;
    	Map<String, Object> map = list.get(mIndex);	
    	//获取问题
    	tx_sQuestionText = (TextView)findViewById(R.id.question);
    	// The question map must hold non-null "question", "style" and "answer" values, or toString
    	// throws.
    	String sText = map.get("question").toString();
    	String sStyle = map.get("style").toString();
    	sAnswerText = map.get("answer").toString();
    	if(map.get("record") != null)
    	{
    		sRecord = map.get("record").toString();
    	}
    	// The answer is split into one element per cell. The confirm handler wraps each element in
    	// brackets to rebuild the expected string.
    	arrAnswer = MainActivity.m_usbComm.formatTechsBrailleEx(sAnswerText);
		nArrAnswer = arrAnswer.length;//设置个数
    	btnInput = (Button)findViewById(R.id.braille_input);
    	 btn_next = (Button)findViewById(R.id.btn_next);
    	 btn_nextQuestion = (Button)findViewById(R.id.btn_nextQuestion);
    	 btn_preQuestion = (Button)findViewById(R.id.btn_preQuestion);
    	 tv_question = (TextView)findViewById(R.id.question);
    	 tv_answer = (TextView)findViewById(R.id.braille_edit);
    	 tv_question.setText(sText);
    	 // Disabled so that only the input dialog writes the user's answer.
    	 tv_answer.setEnabled(false);
    	 btnInput.setOnClickListener(new View.OnClickListener() 
    	 {
			@Override
			public void onClick(View v)
			{
				Braille_Input();
			}
		});
    	 
    	 btn_nextQuestion.setOnClickListener(new View.OnClickListener()
    	 {
			@Override
			public void onClick(View v)
			{
				next_question();
			}
		});
    	 
    	btn_preQuestion.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v) 
			{
				pre_question();
			}
		});
    }
    
    
    /**
     * Receives the result that the confirm listener posts after the last cell, and shows the
     * matching dialog on the static activity.
     */
    public static Handler mHandle = new Handler()
    {
 	    public void handleMessage(android.os.Message msg) 
 	    {
 	    	super.handleMessage(msg);
 	    	switch (msg.what)
 	    	{
 			   // msg.obj holds the spoken form of the expected answer. Pressing OK records status
 			   // for sTitleUrl and sRecord, then moves on.
 			   case MSG_ANSWER_ERROR:
 				   String str = (String)msg.obj;
 				   new AlertDialog.Builder(activity).setTitle("提示").setMessage("答题错误,正确答案是:"+str+"点")
 						.setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener()
 						{
 							@Override
 							public void onClick(DialogInterface dialog, int which)
 							{
 								save_answer_status(sTitleUrl, sRecord, true);
 								next_question();
 							}
 						}).show();
 			   break;
 			   
 			   // A right answer saves nothing and only moves to the next question.
 			   case MSG_ANSWER_RIGHT:
 				  new AlertDialog.Builder(activity).setTitle("提示").setMessage("答题正确，进入下一题")
					.setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
					     	next_question();				
						}
					}).show();
 			   break;
 			
 	    	}
 	    }
    };
    
    public void Braille_Input()
    {
    	// Restarts the count so every dialog entry begins at the first cell.
    	nCurBraille = 0;   	
    	// Each opening starts a new entry with no dots raised.
    	strUserInput = "";
    	bBrialleOne = bBrialleTwo = bBrialleThree = bBrialleFour = bBrialleFive = bBrialleSix = false;
    	final AlertDialog dialog = new AlertDialog.Builder(this).create();
    	 
		View view = View.inflate(this, R.layout.brialle_input_dialog, null);
		final  Button btn_Brialle_one = (Button)view.findViewById(R.id.braille_one);
		final  Button btn_Brialle_two = (Button)view.findViewById(R.id.braille_two);
		final  Button btn_Brialle_three = (Button)view.findViewById(R.id.braille_three);
		final  Button btn_Brialle_four = (Button)view.findViewById(R.id.braille_four);
		final  Button btn_Brialle_five = (Button)view.findViewById(R.id.braille_five);
		final  Button btn_Brialle_six = (Button)view.findViewById(R.id.braille_six);
		
		// Every dot starts described as white, matching the cleared flags.
		btn_Brialle_one.setContentDescription(getString(R.string.braille_one)+getString(R.string.braille_white));
		btn_Brialle_two.setContentDescription(getString(R.string.braille_two)+getString(R.string.braille_white));
		btn_Brialle_three.setContentDescription(getString(R.string.braille_three)+getString(R.string.braille_white));
		btn_Brialle_four.setContentDescription(getString(R.string.braille_four)+getString(R.string.braille_white));
		btn_Brialle_five.setContentDescription(getString(R.string.braille_five)+getString(R.string.braille_white));
		btn_Brialle_six.setContentDescription(getString(R.string.braille_six)+getString(R.string.braille_white));
		
		final Button btn_ok = (Button)view.findViewById(R.id.btn_ok);
		Button btnCancel = (Button)view.findViewById(R.id.btn_cancel);
    
		// nCurBraille is 0 at this point, so the label is "下一方" whenever the answer has at least
		// one cell.
		if(nCurBraille < nArrAnswer) btn_ok.setText("下一方");
		else btn_ok.setText("确定");
		// Each of the six dot listeners toggles its flag, speaks the dot with its new colour, and
		// updates the description and drawable to match.
		btn_Brialle_one.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				bBrialleOne = !bBrialleOne;
				
				if (bBrialleOne)
				{
					MainActivity.tts.speak(getString(R.string.braille_one)+getString(R.string.braille_black));
					btn_Brialle_one.setContentDescription("1黑");
					btn_Brialle_one.setBackgroundResource(R.drawable.braille_black);
				}
				else
				{
					MainActivity.tts.speak(getString(R.string.braille_one)+getString(R.string.braille_white));
					btn_Brialle_one.setContentDescription("1白");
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
				if(bBrialleTwo)
				{
					MainActivity.tts.speak(getString(R.string.braille_two)+getString(R.string.braille_black));
					btn_Brialle_two.setContentDescription("2黑");
					btn_Brialle_two.setBackgroundResource(R.drawable.braille_black);
				}
				else
				{
					MainActivity.tts.speak(getString(R.string.braille_two)+getString(R.string.braille_white));
					btn_Brialle_two.setContentDescription("2白");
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
				if(bBrialleThree)
				{
					MainActivity.tts.speak(getString(R.string.braille_three)+getString(R.string.braille_black));
					btn_Brialle_three.setContentDescription("3黑");
					btn_Brialle_three.setBackgroundResource(R.drawable.braille_black);
				}
				else
				{
					MainActivity.tts.speak(getString(R.string.braille_three)+getString(R.string.braille_white));
					btn_Brialle_three.setContentDescription("3白");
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
				if(bBrialleFour)
				{
					MainActivity.tts.speak(getString(R.string.braille_four)+getString(R.string.braille_black));
					btn_Brialle_four.setContentDescription("4黑");
					btn_Brialle_four.setBackgroundResource(R.drawable.braille_black);
				}
				else
				{
					MainActivity.tts.speak(getString(R.string.braille_four)+getString(R.string.braille_white));
					btn_Brialle_four.setContentDescription("4白");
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
				if(bBrialleFive)
				{
					MainActivity.tts.speak(getString(R.string.braille_five)+getString(R.string.braille_black));
					btn_Brialle_five.setContentDescription("5黑");
					btn_Brialle_five.setBackgroundResource(R.drawable.braille_black);
				}
				else
				{
					MainActivity.tts.speak(getString(R.string.braille_five)+getString(R.string.braille_white));
					btn_Brialle_five.setContentDescription("5白");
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
				if(bBrialleSix)
				{
					MainActivity.tts.speak(getString(R.string.braille_six)+getString(R.string.braille_black));
					btn_Brialle_six.setContentDescription("6黑");
					btn_Brialle_six.setBackgroundResource(R.drawable.braille_black);
				}
				else
				{
					MainActivity.tts.speak(getString(R.string.braille_six)+getString(R.string.braille_white));
					btn_Brialle_six.setContentDescription("6白");
					btn_Brialle_six.setBackgroundResource(R.drawable.braille_white);
				}
			}
		});	
		
		btn_ok.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// The count is raised before any check. With 3 cells, the second press gives 2+1
				// == 3 and the label becomes "确定", and the third press reaches 3 and runs the
				// check.
				nCurBraille++;
				if(nCurBraille+1 == nArrAnswer) btn_ok.setText("确定");
				// The cell goes in brackets, so dots 1 and 4 give "[14]". That text is sent to the
				// device and also appended to the visible entry.
				String str = "[";
				str += getCurBraille();//将盲文转换成字符串
				str += "]";
				MainActivity.m_usbComm.device_sendData(MainActivity.m_usbComm.formatTechBrialleEx(str));//发送到盲文界面
				
				strUserInput += MainActivity.m_usbComm.formatTechBrialle(str);
				tv_answer.setText(strUserInput);
				// After the last cell, the expected string is built as bracketed, converted cells
				// and compared with the text in tv_answer.
				if(nCurBraille == nArrAnswer)
				{
					String s = "";
					for(int i = 0; i < arrAnswer.length; i++)
					{
						s += "[";
						s += MainActivity.m_usbComm.transDataToBrialle(arrAnswer[i]);
						s += "]";
					}
					if(s.equals(tv_answer.getText().toString()))
					{
						Message msg = new Message();
						msg.what = MSG_ANSWER_RIGHT;
						mHandle.sendMessage(msg);
					}
					else
					{
						// On a mismatch, the expected string is turned into voice text and each
						// comma becomes "点,". The handler adds the final "点" after the last cell.
						s = MainActivity.m_usbComm.transCharToBin(s);
						s = linkLinesActivity.formatBrailleVoice(s);
						s = s.replaceAll(",", "点,");
						Message msg = new Message();
						msg.what = MSG_ANSWER_ERROR;
						msg.obj = s;
						mHandle.sendMessage(msg);
					}
				}
				else
				{
					// More cells remain, so the flags, drawables and descriptions are cleared for
					// the next cell while the dialog stays open.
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
		
		// This local button shadows the field of the same name and plays the current cell as
		// vibration.
		Button btn_return = (Button) view.findViewById(R.id.btn_vibrate);
	    btn_return.setOnClickListener(new View.OnClickListener()
	    {			
			public void onClick(View v)
			{				
				// This is set while vibrate_speak plays and stays set until Task runs 500 ms after
				// it returns. vibrate_speak sleeps on its own thread, so taps during
				// playback arrive while the flag is still set and are dropped.
				if (mbIsVrbrate)  return;
				
				// The dots are read on the UI thread before the thread starts, so toggles made
				// during playback do not change the pattern.
				String s = getCurBraille();
				// The pattern plays on its own thread, so the screen stays responsive.
				new Thread(new Runnable() {
					@Override
					public void run() {
						vibrate_speak(s);
				
						// Cancelling the old timer drops any pending Task, so an earlier run
						// cannot clear the flag early. The new Task clears it 500 ms after
						// playback.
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
					    mTimer.schedule(mTask, 500);
					}
				}).start();
			}
	    });	
	    
		// Clears the dots and closes the dialog. strUserInput and nCurBraille are reset the next
		// time the dialog opens.
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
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
											
				dialog.dismiss();
			}
		});		
		
		dialog.setView(view);
		dialog.show();
    }
    
    /**
     * Runs on the Timer's thread and only ends the busy state of the vibrate button.
     */
    class Task extends TimerTask
	{
		@Override
		public void run()
		{
			mbIsVrbrate = false;
		}
	}    
    
    /**
     * Marks digits 1 to 6 found in str and vibrates each position in order: 300 ms then a 600 ms
     * sleep for a raised dot, 100 ms then a 399 ms sleep for a flat one. "135" gives [1,0,1,0,1,0]
     * and sleeps 3×600 + 3×399 = 2997 ms. The sleeps block the calling thread.
     */
    public void vibrate_speak(String str)
    {
    	mbIsVrbrate = true;
    	
    	int [] data = new int[6];
    	for (int i = 0; i < 6; ++i)
    	{
    		if (str.indexOf(String.valueOf(i+1)) >= 0) data[i] = 1;
    		else data[i] = 0;
    	}
    	
    	for (int i = 0; i < 6; ++i)
    	{
    		if (data[i] == 1)
    		{
    			VibrateUtil.Vibrate(this, 300);
    			
    			try
				{
    				Thread.sleep(600);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}  			
    		}
    		else
    		{
    			VibrateUtil.Vibrate(this, 100);
    			
    			try
				{
    				Thread.sleep(399);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}  
    		}
    	}
    }

    /**
     * Builds the digits in ascending dot order no matter the order of toggling, so pressing 4 then
     * 1 gives "14". With no dot raised, it returns an empty string.
     */
    public static String getCurBraille()//将盲文转换成字符串
    {
    	String strDotvalue = "";
    	if(bBrialleOne)
    	{
    		strDotvalue +="1";
    	}
    	if(bBrialleTwo)
    	{
    		strDotvalue +="2";
    	}
    	if(bBrialleThree)
    	{
    		strDotvalue +="3";
    	}
    	if(bBrialleFour)
    	{
    		strDotvalue +="4";
    	}
    	if(bBrialleFive)
    	{
    		strDotvalue +="5";
    	}
    	if(bBrialleSix)
    	{
    		strDotvalue +="6";
    	}
    	return strDotvalue;	
    }
    
    /**
     * Forwards to saveUserData using the static activity as context.
     */
    public static void save_answer_status(String url, String title, boolean b)
	{
    	saveUserData.savePreference(BrailleFullExcise.activity, url, title, b);
	}
    
    /**
     * Moves forward only while a later question exists. With 4 questions and mIndex 3, 3+1 < 4
     * fails, so the activity just finishes and mIndex stays 3.
     */
    public static void next_question()
    {
	    Intent i = new Intent(activity, BrailleFullExcise.class);
	    i.putExtra("name", sTitle);
	    i.putExtra("url", sTitleUrl);
	    i.putExtra("record", sRecord);
	    if (mIndex+1 < nQuestionList)
	    {
	    	i.putExtra("index", String.valueOf(++mIndex));
	    	activity.startActivity(i);
	    	activity.finish();
	    }
	    else
	    {
	    	activity.finish();
	    }
    }
    
    /**
     * On the first question, the index stays at 0 and the tips dialog appears instead of
     * navigating.
     */
    public static void pre_question()
    {
    	Intent i = new Intent(activity, BrailleFullExcise.class);
	    i.putExtra("name", sTitle);
	    i.putExtra("url", sTitleUrl);
	    i.putExtra("record", sRecord);
	    if (mIndex - 1 >= 0)
	    {
	    	i.putExtra("index", String.valueOf(--mIndex));
	    	activity.startActivity(i);
	    	activity.finish();
	    }
	    else
	    {
	    	mIndex = 0;
	    	Jump_tipsDialog();	
	    }
    }
    
    /**
     * Returns null when no parser exists or when reading or parsing throws. The exception is
     * printed, and callers must handle the null.
     */
    public List<Map<String, Object>> getBookContent(String url)
	{
		List<Map<String, Object>>res = null;
		try
		{
			if (m_xmlPerse != null)
			{
				res = m_xmlPerse.getFullTextList(url);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		return res;
	}
}
