/*
 * Shows one section of a braille lesson read from an XML asset and lets the user step between
 * sections and study braille cells one at a time. onCreate takes the section title and asset path
 * from the intent; addLinearLayout then gets the section's entries from xmlPerse and builds one
 * row per entry through generateSingleLayout, followed by previous and next section buttons. Those
 * buttons find the neighbouring section in the shared title index with getPreUrl or getNextUrl and
 * restart this activity on it. Tapping a braille entry fills static cell state and opens
 * Braille_Output, which shows, speaks and sends one cell and chains to the next. vibrate_speak and
 * Task share the mbIsVrbrate flag to block taps while a vibration pattern plays.
 */
package cn.evvetia.starlib.braillebook.generalbrailleapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetia.starlib.braillebook.R;
import cn.evvetia.starlib.braillebook.input.VibrateUtil;
import cn.evvetia.starlib.braillebook.linkLines.linkLinesActivity;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParserException;

public class baseReadActivity extends Activity {
	 private static final String TAG = baseReadActivity.class.getSimpleName();
	 
	/**
	 * Asset path of the title index. getPreUrl and getNextUrl parse it again on every call to find
	 * the sections around the current one.
	 */
	private static final String title_total = "baseRead/title_total.xml";
	private static final String dirPath="baseRead/know_braille/braille_origin.xml";
	
	/**
	 * Title of the shown section, never null after onCreate. The section buttons match it against
	 * the index names and also pass it to getPreUrl or getNextUrl.
	 */
	private String sTitle=null;
	/**
	 * Asset path of the shown section. Its directory part, up to and including the last "/", is
	 * the prefix for the url of the neighbouring section.
	 */
	private String sTitleUrl=null;	
	private Timer mTimer=null;
	private Task mTask=null;
	/**
	 * Raised state of dots one to six of the cell shown in the dialog. Braille_Output resets them
	 * for each cell, and the dot buttons read them to choose a long or short buzz.
	 */
	public static boolean bBrialleOne;
	public static boolean bBrialleTwo;
	public static boolean bBrialleThree;
	public static boolean bBrialleFour;
	public static boolean bBrialleFive;
	public static boolean bBrialleSix;
	boolean bBrailleNumber=false;
	/**
	 * True while vibrate_speak plays a pattern. The pattern thread sets it and Task clears it.
	 * While it is set, the dot buttons and the vibrate button ignore taps.
	 */
	public static boolean mbIsVrbrate=false;
	/**
	 * Every row is placed LEFT_OF this view id.
	 */
	private static int id=100;
	/**
	 * Formatted output for all cells of the tapped entry, built by the click handlers of text_tech
	 * and text_techs. Braille_Output sends the whole string to the device each time it opens a
	 * cell.
	 */
	public static String sBrailleOut="";
	/**
	 * Dot digits of the cell in the dialog, for example "145". The vibrate button plays them.
	 */
	public static String vrbrate_str="";
	/**
	 * Cells of the tapped entry. iCurBrialle indexes the one shown, and nBrilleCount holds their
	 * count. The "next" button in the dialog walks through them.
	 */
	public static	String[] sNextBraille = null; 
	static int iCurBrialle=0;
	public static int nBrilleCount=0;
	
	/**
	 * Name of the private preferences file opened in onCreate.
	 */
	public static final String PREFER_NAME = "com.iflytek.setting";
	// 合成参数设置
	private String mEngineType = "cloud"; // 引擎类型
	private int mPercentForBuffering = 0; // 缓冲进度
	private int mPercentForPlaying = 0; // 播放进度
	private String voicer = "xiaoyan"; // 合成发音人
	
	private SharedPreferences mSharedPreferences;
	private xmlPerse  m_xmlPerse;

