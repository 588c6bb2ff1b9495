/*
 * Shows one poem either as a picture whose accessibility description is the Chinese poem, or as
 * braille text read a page and a seven-character window at a time. The braille text is loaded once
 * from XML and cut into pages by measuring which lines fit in tvBraille. Each page is pushed onto
 * mLastPageList so goPrePage can restore it. Moving the window through setHighLightArea highlights
 * it, converts it with m_usbComm and speaks it; tapping the text opens a dialog that shows the
 * dots one cell at a time, sends the phrase to the device and can play it as vibrations. All
 * touches go through one GestureDetector, and mHandler also takes messages from the shared speech
 * engine.
 */
package cn.evvetia.starlib.braillebook.poems;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetia.starlib.braillebook.R;
import cn.evvetia.starlib.braillebook.generalbrailleapp.MainActivity;
import cn.evvetia.starlib.braillebook.generalbrailleapp.xmlPerse;
import cn.evvetia.starlib.braillebook.input.VibrateUtil;
import cn.evvetia.starlib.braillebook.linkLines.linkLinesActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParserException;

public class poemsReadActivity extends Activity {
	public GestureDetector mGestureDetector;
	/**
	 * Asset paths handed to m_xmlPerse.getBookContent together with mBookName: this one yields the
	 * braille text, the next one the Chinese text used as the picture's spoken description.
	 */
	private static final String title_total = "poems/poem_braille.xml";
	private static final String chinese_poems= "poems/poem_chinese.xml";
	/**
	 * Width in characters of the highlighted window. goPreBraille and goNextBraille use the number
	 * 7 directly, so changing the width means changing them too.
	 */
	private static final int HIGH_LIGHT_OFFSET = 7;
	/**
	 * Message codes handled by mHandler: 1 shows the next page with the window reset, 203 moves
	 * the window one step forward.
	 */
	public static final int BRAILLE_EDIT_SHOW = 1;
	public static final int CMD_VOICE_FINISH = 203;
	
	private String[] list;  
	private ListView listView; 
	/**
	 * Static and filled only by the first onCreate that finds it null; the gesture callbacks read
	 * it on every down and tap.
	 */
	public static AccessibilityManager mAccessibilityManager;

	/**
	 * Indexed by the index extra of the launching Intent, so the order must match the caller's
	 * poem list; an index past the last entry throws in init.
	 */
	private int[] picList = { R.drawable.chilege, R.drawable.jingyesi,
			R.drawable.yesushansi, R.drawable.chishang,
			R.drawable.denghuanghelou, R.drawable.wanglushanpubu,
			R.drawable.wangdongting, R.drawable.furongloulisongxinjian,
			R.drawable.xiaochi, R.drawable.cunju};
	Button btn_chinese = null;
	Button btn_braille = null;
	Button preBraille = null;
	Button NextBraille = null;
	Button PrePage = null;
	Button NextPage = null;
	TextView tv_braille = null;
	ImageView imageView = null;
	TextView tvBraille = null;
	int mIndex= 0;
	String mBookName="";
	private xmlPerse m_xmlPerse = null;
	SpannableString    ssBraille  =null;
	private int nTotaBookBit = 0;		//阅读总字数
	/**
	 * Grows in goNextBraille by the window end when a page is finished, and shrinks in goPrePage;
	 * goNextBraille stops once it reaches nTotaBookBit.
	 */
	private int nTotalRead = 0;			//已读字数
	private int nPageLen  = 0;
	/**
	 * The window is the range from start up to but not including end, counted in sCurBraille, the
	 * current page's text, not in the whole book.
	 */
	int nHighLightStart = 0;
	int nHighLightEnd = HIGH_LIGHT_OFFSET;
	/**
	 * Offset in sBrailleContent where the page after the one shown begins; goNextPage reads and
	 * advances it, goPrePage restores it from the saved page.
	 */
	private int pageStartSymbol = 0;
	/**
	 * Result of converting the highlighted window; go_Braille_output splits it into cells.
	 */
	private String sCurBraillePoint ="";
	private String sBrailleContent ="";
	private String sCurBraille = "";
	public static String sBrailleOut = "";  			//盲文短语
	/**
	 * Static cells of the phrase open in the dialog, and the index of the cell on screen. A tap on
	 * the text nulls the array so Braille_Output copies the new phrase; the next button then reads
	 * from this copy.
	 */
	public static String[] sNextBraille;
	public static int  iCurBrialle = 0;
	public boolean bMoveMode = false;
	public RelativeLayout layout_view = null;
	
