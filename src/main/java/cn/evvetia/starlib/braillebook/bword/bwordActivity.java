/*
 * Shows text recognised from a camera image in seven-character windows, speaks each window with
 * its braille, and lets the user check one braille cell at a time in a dot dialog with vibration.
 * onCreate registers mHandler with MainActivity and posts BRAILLE_WORK. A worker thread then
 * fetches the recognition JSON, joins its word values through getFormatJsonText and posts
 * BRAILLE_RECOGNIZE, which highlights the first window. Moving forward past the cached windows
 * asks MainActivity.setCNToBraille for a conversion, whose result returns as
 * CN2Braille.BRAILLE_TRANS_RESULT and is appended to listBraille. The play button splits the
 * current window's dot string into cells, and Braille_Output opens one dialog per cell in turn.
 */
package cn.evvetia.starlib.braillebook.bword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetia.starlib.braillebook.R;
import cn.evvetia.starlib.braillebook.generalbrailleapp.MainActivity;
import cn.evvetia.starlib.braillebook.input.VibrateUtil;
import cn.evvetia.starlib.braillebook.linkLines.linkLinesActivity;
import cn.evvetia.starlib.braillebook.recognize.CN2Braille;
import cn.evvetia.starlib.braillebook.recognize.JsonRun;
import cn.evvetia.starlib.braillebook.recognize.cameraActivity;
import cn.evvetia.starlib.braillebook.usbComm.usbComm;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class bwordActivity extends Activity implements OnClickListener {
	/**
	 * Shows the whole recognised text, with the current window highlighted in blue.
	 */
	TextView tv_bword = null;
	/**
	 * The window is the half-open range [nHighLightStart, nHighLightEnd) of sBraille. The end
	 * starts at HIGH_LIGHT_OFFSET, so the first window covers characters 0 to 6.
	 */
	int nHighLightStart = 0;
	int nHighLightEnd = HIGH_LIGHT_OFFSET;
	/**
	 * Holds the recognised text, not braille dots. The BRAILLE_WORK worker thread sets it, and the
	 * window slices it.
	 */
	String sBraille = "";
	String sCurBraille = "";
	/**
	 * Static, so other classes can reach the braille view and the browsed list. Each onCreate
	 * replaces the list and resets nCurListBraille to 0.
	 */
	public static TextView tv_braille;
	public static List<String> listBraille;	//保存已浏览过的盲文
	public static int nArrAnswer = 0;
	private static final int HIGH_LIGHT_OFFSET = 7;
	public static int nCurListBraille = 0;
	public static Activity activity;
	SpannableString ssBraille = null;
	Button btn_preBraille = null;
	Button btn_play = null;
	Button btn_nextBraille = null;
	
	/**
	 * setSpan on a span that is already attached moves it, so reusing the single spanBlue shifts
	 * the highlight instead of stacking a new one per window.
	 */
	private BackgroundColorSpan spanBlue;
	private BackgroundColorSpan spanWhite;
	
	/**
	 * Raised state of dots one to six for the most recently built cell. The dot buttons read these
	 * flags when tapped.
	 */
	public boolean bBrialleOne = false;
	public boolean bBrialleTwo = false;
	public boolean bBrialleThree = false;
	public boolean bBrialleFour = false;
	public boolean bBrialleFive = false;
	public boolean bBrialleSix = false;
	public int nCurBraille = 0;			// 当前点位
	/**
	 * Dot digits of the cell in the newest dialog, replayed by its vibrate button.
	 */
	public String vrbrate_str = "";
	public String sEditText = "";
	public String sBrailleShow = "";
	
	private static final int RECOG_CNTEXT_BRAILLE = 105;	//中文识别完成
	private static final int INIT_CNTO_BRAILLE = 102;		//初始化加载中文到盲文
	private static final int BRAILLE_PRE = 0;			//显示上一组盲文
	private static final int BRAILLE_NEXT = 1;		//显示下一组盲文
	private static final int BRAILLE_WORK = 2;		//开始识别
	private static final int BRAILLE_RECOGNIZE = 3;		//识别盲文完成
	/**
	 * Clears mbIsVrbrate 500 ms after a vibration pattern finishes.
	 */
	private Timer mTimer = null;
	private Task mTask = null;
	private int curPageText = 0;
	/**
	 * Dot string of the current window's braille, as returned by transCharToBin. go_Braille_output
	 * splits it into cells.
	 */
	String sCurBraillePoint = "";
	public int mIndex = 0;										// 点位下标
	/**
	 * Created in each onCreate. Only Braille_Show uses this instance; the other methods go through
	 * MainActivity.m_usbComm.
	 */
	private static usbComm m_usbComm = null;
	/**
	 * Braille text of the current window. It is sent whole to the device each time a cell dialog
	 * opens.
	 */
	public static String sBrailleOut = "";
	public static boolean mbIsVrbrate = false; //震动提示开关
	public static String sBrailleRead = "";
	public static String[] sNextBraille = null;		//图像识别时，临时存储识别的盲文
	public static int nBrilleCount = 0;	//一个汉字盲文个数
	public static int iCurBrialle = 0;	//当前盲文下标
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bword);
		activity = this;
		spanBlue= new BackgroundColorSpan(Color.BLUE);
		spanWhite= new BackgroundColorSpan(Color.WHITE);
		tv_bword = (TextView) findViewById(R.id.tv_bword);
		tv_braille = (TextView) findViewById(R.id.tv_braille);
		btn_preBraille = (Button) findViewById(R.id.preBraille);
		btn_play = (Button) findViewById(R.id.playOrPause);
		btn_nextBraille =  (Button) findViewById(R.id.NextBraille);
		btn_preBraille.setOnClickListener(this);
		btn_play.setOnClickListener(this);
		btn_nextBraille.setOnClickListener(this);
		MainActivity.setCNEvent(mHandler);		// 设置主类的中文事件，接收中文转盲文的结果
		listBraille = new ArrayList<String>();
		nCurListBraille = 0;
		m_usbComm = new usbComm(this);
		Toast.makeText(this, "识别成功", Toast.LENGTH_LONG).show();
		// sendMessage only queues BRAILLE_WORK, so the recognition thread starts after onCreate
		// has returned and the views are bound.
		Message msg = mHandler.obtainMessage();
		msg.what = BRAILLE_WORK;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 设置需要播报的盲文区域
	 */
	private void setHighLightArea(int nStart, int nEnd, boolean bIsForwardMove) {
		// Needs a valid half-open range of sBraille and a non-null ssBraille, which
		// BRAILLE_RECOGNIZE builds before the first call. sBrailleRead keeps the window text so it
		// is spoken ahead of the braille, even when the braille arrives later through the handler.
		sCurBraille = sBraille.substring(nStart, nEnd);
		ssBraille.setSpan(spanBlue, nStart, nEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_bword.setText(ssBraille);
		tv_bword.setMovementMethod(LinkMovementMethod.getInstance());
		sBrailleRead = sCurBraille;
		
		if (bIsForwardMove) {
			if (listBraille == null) {
				return;	
			}
			// Going forward, index 0 or an index not yet in the list triggers a new conversion,
			// spoken when BRAILLE_TRANS_RESULT arrives. A cached index is shown and spoken at
			// once. Example: with one entry cached, stepping to index 1 finds 1 >= size 1, so a
			// conversion is requested.
			if (nCurListBraille <= 0 || nCurListBraille >= listBraille.size()) {
				MainActivity.setCNToBraille(sCurBraille);	//重新获盲文			
				return;
			}
			else {
				String sBraille = listBraille.get(nCurListBraille);
				tv_braille.setText(sBraille);
				String sPoint = MainActivity.m_usbComm.transCharToBin(sBraille);
				sCurBraillePoint = sPoint;
				MainActivity.tts.speak(sBrailleRead + "现在播报盲文：" + linkLinesActivity.formatBrailleVoice(sPoint));
			}
			
		}
		else {
			
			if (listBraille == null) {
				return;	
			}
			// Going backward never requests a conversion. It clamps the index at 0 and shows an
			// entry only if the list already holds it.
			if (nCurListBraille <= 0) {
				nCurListBraille = 0;
			}
			if (listBraille != null) {
				if(nCurListBraille >= listBraille.size()){
					return;
				}
				String sBraille = listBraille.get(nCurListBraille);
				tv_braille.setText(sBraille);
				String sPoint = MainActivity.m_usbComm.transCharToBin(sBraille);
				sCurBraillePoint = sPoint;
				MainActivity.tts.speak(sBrailleRead + "现在播报盲文：" + linkLinesActivity.formatBrailleVoice(sPoint));
					}
				}
	}
	
	/**
	 * 按屏幕尺寸截取当前页能显示的文字
	 */
	private String setCurPageText(String sBraille) {
		// Estimates characters per page as screen width over (text size plus text scale), times
		// (screen height minus 200) over (line spacing plus text size). Example: 1080 px wide, 48
		// px text, scale 1.0, 1920 px high and no extra spacing give 1080/49 ≈ 22.04 × 1720/48 ≈
		// 35.83, cast to 789.
		float lineSpacingExtra = tv_bword.getLineSpacingExtra();
		float textSize = tv_bword.getTextSize();
		float wordSpacingExtra = tv_bword.getTextScaleX();
		
		int nPageWords = (int) (getWindowManager().getDefaultDisplay().getWidth()/
				(textSize + wordSpacingExtra) *
				((getWindowManager().getDefaultDisplay().getHeight() - 200)/ 
						(lineSpacingExtra + textSize)));

		// nPageWords is an absolute end index, not a length. The string must hold at least that
		// many characters, and curPageText must not exceed it, or substring throws.
		return sBraille.substring(curPageText,nPageWords);
	}
	
	/**
	 * 盲文窗口显示
	 */
	private void Braille_Show() {
		View viewLayout_showCom = View.inflate(this, R.layout.brialle_input_dialog, null);
		Button btn_one = (Button) viewLayout_showCom.findViewById(R.id.braille_one);
		Button btn_two = (Button) viewLayout_showCom.findViewById(R.id.braille_two);
		Button btn_three = (Button) viewLayout_showCom.findViewById(R.id.braille_three);
		Button btn_four = (Button) viewLayout_showCom.findViewById(R.id.braille_four);
		Button btn_five = (Button) viewLayout_showCom.findViewById(R.id.braille_five);
		Button btn_six = (Button) viewLayout_showCom.findViewById(R.id.braille_six);
		btn_one.setContentDescription(getString(R.string.braille_one) + getString(R.string.braille_white));	
		btn_two.setContentDescription(getString(R.string.braille_two) + getString(R.string.braille_white));
		btn_three.setContentDescription(getString(R.string.braille_three) + getString(R.string.braille_white));
		btn_four.setContentDescription(getString(R.string.braille_four) + getString(R.string.braille_white));
		btn_five.setContentDescription(getString(R.string.braille_five) + getString(R.string.braille_white));
		btn_six.setContentDescription(getString(R.string.braille_six) + getString(R.string.braille_white));
		// Works only while nCurBraille is below nArrAnswer minus one. It converts the single
		// character at nCurBraille of the current window to dot digits, and each flag records
		// whether its digit appears.
		if (nCurBraille < (nArrAnswer - 1)) {
			String sBraille = sCurBraille.substring(nCurBraille, nCurBraille + 1);
			String sPoint = m_usbComm.transCharToBin(sBraille);
			if (sPoint.indexOf("1") >= 0) {
				bBrialleOne = true;
			} else {
				bBrialleOne = false;
			}
			
			if (sPoint.indexOf("2") >= 0) {
				bBrialleTwo = true;
			} else {
				bBrialleTwo = false;
			}
			
			if (sPoint.indexOf("3") >= 0) {
				bBrialleThree = true;
			} else {
				bBrialleThree = false;
			}
			
			if (sPoint.indexOf("4") >= 0) {
				bBrialleFour = true;
			} else {
				bBrialleFour = false;
			}
			
			if (sPoint.indexOf("5") >= 0) {
				bBrialleFive = true;
			} else {
				bBrialleFive = false;
			}
			
			if (sPoint.indexOf("6") >= 0) {
				bBrialleSix = true;
			} else {
				bBrialleSix = false;
			}
			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
       switch (v.getId()) {
        case R.id.preBraille:       // 上一组盲文
        	Message msgPre=mHandler.obtainMessage();
			msgPre.what=BRAILLE_PRE;
        	mHandler.sendMessage(msgPre);		
            break;
        case R.id.playOrPause:
        	go_Braille_output();
			break;
        case R.id.NextBraille:       // 下一组盲文
            Message msgNext = mHandler.obtainMessage();
            msgNext.what= BRAILLE_NEXT;
            mHandler.sendMessage(msgNext);		
            break;
        default:
            break;
       	}
    }
	
	/**
	 * 将盲文编码显示到点位
	 */
	private void go_Braille_output() {
		String sPoint = sCurBraillePoint;
		String []asBraille = MainActivity.m_usbComm.getArrPointFromBraille(sPoint);
		// Each element of asBraille holds one cell's dot digits, so nBrilleCount is the number of
		// cells in the window.
		nBrilleCount = asBraille.length;
		// Start from the first cell. Each press of the cancel button then opens the next cell's
		// dialog. The window's own cells are shown, and its braille is sent to the display.
		iCurBrialle = 0;
		sNextBraille = null;
		// The window's braille text is captured once here, and every cell dialog in the chain
		// resends it.
		sBrailleOut = tv_braille.getText().toString();
		Braille_Output(asBraille);
	}
	
	/**
	 * 显示单字盲文
	 * @param asBraille
	 */
	public void Braille_Output(String []asBraille) {
		AlertDialog dialog_vibrate = new AlertDialog.Builder(this).create();
		View viewLayout_showCom = View.inflate(this, R.layout.brialle_input_dialog, null);
		Button btn_one = (Button) viewLayout_showCom.findViewById(R.id.braille_one);
		Button btn_two = (Button) viewLayout_showCom.findViewById(R.id.braille_two);
		Button btn_three = (Button) viewLayout_showCom.findViewById(R.id.braille_three);
		Button btn_four = (Button) viewLayout_showCom.findViewById(R.id.braille_four);
		Button btn_five = (Button) viewLayout_showCom.findViewById(R.id.braille_five);
		Button btn_six = (Button) viewLayout_showCom.findViewById(R.id.braille_six);
		// 先全部重置为false
		bBrialleOne = false;
		bBrialleTwo = false;
		bBrialleThree = false;
		bBrialleFour = false;
		bBrialleFive = false;
		bBrialleSix = false;
		
		// 默认颜色为白色
		btn_one.setContentDescription(getString(R.string.braille_one) + getString(R.string.braille_white));	
		btn_two.setContentDescription(getString(R.string.braille_two) + getString(R.string.braille_white));
		btn_three.setContentDescription(getString(R.string.braille_three) + getString(R.string.braille_white));
		btn_four.setContentDescription(getString(R.string.braille_four) + getString(R.string.braille_white));
		btn_five.setContentDescription(getString(R.string.braille_five) + getString(R.string.braille_white));
		btn_six.setContentDescription(getString(R.string.braille_six) + getString(R.string.braille_white));
		// Shows cell iCurBrialle. A null cell ends the chain without showing a dialog. An index at
		// or past the array length throws, so callers keep it below the length.
		String strBraille = asBraille[iCurBrialle];
		if (strBraille == null) {
			dialog_vibrate.dismiss();
			return;
		}
		// The per-cell array is copied only while sNextBraille is null; go_Braille_output clears
		// it for each window. Later dialogs step through that copy.
		if(sNextBraille == null){
			sNextBraille = new String[asBraille.length];
			for(int i=0;i<asBraille.length;i++){
				sNextBraille[i] = asBraille[i];
			}
		}
		byte  byteBraille[] = strBraille.getBytes();
		String sPoint = "";
		// 每个字符是一个点位数字'1'~'6'
		for (int i = 0; i < byteBraille.length; i++) {
			// Bytes other than the digits 1 to 6 match no case and are skipped. Example: cell
			// "145" darkens and raises dots one, four and five, and sPoint becomes "145".
			switch (byteBraille[i] - '0') {
        	case 1:
                btn_one.setContentDescription(getString(R.string.braille_one) + getString(R.string.braille_black));	
                btn_one.setBackgroundResource(R.drawable.braille_black);
        	    bBrialleOne = true;
        	    sPoint += "1";
                break;
            case 2:
            	btn_two.setContentDescription(getString(R.string.braille_two) + getString(R.string.braille_black));	
            	btn_two.setBackgroundResource(R.drawable.braille_black);
            	bBrialleTwo = true;
            	sPoint += "2";
        		break;
        	case 3:
        		btn_three.setContentDescription(getString(R.string.braille_three) + getString(R.string.braille_black));
        		btn_three.setBackgroundResource(R.drawable.braille_black);
        	    bBrialleThree = true;
        	    sPoint += "3";
        		break;
        	case 4:
        		btn_four.setContentDescription(getString(R.string.braille_four) + getString(R.string.braille_black));
        		btn_four.setBackgroundResource(R.drawable.braille_black);
        	    bBrialleFour = true;
        	    sPoint += "4";
                break;
    	    case 5:
    	    	btn_five.setContentDescription(getString(R.string.braille_five) + getString(R.string.braille_black));
    	    	btn_five.setBackgroundResource(R.drawable.braille_black);
    	        bBrialleFive = true;
    	        sPoint += "5";
                break;
	        case 6:
	        	btn_six.setContentDescription(getString(R.string.braille_six) + getString(R.string.braille_black));
	        	btn_six.setBackgroundResource(R.drawable.braille_black);
	            bBrialleSix = true;
	            sPoint += "6";
	            break;
	        }
		}
		
		// Speaks this cell and keeps its dots for the vibrate button. It then sends the whole
		// window's braille to the device, not just this cell.
		MainActivity.tts.speak(linkLinesActivity.formatBrailleVoice(sPoint));
		vrbrate_str = sPoint;
		MainActivity.m_usbComm.device_sendData(sBrailleOut);
		
		// Each dot button gives a 300 ms pulse if its dot is raised and 100 ms if not. The shared
		// flags are read at tap time, so they follow the most recently built cell.
		btn_one.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vribrate_oneTime(bBrialleOne);								
			}
		});
		btn_two.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				vribrate_oneTime(bBrialleTwo);
		    }
		});
		btn_three.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				vribrate_oneTime(bBrialleThree);
		    }
		});
		btn_four.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vribrate_oneTime(bBrialleFour);
			}
		});
		btn_five.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vribrate_oneTime(bBrialleFive);
			}
		});
		btn_six.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vribrate_oneTime(bBrialleSix);
			}
		});
		Button btn_ok = (Button) viewLayout_showCom.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_vibrate.dismiss();
			}
		});
		
		Button btn_vibrate = (Button) viewLayout_showCom.findViewById(R.id.btn_vibrate);
		btn_vibrate.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				if (mbIsVrbrate) {		// 正在震动时忽略
					return;
				}
				// The pattern plays on its own thread, so the screen stays responsive.
				new Thread(new Runnable() {
					@Override
					public void run() {
						vibrate_speak(vrbrate_str);		// 点位震动
						// A new Timer replaces any earlier one, so only the latest pattern's 500
						// ms delay clears mbIsVrbrate. Until then, dot taps and this button are
						// ignored.
						if (mTimer != null) {
							mTimer.cancel();
							mTimer = null;
						}
						if (mTask != null) {
							mTask = null;
						}
						mTimer = new Timer();
						mTask = new Task();
						mTimer.schedule(mTask, 500);
					}
				}).start();
			}
		});
		Button btn_cancel = (Button) viewLayout_showCom.findViewById(R.id.btn_cancel);
		// The cancel button is labelled to go to the next cell while later cells remain, and to
		// exit on the last one.
		if(iCurBrialle < asBraille.length - 1){
			btn_cancel.setText("下一方");
		}
		else{
			btn_cancel.setText("退出");
		}
		btn_cancel.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v) {
	        	// Advances the shared index and opens the next cell's dialog before dismissing
	        	// this one. Example: with three cells, on index 2 the increment gives 3, which is
	        	// not below 3, so only the dismissal runs.
	        	iCurBrialle++;
	        	if (iCurBrialle < sNextBraille.length) {
	        		Braille_Output(sNextBraille);		//下一组盲文
	        	}
				dialog_vibrate.dismiss();
       }});
		dialog_vibrate.setView(viewLayout_showCom);
		dialog_vibrate.show();
	}

	/** 按点位依次震动
	 * @param vrbrate_str 点位的字符串表示
	 */
	public void vibrate_speak(String vrbrate_str) {
		// Blocks the calling thread for the whole pattern, which is why the vibrate button runs it
		// on its own thread. The flag set here is cleared only by Task.
		mbIsVrbrate = true;
		int arr_vib[] = new int[6];
		// A dot counts as raised when its digit occurs anywhere in the string, so the order and
		// repeats of digits do not matter.
		for (int i = 0; i < arr_vib.length; i++) {
			if(vrbrate_str.indexOf(String.valueOf(i+1)) >= 0){ //1:震动
				arr_vib[i] = 1;
			}
			else {
				arr_vib[i] = 0;
			}
		}
		// Dots play in order one to six. A raised dot starts a 300 ms vibration and waits 600 ms;
		// a flat one starts 100 ms and waits 399 ms. Example: "125" gives 3×600 + 3×399 = 2997 ms.
		for (int i = 0; i < arr_vib.length; i++) {
			if (arr_vib[i] == 1) {
				VibrateUtil.Vibrate(this, 300);
				try {
					Thread.sleep(600);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			else {
				VibrateUtil.Vibrate(this, 100);
				try {
					Thread.sleep(399);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	
	/** 按点位是否凸起震动不同时间
	 */
	public void vribrate_oneTime (boolean oneTime) {
		if (mbIsVrbrate) {		// 正在震动时忽略
			return;
		}
		if (oneTime) {
		    VibrateUtil.Vibrate(this, 300);
		}
		else {
			 VibrateUtil.Vibrate(this, 100);
		}
	}

	class Task extends TimerTask { // 延时后清除震动标志
		@Override
		public void run() {
			mbIsVrbrate = false;
		}
	}
	/**
	 * Created together with the activity on the UI thread, so its messages run there. MainActivity
	 * also delivers conversion results through it.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            super.handleMessage(msg);    
            switch (msg.what) {
            case BRAILLE_WORK:
            	// Recognition runs on a worker thread. Any exception there ends the thread through
            	// the catch, and no text is shown.
            	new Thread(new Runnable() {
					@Override
					public void run() {
						try {
								JSONObject jsonObj = JsonRun.aliJsonInputEt(bwordActivity.this);
								String sResult = jsonObj.toString();
								sResult = getFormatJsonText(sResult);
								// When no word value was found, shows a toast from the UI thread,
								// waits one second, then opens the camera screen and finishes this
								// activity.
								if(sResult==null||sResult.equals("")){
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(bwordActivity.this, "无法识别", Toast.LENGTH_LONG).show();
										}
									});
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									Intent intent = new Intent(bwordActivity.this,cameraActivity.class);
									startActivity(intent);
								 	finish();
								 	return ;
								}
								// sBraille is written here off the UI thread, and
								// BRAILLE_RECOGNIZE, posted only after this assignment, reads it.
								sBraille = sResult;
								Message msg = mHandler.obtainMessage();
								msg.what = BRAILLE_RECOGNIZE;
								mHandler.sendMessage(msg);
						}
						 catch (Exception e) {
							     return;
					     }
					}
				}).start();
            	break;
            case CN2Braille.BRAILLE_TRANS_RESULT:		//中文转盲译完成
            	try {
            		String sBraille = (String)msg.obj;
            		if (sBraille != null) {      			
            			// Removes every literal "null" from the text before it is shown, converted
            			// to dots and cached.
            			sBraille = sBraille.replace("null", "");
            			tv_braille.setText(sBraille);
              			String sPoint = MainActivity.m_usbComm.transCharToBin(sBraille);
            			sCurBraillePoint = sPoint;
            			// Results are appended in arrival order, and setHighLightArea later looks
            			// them up by window index.
            			listBraille.add(sBraille);
                		MainActivity.tts.speak(sBrailleRead + "现在播报盲文：" + linkLinesActivity.formatBrailleVoice(sPoint));
            		}
            	}
            	catch(Exception ex) {
            		ex.getMessage();
            	}
            	
            	break;
            case BRAILLE_PRE:		
                try {                	
                	// 检测是否到到了首页面
                	if (nHighLightStart - HIGH_LIGHT_OFFSET > 0) {	// 大于0
                		nHighLightEnd = nHighLightStart;
                		nHighLightStart = nHighLightStart - HIGH_LIGHT_OFFSET;
                	}
                	else if (nHighLightStart > 0) {	
                    		nHighLightStart = 0;
                    		nHighLightEnd = HIGH_LIGHT_OFFSET;
                	} else {	// 小于等于0
                		break;
                	}
                	nCurListBraille--;
                	setHighLightArea(nHighLightStart, nHighLightEnd, false);		// 上一个
                }
                catch(Exception ex) {
                	ex.getMessage();
                }
                break;
            case BRAILLE_NEXT:
            	try {           
                	// Moves only while text remains past the window, and clamps the new end to the
                	// text length. Example: with length 17, window 7–14 becomes 14–21, clamped to
                	// 14–17, and the index rises by one.
                	if (nHighLightEnd < sBraille.length()) {
                		nHighLightStart = nHighLightEnd;
                		nHighLightEnd = nHighLightEnd + HIGH_LIGHT_OFFSET;                 		
                		if (nHighLightEnd >= sBraille.length()) {
                			nHighLightEnd = sBraille.length();
                		}
                		nCurListBraille++;
                		setHighLightArea(nHighLightStart, nHighLightEnd, true);		//下一个
                	}
            		else {
            			break;       			
            		}
                }
                catch(Exception ex) {
                	ex.getMessage();
                }
            	break;
            case BRAILLE_RECOGNIZE:
            	try {
                	// A fresh SpannableString replaces the old one. Clamping the end lets a text
                	// shorter than seven characters still form one window.
                	tv_bword.setText(sBraille);		// 显示出来吧
                	ssBraille = new SpannableString(sBraille);
                	if (nHighLightEnd > sBraille.length()) {
                		nHighLightEnd = sBraille.length();
                	}
                	setHighLightArea(nHighLightStart, nHighLightEnd, true);
                }
                catch(Exception ex) {
                	ex.getMessage();
                }
            	break;
            }
		}
	};
	
	// 拼接识别结果JSON中所有word字段的值
	private String getFormatJsonText(String sText){
		// Joins, in order, every value after the key text word":" up to the next quote-comma pair,
		// scanning the string without parsing the JSON. Example:
		// {"a":[{"word":"AB","x":1},{"word":"CD","y":2}]} gives "ABCD". Returns an empty string
		// when the key never occurs.
		String sAllText = "";
		int nOffset = 0;
		while(nOffset>=0){
		     int nIndex = sText.indexOf("word\":\"",nOffset);
			 if(nIndex<0){
				 break;
			 }		
		     // 7 is the length of word":" so nLeft points at the first character of the value.
		     int nLeft = nIndex+7;		
		     int nRight = sText.indexOf("\",",nLeft);	
		     if(nRight<0){
			    break;
		      }
		     sAllText += sText.substring(nLeft,nRight);
		     // Skipping the two-character quote-comma moves the search past this value. The loop
		     // only ends through its breaks.
		     nOffset = nRight+2;
		}
		return sAllText;
	}
}