	/**
	 * Chapter prefix of the last index name that getPreUrl read, such as the text up to and
	 * including "章". The toast shown at the first section uses it.
	 */
	String recordChapterData = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_read_layout);
		
		Intent intent = getIntent();
	    
		// A missing name gives an empty title. getPreUrl and getNextUrl treat an empty title as a
		// request for the first content entry.
		String name = intent.getStringExtra("name");
	      if (name == null) {
	    	  sTitle = "";
	      }
	      else{
	    	  sTitle = name;
	      }
	      setTitle(sTitle);
	      
		String url = intent.getStringExtra("url");
	      // With no url extra, the braille origin lesson is shown.
	      if (url == null) {
	    	  sTitleUrl = "baseRead/know_braille/braille_origin.xml";
	      }
	      else{
	    	  sTitleUrl = url;
	      }
	    mSharedPreferences = getSharedPreferences(PREFER_NAME,Activity.MODE_PRIVATE);
	      
	    // The parser gets this activity before any lookup, so it must be created here, ahead of
	    // addLinearLayout.
	    m_xmlPerse = new xmlPerse();
		m_xmlPerse.setActivity(this);
	    
		addLinearLayout();
	}
	

	/**
	 * Clears the vibration flag, then adds one row for each entry of the section file, followed by
	 * the "上一节" and "下一节" buttons. If the file gives no list, nothing is added, not even the two
	 * buttons.
	 */
	private void addLinearLayout() {
		mbIsVrbrate=false;
		
		
		LinearLayout listLay = (LinearLayout)findViewById(R.id.list_Lin);
		List<Map<String,Object>> content = getBookContent(sTitleUrl);
		if (content==null) return;
		
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		for (int i = 0; i < content.size(); i++) {
			Map<String,Object> contentTmp	= content.get(i);
			// Every entry must carry "name" and "style" keys. The name is shown or converted, and
			// the style picks the kind of row.
			String name  = contentTmp.get("name").toString();
			String style = contentTmp.get("style").toString();
			RelativeLayout bottomLay = generateSingleLayout(id,name, style);
			
			listLay.addView(bottomLay,lParams);
		}
		
		listLay.addView(generateSingleLayout(id,"上一节", "normal_button"),lParams);
		listLay.addView(generateSingleLayout(id,"下一节", "normal_button"),lParams);
	}

	
	/**
	 * Builds one row: a green box inside a RelativeLayout. sStyle picks the content. "text" gives
	 * plain text, "button" gives a braille button that speaks and sends, "text_tech" and
	 * "text_techs" give tappable braille explanations, and "normal_button" gives the section
	 * navigation buttons. Any other style leaves the box empty.
	 */
	private RelativeLayout generateSingleLayout(int lastId,final String strTitle, String sStyle) {
		RelativeLayout singleLay = new RelativeLayout(this);			
		
		LinearLayout contentLay = new LinearLayout(this);			
		contentLay.setBackgroundColor(Color.argb(255, 0, 255, 0));

		contentLay.setOrientation(LinearLayout.VERTICAL);		
		contentLay.setPadding(5, 5, 5, 5);
		
		if (sStyle.equals("text")) {
			TextView txt = new TextView(this);			
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);	
			// Plain text is shown with all spaces and line breaks removed, so "a b\nc" is shown as
			// "abc".
			String showStr = strTitle.replace(" ", "").replace("\n", "");
			txt.setText(showStr);			
			txt.setTextColor(Color.argb(255,0,0,0));
			txt.setTextSize(20.f);
			txt.setLayoutParams(lParams);	
			contentLay.addView(txt);
		}
		else if (sStyle.equals("button")) { 
			Button btn = new Button(this);			
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);	
			String showStr = strTitle;
			// The label shows the braille form of the text. The click speaks the original text and
			// sends the same braille form to the device.
			btn.setText(MainActivity.m_usbComm.transDataToBrialle(showStr));			
			btn.setTextColor(Color.argb(255,0,0,0));
			btn.setTextSize(20.f);
			btn.setLayoutParams(lParams);
			
			btn.setOnClickListener(new OnClickListener() { 
				 public void onClick(View v) {
					 MainActivity.tts.speak(linkLinesActivity.formatBrailleVoice(strTitle));
					 MainActivity.m_usbComm.device_sendData(MainActivity.m_usbComm.transDataToBrialle(strTitle));
				 }
			 });
			
			contentLay.addView(btn);
		} 
		else if (sStyle.equals("text_tech")) {
			TextView txt = new TextView(this);			
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);	
			String showStr = MainActivity.m_usbComm.formatTechBrialle(strTitle);
			
			txt.setText(showStr);
			
			Log.d(TAG, "\n==============================\n");
			Log.d(TAG, MainActivity.m_usbComm.formatTechBrialle(strTitle));
			Log.d(TAG, "\n==============================\n");

			
			txt.setTextColor(Color.argb(255,0,0,0));
			txt.setTextSize(20.f);
			txt.setLayoutParams(lParams);
			
			txt.setOnClickListener(new OnClickListener() { 
				 public void onClick(View v) {
					
						// Starts the dialog at the first cell. Clearing sNextBraille makes the
						// copy below run on every tap, so the dialog never walks an older entry's
						// cells.
						iCurBrialle = 0;
						sNextBraille =null;

						String[] sBrialle = MainActivity.m_usbComm.getArrLayout(strTitle);
						nBrilleCount=sBrialle.length;
						if(sNextBraille==null){
							sNextBraille = new String[sBrialle.length]; 
							for (int i=0;i<sBrialle.length;i++){
								sNextBraille[i]=sBrialle[i];
							}
						}
						
						sBrailleOut = "";
						// Wraps each cell in brackets before formatting. For cells "1" and "145",
						// the output is the formatted "[1]" followed by the formatted "[145]".
						for (int i=0;i<sBrialle.length;i++){
							sBrailleOut += MainActivity.m_usbComm
									.formatTechBrialleEx("["+sBrialle[i]+"]");
						}
						Braille_Output(sBrialle);
				 }
			});
			 
			contentLay.addView(txt);
		}
		else if (sStyle.equals("text_techs")) {
			TextView txt = new TextView(this);			
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);	
			
			// Differs from text_tech only in how the text is formatted for display. The tap
			// handler is the same.
			String showStr = MainActivity.m_usbComm.formatTechsBrialle(strTitle);
			
			
			txt.setText(showStr);
			
			Log.d(TAG, "\n==============================\n");
			Log.d(TAG, showStr);
			Log.d(TAG, "\n==============================\n");

			
			txt.setTextColor(Color.argb(255,0,0,0));
			txt.setTextSize(20.f);
			txt.setLayoutParams(lParams);
			
			txt.setOnClickListener(new OnClickListener() { 
				 public void onClick(View v) {
						iCurBrialle = 0;
						sNextBraille =null;

						String[] sBrialle = MainActivity.m_usbComm.getArrLayout(strTitle);
						nBrilleCount=sBrialle.length;
						if(sNextBraille==null){
							sNextBraille = new String[sBrialle.length]; 
							for (int i=0;i<sBrialle.length;i++){
								sNextBraille[i]=sBrialle[i];
							}
						}
						
						sBrailleOut = "";
						for (int i=0;i<sBrialle.length;i++){
							sBrailleOut += MainActivity.m_usbComm
									.formatTechBrialleEx("["+sBrialle[i]+"]");
						}
						Braille_Output(sBrialle);
				 }
			});
			
			contentLay.addView(txt);
		}
		else if (sStyle.equals("normal_button")) { 
			Button btn = new Button(this);			
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);	
			String showStr = strTitle;
			btn.setText(showStr);			
			btn.setTextColor(Color.argb(255,0,0,0));
			btn.setTextSize(20.f);
			btn.setLayoutParams(lParams);
			
			btn.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {
					// The button's label tells the two navigation buttons apart, so the label
					// strings here must match those set in addLinearLayout.
					String sTmp = ((Button)v).getText().toString();					
					// For "baseRead/know_braille/braille_origin.xml", the directory is
					// "baseRead/know_braille/". With no "/", npos is -1 and the prefix is empty.
					int npos = sTitleUrl.lastIndexOf("/");
					String dirPath = sTitleUrl.substring(0,npos+1);
					if (sTmp.equals("下一节")) {
						// A null result means there is no further section under the same root
						// entry, so the user only gets a toast.
						Map<String,Object> nextTitleUrl =  getNextUrl(sTitle);
						if (nextTitleUrl ==null) {
							Toast toast = Toast.makeText(baseReadActivity.this, 
									"已经是最后一节", Toast.LENGTH_LONG);
							toast.show();
							return;
						}
						
						Intent intent = new Intent();
				          intent.setClass(baseReadActivity.this, baseReadActivity.class);
				          intent.putExtra("name", nextTitleUrl.get("name").toString());
				          intent.putExtra("url", dirPath+nextTitleUrl.get("url").toString());		
				          intent.putExtra("style", nextTitleUrl.get("style").toString());
				          // Opens a new instance for the neighbouring section and finishes this
				          // one, so the back stack does not grow as the user steps through
				          // sections.
				          startActivity(intent);
				          baseReadActivity.this.finish();
					}
					else if (sTmp.equals("上一节")) {
						Map<String,Object> nextTitleUrl =  getPreUrl(sTitle);
						if (nextTitleUrl ==null) {
							Toast toast = Toast.makeText(baseReadActivity.this, 
									"已经是"+recordChapterData+"第一节", Toast.LENGTH_LONG);
							toast.show();
							return;
						}
						
						Intent intent = new Intent();
				          intent.setClass(baseReadActivity.this, baseReadActivity.class);
				          intent.putExtra("name", nextTitleUrl.get("name").toString());
				          intent.putExtra("url", dirPath+nextTitleUrl.get("url").toString());		
				          intent.putExtra("style", nextTitleUrl.get("style").toString());
				          startActivity(intent);
				          baseReadActivity.this.finish();
					}
					
				}
			});
			
			contentLay.addView(btn);
		}

		
		RelativeLayout.LayoutParams lParamsMin = 
				new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);	
		lParamsMin.setMargins(5,5, 10, 5);
		lParamsMin.addRule(RelativeLayout.LEFT_OF, lastId);
		
		singleLay.addView(contentLay,lParamsMin);
		
		return singleLay;
	}
	
	
	/**
	 * Walks the title index to find the content entry just before sCurTitle. On a match, it steps
	 * the index back one place and sets bNeedNextNew. If the entry before is content, it is
	 * returned. Otherwise the loop comes back to the matched entry, and returning nextTitle yields
	 * null, meaning there is no earlier section. With entries [root A, content X, content Y], Y
	 * gives X, and X gives null. A match at index 0 breaks at once, and parse errors are logged
	 * and give null.
	 */
	public Map<String,Object> getPreUrl(String sCurTitle){
		Map<String,Object> nextTitle = null;
		List<Map<String,Object>> titleTmp	= null;
		try {
			titleTmp  = m_xmlPerse.perseTitle(title_total);
			
			if (titleTmp!=null) {
				
				boolean bNeedNextNew = false;
					
				
				for (int i = 0; i < titleTmp.size(); i++) {
					Map<String,Object> titleTmp_1	= titleTmp.get(i);
					String name = titleTmp_1.get("name").toString();
					
					// indexOf must be above zero, so a name that starts with "章" leaves the
					// chapter record unchanged.
					if (name.indexOf("章")>0) {
						recordChapterData = name.substring(0,name.indexOf("章")+1);
					}
					String url  = titleTmp_1.get("url").toString();
					String style  = titleTmp_1.get("style").toString();
					
					if ((bNeedNextNew==true) && style.equals("content")) {
						// Every step back revisits entries, so this check compares names to stop
						// once the loop has come back to the current title.
						if (i>=1) {
							if (name.equals(sCurTitle) ) {
								return nextTitle;
							}
							else{
								return titleTmp.get(i);
							}
						}
					}
					
					
					// An empty title takes the first content name as the current one.
					if ((sCurTitle.length()==0) 
							&& style.equals("content")) {
						sCurTitle = name;
					}
					else if(sCurTitle.equals(name)){
						// the first entry has none before it
						if (i == 0) break;
						// step back so the entry before the current title is checked next
						i -= 2;
					}
					else {
						continue;
					}
					bNeedNextNew = true;
				
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		
		return nextTitle;
	}
	
	/**
	 * Finds the content entry just after sCurTitle, limited to the same root entry. sRelatedUrl
	 * follows the url of the latest "root" entry, and the matched entry's root is saved in
	 * sRelatedUrl_new. For [root A, content X, content Y, root B, content Z], X gives Y, but Y
	 * gives null, because root B comes before Z. The first entry whose name matches counts. With
	 * no match, or after a parse error, the result is null.
	 */
	public Map<String,Object> getNextUrl(String sCurTitle){
		Map<String,Object> nextTitle = null;
		List<Map<String,Object>> titleTmp	= null;
		try {
			titleTmp  = m_xmlPerse.perseTitle(title_total);
			
			if (titleTmp!=null) {
				
				boolean bNeedNextNew = false;
				String sRelatedUrl_new = "";
				String sRelatedUrl = "";
				
				for (int i = 0; i < titleTmp.size(); i++) {
					Map<String,Object> titleTmp_1	= titleTmp.get(i);
					String name = titleTmp_1.get("name").toString();
					String url  = titleTmp_1.get("url").toString();
					String style  = titleTmp_1.get("style").toString();
					
					if (style.equals("root")) {
						sRelatedUrl = url;
					}
					
					// the next section must belong to the same root entry
					if ((bNeedNextNew==true) && style.equals("content")) {
						if (!sRelatedUrl.equals(sRelatedUrl_new)) {
							return null;
						}
						else{
							return titleTmp.get(i);
						}
					}
					
					
					if ((sCurTitle.length()==0) 
							&& style.equals("content")) {
						bNeedNextNew = true;
						sRelatedUrl_new = sRelatedUrl;
						sCurTitle = name;
					}
					else if(sCurTitle.equals(name)){
						bNeedNextNew = true;
						sRelatedUrl_new = sRelatedUrl;
					}
	
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		
		return nextTitle;
	}
	
	/**
	 * Returns null when the parser is not set yet or when reading the file fails. addLinearLayout
	 * then builds no rows.
	 */
	public List<Map<String,Object>> getBookContent(String filePath){
		
		List<Map<String,Object>> ContentTmp	= null;
		try {
			
			if (m_xmlPerse!=null) {
				ContentTmp  = m_xmlPerse.getContentList(filePath);
			}
			
						
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		
		return ContentTmp;
	}
	
	
	
	/**
	 * Opens a dialog for the cell at iCurBrialle. It marks that cell's raised dots, speaks their
	 * digits, stores them for the vibrate button and sends sBrailleOut to the device. The dialog's
	 * next button moves to the following cell by calling this method again with sNextBraille. A
	 * null cell returns before any of this is shown.
	 */
	public void Braille_Output(final String[] sBrialle){
		final AlertDialog dialog = new AlertDialog.Builder(this).create();	
		
		View overlayLayout = View.inflate(baseReadActivity.this, R.layout.brialle_input_dialog, null);		
		Button btnBrialle1 = (Button) overlayLayout.findViewById(R.id.braille_one);
		Button btnBrialle2 = (Button) overlayLayout.findViewById(R.id.braille_two);
		Button btnBrialle3 = (Button) overlayLayout.findViewById(R.id.braille_three);
		Button btnBrialle4 = (Button) overlayLayout.findViewById(R.id.braille_four);
		Button btnBrialle5 = (Button) overlayLayout.findViewById(R.id.braille_five);
		Button btnBrialle6 = (Button) overlayLayout.findViewById(R.id.braille_six);
		
		// Each dot starts flat, so a raised dot from the previous cell does not carry over. A
		// fresh layout is inflated on each call, so the buttons start with their default look.
		bBrialleOne = false;
		bBrialleTwo= false;
		bBrialleThree = false;
		bBrialleFour = false;
		bBrialleFive = false;
		bBrialleSix=false;
		
		btnBrialle1.setContentDescription(getString(R.string.braille_one)+getString(R.string.braille_white));
		btnBrialle2.setContentDescription(getString(R.string.braille_two)+getString(R.string.braille_white));
		btnBrialle3.setContentDescription(getString(R.string.braille_three)+getString(R.string.braille_white));
		btnBrialle4.setContentDescription(getString(R.string.braille_four)+getString(R.string.braille_white));
		btnBrialle5.setContentDescription(getString(R.string.braille_five)+getString(R.string.braille_white));
		btnBrialle6.setContentDescription(getString(R.string.braille_six)+getString(R.string.braille_white));
		
		String sBrialle_speek="";
		String sBrialleSingle = sBrialle[iCurBrialle];
		if (sBrialleSingle==null){
			dialog.dismiss();
			
			return;
		}
		byte [] sData = sBrialleSingle.getBytes();
		Byte by = 0;
		// Characters other than '1' to '6' fall to the default case and are ignored. For "145",
		// dots 1, 4 and 5 are raised and the spoken digits are "145".
		for(int i=0;i<sData.length;i++){
			by = sData[i]; 
			
			// digit character '1'..'6' to dot number 1..6
			int position = by-'2'+2;
			switch( position ){
			
				case 1:
					
					btnBrialle1.setContentDescription(getString(R.string.braille_one)
							+getString(R.string.braille_black));
					btnBrialle1.setBackgroundResource(R.drawable.braille_black);
					bBrialleOne = true;
					sBrialle_speek+="1";
					break;
				case 2:
					btnBrialle2.setContentDescription(getString(R.string.braille_two)
							+getString(R.string.braille_black));
					btnBrialle2.setBackgroundResource(R.drawable.braille_black);
					bBrialleTwo = true;
					sBrialle_speek+="2";
					break;
				case 3:
					btnBrialle3.setContentDescription(getString(R.string.braille_three)
							+getString(R.string.braille_black));
					btnBrialle3.setBackgroundResource(R.drawable.braille_black);
					bBrialleThree = true;
					sBrialle_speek+="3";
					break;
				case 4:
					btnBrialle4.setContentDescription(getString(R.string.braille_four)
							+getString(R.string.braille_black));
					btnBrialle4.setBackgroundResource(R.drawable.braille_black);
					bBrialleFour = true;
					sBrialle_speek+="4";
					break;
				case 5:
					btnBrialle5.setContentDescription(getString(R.string.braille_five)
							+getString(R.string.braille_black));
					btnBrialle5.setBackgroundResource(R.drawable.braille_black);
					bBrialleFive = true;
					sBrialle_speek+="5";
					break;
				case 6:
					btnBrialle6.setContentDescription(getString(R.string.braille_six)
							+getString(R.string.braille_black));
					btnBrialle6.setBackgroundResource(R.drawable.braille_black);	
					bBrialleSix = true;
					sBrialle_speek+="6";
					break;					
				default:
					break;
				}	
		}
		
		String voice= sBrialle_speek;
		MainActivity.tts.speak(linkLinesActivity.formatBrailleVoice(voice));
		// Only the digits that were recognised are stored, in the order they appear in the cell
		// string.
		vrbrate_str = sBrialle_speek;
		
		MainActivity.m_usbComm.device_sendData(sBrailleOut);
		
		
		((Button) overlayLayout.findViewById(R.id.btn_ok)).setOnClickListener(new OnClickListener() { 
			 public void onClick(View v) {
				
				  dialog.dismiss();		         
				 }
		});
				
		((Button) overlayLayout.findViewById(R.id.btn_vibrate)).setOnClickListener(new OnClickListener() { 
			public void onClick(View arg0) {
				// vibrate_speak sleeps on its thread, between about 2.4 s (all dots flat) and
				// 3.6 s (all raised). The flag is cleared by Task 500 ms after it returns, so taps
				// in that window are ignored.
				if (mbIsVrbrate) 
					return;
				
				// The pattern plays on its own thread, so the screen stays responsive.
				new Thread(new Runnable() {
					@Override
					public void run() {
						vibrate_speak(vrbrate_str);
						// Any earlier timer is cancelled, so only the latest pattern's Task clears
						// the flag.
						if (mTimer!=null) {
							mTimer.cancel();
							mTimer=null;
						}
						if (mTask!=null) {
							mTask=null;
						}
						mTimer = new Timer();
						mTask = new Task();
						mTimer.schedule(mTask, 500);
					}
				}).start();
			}
		});
		
		
		btnBrialle1.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				
				// Each dot button reports its dot with one buzz: 300 ms if raised and 100 ms if
				// flat.
				vribrate_oneTime(bBrialleOne);
			}
		});
		btnBrialle2.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				vribrate_oneTime(bBrialleTwo);
			}
		});
		btnBrialle3.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				vribrate_oneTime(bBrialleThree);
			}
		});
		btnBrialle4.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				vribrate_oneTime(bBrialleFour);
			}
		});
		btnBrialle5.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				vribrate_oneTime(bBrialleFive);
			}
		});
		btnBrialle6.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				vribrate_oneTime(bBrialleSix);
			}
		});
		
		
		Button cancleBtn = (Button) overlayLayout.findViewById(R.id.btn_cancel);
		// With three cells, the label reads "下一方" at indexes 0 and 1 and "退出" at index 2.
		if (iCurBrialle<nBrilleCount-1) {
			cancleBtn.setText("下一方");
		}
		else
			cancleBtn.setText("退出");
			
		
		cancleBtn.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {
					// At the last cell, the index goes past nBrilleCount and no new dialog opens.
					// Earlier cells first open the next dialog, then close this one.
					iCurBrialle++;
					
					if(iCurBrialle < nBrilleCount){
						Braille_Output(sNextBraille);
					}
								
					dialog.dismiss();
				}
			});

		dialog.setView(overlayLayout);
		dialog.show();
	}
	
	

	/**
	 * Plays one short or long buzz for a single dot. It does nothing while vibrate_speak is
	 * running, so the two do not overlap.
	 */
	public void vribrate_oneTime(boolean bBraille){
if (mbIsVrbrate) 
	return;
		if (bBraille) {
			VibrateUtil.Vibrate(baseReadActivity.this, 300);
		}else{
			VibrateUtil.Vibrate(baseReadActivity.this, 100);
		}
	}
	
	/**
	 * Runs on a background thread, since it sleeps between pulses. It plays dots one to six in
	 * order, whatever their order or repeats in sBrai, so "541" plays like "145". Each raised dot
	 * gets a 300 ms pulse and a 600 ms wait, and each flat dot a 100 ms pulse and a 399 ms wait.
	 * For "145", the pattern is long, short, short, long, long, short, with 2997 ms of sleep in
	 * all.
	 */
	public void vibrate_speak(String sBrai){
		mbIsVrbrate = true;
		boolean vibrate_brialle[]=new boolean[6];
		for (int i=0;i<6;i++){
			
			if (sBrai.indexOf(String.valueOf(i+1))>=0) {
				vibrate_brialle[i] = true;
			}
			else
				vibrate_brialle[i] = false;
		}
		
		for (int i=0;i<6;i++){
			if(vibrate_brialle[i] == true){
				VibrateUtil.Vibrate(baseReadActivity.this, 300);
				try {
        			Thread.sleep(600);
        			} catch (InterruptedException e) {
        				e.printStackTrace();
        			}
			}
			else {
				VibrateUtil.Vibrate(baseReadActivity.this, 100);
				try {
        			Thread.sleep(399);
        			} catch (InterruptedException e) {
        				e.printStackTrace();
        			}
			}
		}
	}
	
	/**
	 * Runs on the Timer's thread 500 ms after a pattern ends and makes the dot and vibrate buttons
	 * respond again.
	 */
	class Task extends TimerTask {
		public void run() {
			mbIsVrbrate=false;
		}
	}


}