	/**
	 * Raised state of dots one to six in the open dialog, read by the dot buttons to choose a long
	 * or short pulse.
	 */
	public boolean bBrialleOne = false;
	public boolean bBrialleTwo = false;
	public boolean bBrialleThree = false;
	public boolean bBrialleFour = false;
	public boolean bBrialleFive = false;
	public boolean bBrialleSix = false;
	/**
	 * Digits of the raised dots of the cell in the dialog, replayed by the vibrate button.
	 */
	public String vrbrate_str = "";
	
	private Timer mTimer = null;
	private Task   mTask = null;
	/**
	 * Set while a vibration pattern plays and cleared by Task; while it is set, the dot buttons
	 * and the vibrate button do nothing. Being static, it is shared by every instance.
	 */
	public static boolean mbIsVrbrate = false;
	
	
	/**
	 * Every page shown so far in order, the current one last; goNextPage and goPrePage keep
	 * nCurPage equal to its size.
	 */
	private List<poemListStruct>  mLastPageList = null;
	private int  nCurPage = 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(mAccessibilityManager == null){
			mAccessibilityManager = (AccessibilityManager) getApplicationContext().getSystemService( Context.ACCESSIBILITY_SERVICE );	
		}
		// The layout must be set before init looks up its views.
		setContentView(R.layout.activity_poems_readet);
		init();
		// Each finished utterance moves the window on.
		MainActivity.tts.setmHandler(mHandler);
	}

	private void init() {

		mLastPageList = new ArrayList<poemListStruct>() ;
		
		if (m_xmlPerse == null) {
			m_xmlPerse = new xmlPerse();
			m_xmlPerse.setActivity(this);
		}
		imageView = (ImageView) findViewById(R.id.iv_bookContent);
		tvBraille = (TextView)findViewById(R.id.tv_bookContent);
		tv_braille = (TextView)findViewById(R.id.tv_braille);
		preBraille = (Button)findViewById(R.id.preBraille);
		NextBraille = (Button)findViewById(R.id.NextBraille);
		PrePage = (Button)findViewById(R.id.prePage);
		NextPage = (Button)findViewById(R.id.NextPage);
		layout_view = (RelativeLayout)findViewById(R.id.layout_view);
		Intent intent = getIntent();
		// The book name selects the entry in both XML files; the index picks the picture.
		mBookName = intent.getStringExtra("bookName");
		mIndex = intent.getIntExtra("index", 0);
		String str = null;
		try {
			str = m_xmlPerse.getBookContent(chinese_poems,
					mBookName);
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		// The XML holds line breaks as a backslash followed by n; they become real newlines here.
		String strAfterChange = str.replace("\\n", "\n");
		// The picture carries the Chinese text as its accessibility description, so a screen
		// reader reads the poem when the picture gets focus.
		imageView.setContentDescription(strAfterChange);
		btn_chinese = (Button)findViewById(R.id.btn_chinese);
		btn_chinese.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only visibility changes; braille state is kept, so showing the braille again
				// resumes on the same page and window.
				layout_view.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
			}
		});
		btn_braille = (Button)findViewById(R.id.btn_braille);
		btn_braille.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBrailleWindow();
			}
		});
		
		preBraille.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goPreBraille();
			}
		});
		NextBraille.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goNextBraille();
			}
		});
		
		PrePage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The window goes back to the first seven characters before the page changes, so
				// the new page opens at its start.
				nHighLightStart = 0;
				nHighLightEnd = nHighLightStart + HIGH_LIGHT_OFFSET;
				goPrePage();
			}
		});
		
		NextPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nHighLightStart = 0;
				nHighLightEnd = nHighLightStart + HIGH_LIGHT_OFFSET;
				goNextPage();
			}
		});
		
		imageView.setBackgroundResource(picList[mIndex]);
		
		mGestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
			float verticalMinDistance = 150; // 上下最小距离
			float minVelocity = 150; // 最小滑动速度
			boolean iScroll = true;
			int isScrollOrFling = 0;
			
			// scroll是指拖拽，fling是指快速滑动一下

			@Override
			public boolean onDown(MotionEvent e) {

				// With touch exploration on and a single finger, a tap does no hit test (see
				// onSingleTapUp). The buttons are then reached through their own click listeners,
				// such as accessibility click actions.
				if (mAccessibilityManager.isTouchExplorationEnabled() && e.getPointerCount()==1) {
					// 按下
					iScroll = true;
					bMoveMode = false;
				}

				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {}

			// 事件发生在ACTION_UP时候
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				bMoveMode = true;
				iScroll = false;
				// A fling needs more than 100 px of travel and more than 100 px/s along the same
				// axis: down turns to the next page, up to the previous one, left steps the window
				// back, right steps it forward. Vertical is tested first, so a diagonal fling of
				// 150 px down and 200 px left, both fast enough, turns the page.
				float touch = 100;
				// 向下滑动，下一页
				if (e2.getY() - e1.getY() > touch
						&& Math.abs(velocityY) > touch) {
					nHighLightStart = 0;
					nHighLightEnd = nHighLightStart + HIGH_LIGHT_OFFSET;
					goNextPage();
				} else if (e1.getY() - e2.getY() > touch
						&& Math.abs(velocityY) > touch) {
					nHighLightStart = 0;
					nHighLightEnd = nHighLightStart + HIGH_LIGHT_OFFSET;
					goPrePage();

				} else if (e1.getX() - e2.getX() > touch
						&& Math.abs(velocityX) > touch) {
					goPreBraille();

				} else if (e2.getX() - e1.getX() > touch
						&& Math.abs(velocityX) > touch) {
					goNextBraille();
				}
				bMoveMode = false;

				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {}

			// 手指滑动（或者拖动）时
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// The hit test runs when the finger lifts from a tap, so a swipe that starts on a
				// control does not also press it.
				if (!mAccessibilityManager.isTouchExplorationEnabled() || e.getPointerCount()!=1) {
					// 按坐标判断点击的控件
					float x = e.getRawX();
					float y = e.getRawY();
					// 中文按钮点击
					if (isControlRange(btn_chinese, x, y)) {
						layout_view.setVisibility(View.GONE);
						imageView.setVisibility(View.VISIBLE);
					} else
					// 盲文内容点击
					if (isControlRange(btn_braille, x, y)) {
						showBrailleWindow();
					} else if (isControlRange(preBraille, x, y)) {
						goPreBraille();
					} else if (isControlRange(NextBraille, x, y)) {
						goNextBraille();
					} else if (isControlRange(PrePage, x, y)) {
						nHighLightStart = 0;
						nHighLightEnd = nHighLightStart + HIGH_LIGHT_OFFSET;
						goPrePage();
					} else if (isControlRange(NextPage, x, y)) {
						nHighLightStart = 0;
						nHighLightEnd = nHighLightStart + HIGH_LIGHT_OFFSET;
						goNextPage();
					} else if (isTextViewControl(tvBraille, x, y)) {
						sNextBraille = null;
						go_Braille_output();
					}
				}
				return false;
			}
		});

	}
	
	/**
	 * On first use only, loads the braille text, shows it whole so the view can measure lines, and
	 * asks for the first page. Later calls only swap visibility, keeping page and window.
	 */
	private void showBrailleWindow() {
		imageView.setVisibility(View.GONE);
		layout_view.setVisibility(View.VISIBLE);
		if( sBrailleContent.length() <= 0 )
		{
			String str = null;
			try {
				str = m_xmlPerse.getBookContent(title_total, mBookName);
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			}
			String strAfterChange = str.replace("\\n", "\n");
			sBrailleContent = strAfterChange;
			nTotaBookBit = sBrailleContent.length();
			tvBraille.setText(strAfterChange);
			// Size in sp; it decides how many lines fit and so how long each page is.
			tvBraille.setTextSize(25);
			showBrialleWord( sBrailleContent );
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches never reach the child views because super.dispatchTouchEvent is not called.
		// Everything goes to mGestureDetector, so onSingleTapUp has to hit-test the buttons itself.
		return mGestureDetector.onTouchEvent(ev);
	}

	/**
	 * 判断触摸点是否在此View内
	 */
	private boolean isControlRange(Button view, float x, float y) {
		// The rectangle comes from the view's window location and size. The comparisons are
		// strict, so a point exactly on an edge counts as outside.
		int[] l = { 0, 0 };
		view.getLocationInWindow(l);
		int left = l[0];
		int top = l[1];
		int right = left + view.getWidth();
		int bottom = top + view.getHeight();
		if (x > left && x < right && y > top && y < bottom) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断触摸点是否在此控件上
	 */
	private boolean isTextViewControl(TextView view, float x, float y) {
		// Same rectangle test as isControlRange, for the braille TextView.
		int[] l = { 0, 0 };
		view.getLocationInWindow(l);
		int left = l[0];
		int top = l[1];
		int right = left + view.getWidth();
		int bottom = top + view.getHeight();
		if (x > left && x < right && y > top && y < bottom) {
			return true;
		}
		return false;
	}
	
	/**
	 * 盲文详情
	 */
	private void go_Braille_output() {
		//盲文短语索引
		String sBrialle = sCurBraillePoint;
		//盲文短语数组
		String[] sCurBuffer = MainActivity.m_usbComm.getArrPointFromBraille( sBrialle );		
		// Starts at the first cell; sBrailleOut keeps the plain characters of the window, which
		// Braille_Output sends to the device.
		iCurBrialle = 0;
		sBrailleOut = sCurBraille.substring( nHighLightStart, nHighLightEnd );
		Braille_Output( sCurBuffer );
	}
	
	/**
	 * 盲文输出点击事件
	 */
	public void Braille_Output( final String[] sBuffer )
	{		
		// Builds one dialog per cell. The next button opens a fresh dialog for the following cell
		// before closing this one, so a phrase of three cells gives three dialogs in turn.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		View inflater = View.inflate(this, R.layout.brialle_input_dialog, null);
		
		Button btn_brialle_one = (Button)inflater.findViewById(R.id.braille_one);
		Button btn_brialle_two = (Button)inflater.findViewById(R.id.braille_two);
		Button btn_brialle_three = (Button)inflater.findViewById(R.id.braille_three);
		Button btn_brialle_four = (Button)inflater.findViewById(R.id.braille_four);
		Button btn_brialle_five = (Button)inflater.findViewById(R.id.braille_five);
		Button btn_brialle_six = (Button)inflater.findViewById(R.id.braille_six);
		
		// Every dot starts flat, white and described as white; the loop below raises only the dots
		// named in the cell.
		bBrialleOne = false;
		bBrialleTwo = false;
		bBrialleThree = false;
		bBrialleFour = false;
		bBrialleFive = false;
		bBrialleSix = false;
		
		btn_brialle_one.setContentDescription(getString(R.string.braille_one)+getString(R.string.braille_white));
		btn_brialle_two.setContentDescription(getString(R.string.braille_two)+getString(R.string.braille_white));
		btn_brialle_three.setContentDescription(getString(R.string.braille_three)+getString(R.string.braille_white));
		btn_brialle_four.setContentDescription(getString(R.string.braille_four)+getString(R.string.braille_white));
		btn_brialle_five.setContentDescription(getString(R.string.braille_five)+getString(R.string.braille_white));
		btn_brialle_six.setContentDescription(getString(R.string.braille_six)+getString(R.string.braille_white));
		
		
		// A null cell ends the phrase, and the dialog is closed without ever being shown.
		String sCur = sBuffer[iCurBrialle];			//当前盲文点阵
		if( sCur == null )
		{
			dlg.dismiss();
			return;
		}
		
		// Copied only when nothing is cached; the next button passes the cache itself back in, so
		// it is left unchanged.
		if( sNextBraille == null )		//缓存当前短语
		{
			sNextBraille = new String[sBuffer.length];
			for( int i = 0; i < sBuffer.length; i++ )
			{
				sNextBraille[i] = sBuffer[i];
			}
		}
		
		// Each byte is checked against the ASCII digits 1 to 6, and other bytes are skipped. For
		// the cell "145", dots one, four and five turn black and vibtate_brialle becomes "145".
		byte[] bStr = sCur.getBytes();		//点阵转为byte
		String  vibtate_brialle = "";		//用于语音输出
		//盲文点阵
		for( int i = 0; i < bStr.length; i++ )
		{
			switch( bStr[i] )
			{
				case 0x31:
					btn_brialle_one.setContentDescription(getString(R.string.braille_one)+getString(R.string.braille_black));
					btn_brialle_one.setBackgroundResource(R.drawable.braille_black);
					bBrialleOne = true;
					vibtate_brialle += "1";
					break;
				case 0x32:
					btn_brialle_two.setContentDescription(getString(R.string.braille_two)+getString(R.string.braille_black));
					btn_brialle_two.setBackgroundResource(R.drawable.braille_black);
					bBrialleTwo = true;
					vibtate_brialle += "2";
					break;
				case 0x33:
					btn_brialle_three.setContentDescription(getString(R.string.braille_three)+getString(R.string.braille_black));
					btn_brialle_three.setBackgroundResource(R.drawable.braille_black);
					bBrialleThree = true;
					vibtate_brialle += "3";
					break;
				case 0x34:
					btn_brialle_four.setContentDescription(getString(R.string.braille_four)+getString(R.string.braille_black));
					btn_brialle_four.setBackgroundResource(R.drawable.braille_black);
					bBrialleFour = true;
					vibtate_brialle += "4";
					break;
				case 0x35:
					btn_brialle_five.setContentDescription(getString(R.string.braille_five)+getString(R.string.braille_black));
					btn_brialle_five.setBackgroundResource(R.drawable.braille_black);
					bBrialleFive = true;
					vibtate_brialle += "5";
					break;
				case 0x36:
					btn_brialle_six.setContentDescription(getString(R.string.braille_six)+getString(R.string.braille_black));
					btn_brialle_six.setBackgroundResource(R.drawable.braille_black);
					bBrialleSix = true;
					vibtate_brialle += "6";
					break;
			}
		}
		// Speaks the raised dots, keeps them for the vibrate button and sends the window's
		// characters to the device; this repeats for every cell dialog of the phrase.
		MainActivity.tts.speak(linkLinesActivity.formatBrailleVoice(vibtate_brialle));
		vrbrate_str = vibtate_brialle;
		MainActivity.m_usbComm.device_sendData( sBrailleOut );
		btn_brialle_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				vribrate_oneTime( bBrialleOne );
			}
		});
		btn_brialle_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				vribrate_oneTime( bBrialleTwo );
			}
		});
		btn_brialle_three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				vribrate_oneTime( bBrialleThree );
			}
		});
		btn_brialle_four.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				vribrate_oneTime( bBrialleFour );
			}
		});
		btn_brialle_five.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				vribrate_oneTime( bBrialleFive );
			}
		});
		btn_brialle_six.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				vribrate_oneTime( bBrialleSix );
			}
		});
		//确定按钮
		Button btnOK = (Button )inflater.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});
		//震动按钮
		Button btn_vibrate = (Button )inflater.findViewById(R.id.btn_vibrate);
		btn_vibrate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if( mbIsVrbrate )
					return;
				// The pattern plays on its own thread, so the screen stays responsive.
				new Thread(new Runnable() {
					@Override
					public void run() {
						vibrate_speak( vrbrate_str );
						if( mTimer != null )
						{
							mTimer.cancel();
							mTimer = null;
						}
						if( mTask != null )
						{
							mTask = null;
						}
						mTimer = new Timer();
						mTask = new Task();
						// The reset runs 500 ms after vibrate_speak returns. vibrate_speak runs on the
						// pattern's thread and sleeps there.
						mTimer.schedule(mTask, 500 );
					}
				}).start();
			}
		});
		//取消按钮
		Button btn_cancel = (Button)inflater.findViewById(R.id.btn_cancel);
		// The cancel button works as next while cells remain and as exit on the last one.
		if( iCurBrialle < sBuffer.length - 1 )
		{
			btn_cancel.setText( "下一方" );
		}
		else
		{
			btn_cancel.setText( "退出" );
		}
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Advances the shared index and, when a cell remains, opens its dialog from the
				// cached copy before this one closes.
				iCurBrialle++;
				if( iCurBrialle < sNextBraille.length )
				{
					Braille_Output( sNextBraille );
				}
				
				dlg.dismiss();	
			}
		});
		
		dlg.setView(inflater);//以布局文件填充对话框
		dlg.show();
	}
	
	public void vibrate_speak(String sCur)
	{
		// Plays dots one to six in order: a 300 ms pulse then 600 ms sleep for a raised dot, 100
		// ms then 399 ms for a flat one. For "145" that is 3 × 600 + 3 × 399 = 2997 ms of
		// sleeping, so it has to run off the main thread.
		mbIsVrbrate = true;
		int bLen = 6;
		
		int bVibrate[] = new int[bLen];
		//转成点阵
		for( int i = 0; i < bLen; i++ )
		{
			// Dot i+1 counts as raised when its digit appears anywhere in sCur, so the order and
			// repeats in the string make no difference.
			String s = String.valueOf( i + 1 );
			if( sCur.indexOf( s ) >= 0 )
			{
				bVibrate[i] = 1;
			}
			else
			{
				bVibrate[i] = 0;
			}
		}
		
		//按点阵震动
		for( int i = 0; i < bLen; i++ )
		{
			if( bVibrate[i] == 1 )
			{
				VibrateUtil.Vibrate( this, 300);
				try {
					Thread.sleep(600);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			else
			{
				VibrateUtil.Vibrate(this,100);
				try {
					Thread.sleep(399);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	//盲文显示消息处理
	Handler mHandler = new Handler(){
		// The handler is created while the activity is constructed, on the main thread, so its
		// messages run there and may touch views.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch( msg.what )
			{
				case BRAILLE_EDIT_SHOW:
					nHighLightStart = 0;
					nHighLightEnd = nHighLightStart + HIGH_LIGHT_OFFSET;
					goNextPage();	
					break;
				case CMD_VOICE_FINISH:
					goNextBraille();
					break;
			}
			
		}
	};
	
	/**
	 * 盲文显示总内容
	 */
	private void showBrialleWord( String sContent )
	{
		sBrailleContent = sContent;
		ssBraille = new SpannableString( sBrailleContent );	
		// Posting runs goNextPage on a later loop turn. showBrailleWindow has made layout_view
		// visible first, so the layout pass that this asks for comes before it.
		Message msg = mHandler.obtainMessage();
		msg.what = BRAILLE_EDIT_SHOW;
		mHandler.sendMessage( msg );

	}
	
	/**
	 * 向下滑动，文字下移
	 */
	private void goNextPage() {
		// Stops with a notice once the saved start has reached the end of the book.
		int nBooklen = sBrailleContent.length();
		if( this.pageStartSymbol >= nBooklen )
		{
			
			Toast.makeText(this, "已经读完", Toast.LENGTH_LONG).show();
			return;
		}
		
		//开始和结束行
	    int bottom = tvBraille.getHeight() + tvBraille.getScrollY();  
	    // The visible lines run from the one at the scroll top to the one at the bottom edge.
	    // Their offsets come from the text the view holds now, which is the whole book on the
	    // first call and the current page after that.
	    int top = tvBraille.getScrollY(); 
	    Layout layout = tvBraille.getLayout();  
        int topOffset = layout.getLineForVertical(top);  
        int downOffset = layout.getLineForVertical(bottom);  
        
        //判断行
	    int texLen = tvBraille.getHeight(); 
	    int endPos = layout.getLineBottom(downOffset);  
        // A last line that reaches below the view is cut off and left for the next page; with a
        // height of 500 and that line ending at 520, the page ends one line earlier.
        if(texLen < endPos)   
        {  
            downOffset = downOffset -1;  
        }
	    
        //左右边界
        int start = this.pageStartSymbol + tvBraille.getLayout().getLineStart(topOffset);  
        int end = this.pageStartSymbol + tvBraille.getLayout().getLineEnd(downOffset);  
        
        //右边界处理
        if( end >= sBrailleContent.length() )
        {
        	// Line offsets are shifted by pageStartSymbol into sBrailleContent, and the end is
        	// clamped to the book length.
        	end = sBrailleContent.length();
        }
        
        int iLen = end-start;
        if( iLen <= 0 )
        {
        	// An empty or reversed span falls back to 250 as the end.
        	end = 250;
        }
        
		String sTxt = sBrailleContent.substring( start, end );

		sCurBraille = sTxt;		
		nPageLen = sCurBraille.length();
		
		// The next page starts right after this one: a 40-character first page moves it from 0 to
		// 40, and that value is saved with the page.
		this.pageStartSymbol += nPageLen;
		
		poemListStruct  info = new poemListStruct() ;
		info.start = start;
		info.end = end;
		info.currentVal = sCurBraille;
		info.pageStartSymbol = pageStartSymbol;
		this.mLastPageList.add( info );
		nCurPage ++;
		
		
		tvBraille.setText( sTxt );
		ssBraille = new SpannableString( sTxt );	
		
		// The window keeps whatever the caller set, 0 to 7 after every page button, fling or
		// handler message.
		setHighLightArea( nHighLightStart, nHighLightEnd );

	}
	
	private void goPrePage() {
		// The list holds the pages shown so far, the current one last at nCurPage-1.
		if( nCurPage <= 1 )
		{
			return;
		}
		nCurPage--;
		// Subtracts the length of the page about to be restored from the read count.
		nTotalRead -= this.mLastPageList.get( nCurPage - 1 ).currentVal.length();
		// The pages after the restored one are measured again by goNextPage.
		this.mLastPageList.subList( nCurPage, this.mLastPageList.size() ).clear();
		// With pages 1 to 3 shown, going back leaves two entries and pageStartSymbol at the start
		// of page 3, so the next goNextPage measures page 3 again.
		poemListStruct info = this.mLastPageList.get( nCurPage - 1 );	
		
		this.pageStartSymbol = info.pageStartSymbol;
		sCurBraille = info.currentVal;
		tvBraille.setText( sCurBraille );
		ssBraille = new SpannableString( sCurBraille );	
		setHighLightArea( nHighLightStart, nHighLightEnd );
	}

	/**
	 * Returns without change when the window ends past the page, as with a 7-wide window on a
	 * 5-character page. Otherwise paints the page white and the window blue, converts the window's
	 * characters with m_usbComm, shows the result under the text and speaks it.
	 */
	private void setHighLightArea( int nStart, int nEnd )
	{
		//超出限定
		if( nEnd > sCurBraille.length() )
			return;
		//全部设置为白色
		ssBraille.setSpan( new BackgroundColorSpan(Color.WHITE), 0, sCurBraille.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		tvBraille.setText( ssBraille );		
		tvBraille.setMovementMethod(LinkMovementMethod.getInstance());	
		//设置高亮
		ssBraille.setSpan(new BackgroundColorSpan(Color.BLUE), nStart, nEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		//设置盲文部分属性
		tvBraille.setText( ssBraille );
		
		String sTxt = sCurBraille.substring( nStart, nEnd );	
		
		//设置TextView2 盲文显示
		String sBrialleTmp = MainActivity.m_usbComm.transCharToBin( sTxt );
		// Kept so that a tap on the text opens the dialog for exactly this window.
		sCurBraillePoint = sBrialleTmp;
		tv_braille.setText( sBrialleTmp );
		MainActivity.tts.speak(linkLinesActivity.formatBrailleVoice(sBrialleTmp));
	}

	/**
	 * Moves the window one width back. From the first window it goes to the previous page and
	 * takes its last seven characters, 33 to 40 on a 40-character page; on the first page
	 * goPrePage does nothing, so the window jumps to the end of the same page.
	 */
	private void goPreBraille() {
		int nHigh_Start = nHighLightStart;
		int nHigh_End = nHighLightEnd;
		//当选中盲文短语为第一个时
		if( nHigh_Start - 7 < 0 )
		{
			goPrePage();
			nHigh_End = sCurBraille.length();
			nHigh_Start = nHigh_End - 7;
			nHighLightStart = nHigh_Start;
			nHighLightEnd = nHigh_End;
		}
		else
		{
			nHigh_End = nHigh_Start;
			nHighLightEnd = nHigh_End;
			nHigh_Start = nHigh_Start-7;
			nHighLightStart = nHigh_Start;
			if( nHigh_Start < 0 )
				nHighLightStart = 0;
		}
	
		setHighLightArea( nHighLightStart, nHighLightEnd );
	}
	/**
	 * Moves the window one width forward, clamped to the page, so a 40-character page gives 0-7 up
	 * to 28-35 and then 35-40; the call after that finishes the page and opens the next one.
	 */
	private void goNextBraille() {
		//用户朗读完成处理
		if( nTotalRead >= nTotaBookBit )
		{
			Toast.makeText(this, "已经读完", Toast.LENGTH_LONG).show();
			return;
		}
	
		//已经读完当前页，进入下一页
		if( nHighLightEnd >= sCurBraille.length() )
		{
			// Counts the finished page before moving on; this is what the check above compares
			// with the book length.
			nTotalRead += nHighLightEnd;
			nHighLightStart = 0;
			nHighLightEnd = nHighLightStart + 7;		
			goNextPage();
			return;
		}
		
		nHighLightStart = nHighLightEnd;
		nHighLightEnd = nHighLightStart + 7;		
		// Clamped to the page, so its last window is shown too.
		if( nHighLightEnd > sCurBraille.length() )
		{
			nHighLightEnd = sCurBraille.length();
		}
	
		setHighLightArea( nHighLightStart, nHighLightEnd );
	}
	
	/**
	 * A tap on a dot gives 300 ms for a raised dot and 100 ms for a flat one, and is ignored while
	 * a whole pattern plays.
	 */
	public void vribrate_oneTime(boolean bIsOn)
	{
		if( mbIsVrbrate )
			return;
		if( bIsOn )
			VibrateUtil.Vibrate( this,300);
		else
			VibrateUtil.Vibrate( this,100);
	}
	
	
	/**
	 * Runs on the Timer's thread 500 ms after a pattern ends, and only frees the dot and vibrate
	 * buttons again.
	 */
	class Task extends TimerTask
	{

		@Override
		public void run() {
			mbIsVrbrate = false;
		}
	}
}
