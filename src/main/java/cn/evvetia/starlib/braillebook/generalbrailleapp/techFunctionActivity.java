/*
 * Shows one section of a braille lesson. It reads the section's name and XML path from the
 * launching Intent, parses that file into entries, and adds one row per entry, styled by the
 * entry's "style" value. It then appends two buttons that find the neighbouring section in the
 * shared title list and relaunch this activity on it. Tapping a braille entry opens a dialog that
 * shows the entry one cell at a time as six dots, speaks the dot numbers, sends the entry's
 * formatted braille to the device through MainActivity.m_usbComm, and can play the dots as
 * vibrations. The static fields carry the dialog state between calls: cell index, cell copy, dot
 * flags and a vibration-busy flag that a timer clears.
 */
package cn.evvetia.starlib.braillebook.generalbrailleapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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

public class techFunctionActivity  extends Activity{
	private static final String dirPath = "";
	/**
	 * Section title from the "name" extra; getPreUrl and getNextUrl match it against the title
	 * list's "name" values.
	 */
	private String sTitle = null;
	/**
	 * Path of this section's XML from the "url" extra; its directory part is reused to build the
	 * neighbouring sections' paths.
	 */
	private String sTitleUrl = null;
	static int iCurBrialle = 0; // index of the braille cell currently shown
	/**
	 * Concatenation of every cell of the tapped entry, formatted for the device; Braille_Output
	 * sends it whole on each call, not just the current cell.
	 */
	public static String sBrailleOut = "";
	public static String[] sNextBraille = null; // cells of the current item, used for "next cell"
	/**
	 * Asset path of the title list that both neighbour lookups parse again on every call.
	 */
	private static final String title_total = "tech_function/tech_title.xml";
	private static final String TAG = "techFunctionActivity";
	/**
	 * Passed to generateSingleLayout only as the anchor of its LEFT_OF rule; it never changes.
	 */
	private static int id = 100;
	private xmlPerse m_xmlPerse; 
	public static final String PREFER_NAME = "com.iflytek.setting";
	private SharedPreferences mSharedPreferences;
	private String mEngineType = "cloud";
	private int mPercentForBuffering = 0;
	private int mPercentForPlaying = 0;
	private Timer mTimer = null;
	private Task mTask = null;
	String recordChapterData = ""; // chapter prefix of the title list, used in the "first section" message
	private String voicer = "xiaoyan";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_read_layout);
		// Missing extras become empty strings, so later equals() and lastIndexOf() calls never see
		// null.
		Intent  i_log_chapter = getIntent();
		mSharedPreferences = getSharedPreferences(PREFER_NAME,Activity.MODE_PRIVATE);
		String  recordStr =  i_log_chapter.getStringExtra("name");
		if(recordStr == null){
			this.sTitle  = "";
		}
		else
		{
			this.sTitle  = recordStr;
		}
		setTitle(sTitle);
		
		 recordStr =  i_log_chapter.getStringExtra("url");
		if(recordStr == null){
			this.sTitleUrl  = "";
		}
		else
		{
			this.sTitleUrl  = recordStr;
		}
		
		// The parser must exist before addLinearLayout, because getBookContent returns null
		// without it and the screen would stay empty.
		m_xmlPerse = new xmlPerse();
		this.m_xmlPerse.setActivity(this);
		 addLinearLayout();
	}
	 private   void addLinearLayout(){
		 // Clears a busy flag that may still be set from an earlier screen, since the flag is
		 // static and shared by every instance.
		 mbIsVrbrate = false;
	 	LinearLayout linlayout = (LinearLayout)findViewById(R.id.list_Lin);
		List<Map<String, Object>> childListTitle = getBookContent(sTitleUrl); 
		// A parse failure gives null, and then even the section buttons are left out.
		if(childListTitle == null){
			return ;
		}
		
		LayoutParams paras = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		for(int i = 0; i < childListTitle.size(); i++){
    		
	     	Map<String, Object> map = childListTitle.get(i);
		    String sTitle = map.get("name").toString();
			String style = map.get("style").toString(); // the style selects how the entry is shown
			RelativeLayout rellayout_child = generateSingleLayout(id,sTitle,style);
			linlayout.addView(rellayout_child,paras);
		} 
		
		// The two section buttons always come after the content rows, and their label text is what
		// the click handler compares to choose a direction.
		RelativeLayout pre_button_ling = generateSingleLayout(id,"\u4e0a\u4e00\u8282","normal_button");
		linlayout.addView(pre_button_ling, paras);
			
		RelativeLayout next_button_ling = generateSingleLayout(id,"\u4e0b\u4e00\u8282","normal_button");
		linlayout.addView(next_button_ling, paras);
	} 
/**
 * Builds one green-backed row for a content entry, choosing the widget by style. "text" shows
 * plain text, "button" a braille-converted label, "text_tech" and "text_techs" formatted text, and
 * "normal_button" a section-navigation button. Any other style yields an empty row. Every
 * clickable braille variant resets the dialog state and opens Braille_Output at the first cell.
 */
private RelativeLayout generateSingleLayout(int id, String sBrailleLayout,String style)
	{
		RelativeLayout rellayout = new RelativeLayout(this);
		LinearLayout linlayout = new LinearLayout(this);
		linlayout.setBackgroundColor(Color.argb(255, 0, 255, 0));
		linlayout.setOrientation(LinearLayout.VERTICAL);
		linlayout.setPadding(5, 5, 5, 5);
		
		if(style.equals("text")){
			TextView bodytext = new TextView(this);
			LayoutParams paras = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			// Spaces and newlines are removed, so "a b\nc" is displayed as "abc".
			String sOut = sBrailleLayout.replace(" ", "");
			sOut =  sOut.replace("\n", "");
			bodytext.setText(sOut);
			bodytext.setTextColor(Color.argb(255, 0, 0, 0));
			bodytext.setTextSize(20);
			bodytext.setLayoutParams(paras);
			linlayout.addView(bodytext);
		}
		else  if( style.equals("button")){
			Button button = new Button(this);
			LayoutParams paras = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    	button.setText(MainActivity.m_usbComm.transDataToBrialle(sBrailleLayout));
		    button.setTextColor(Color.argb(255, 0, 0, 0));
		    button.setTextSize(20);
		    button.setLayoutParams(paras);
		    
		    button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Restarting at cell 0 and clearing the cached copy makes Braille_Output take
					// its cells from this entry instead of the previously tapped one.
					iCurBrialle = 0;
					sNextBraille = null;
					String[] sRet = MainActivity.m_usbComm.getArrLayout(sBrailleLayout);
					sBrailleOut = "";
					for(int i = 0; i < sRet.length; i++ ){
						// Each cell is wrapped in brackets before formatting, e.g. cells "1" and
						// "15" are formatted as "[1]" and "[15]" and the results joined.
						String str = "[" + sRet[i] + "]";
						sBrailleOut = sBrailleOut + MainActivity.m_usbComm.formatTechBrialleEx(str);
					}
					Braille_Output(sRet);
				}
			});
		    
		    linlayout.addView(button);
		}
		else  if( style.equals("text_tech")){
			TextView bodytext = new TextView(this);
			LayoutParams paras = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			String sOut = MainActivity.m_usbComm.formatTechBrialle(sBrailleLayout);
			bodytext.setText(sOut);
					
			android.util.Log.d(TAG, "==============================");
			android.util.Log.d(TAG,    MainActivity.m_usbComm.formatTechBrialle(sBrailleLayout) );
			android.util.Log.d(TAG, "==============================");
					
			bodytext.setTextColor(Color.argb(255, 0, 0, 0));
			bodytext.setTextSize(20);
					
			bodytext.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					iCurBrialle = 0;
					sNextBraille = null;
					String[] sRet = MainActivity.m_usbComm.getArrLayout(sBrailleLayout);
					sBrailleOut = "";
					for(int i = 0; i < sRet.length; i++ ){
						String str = "[" + sRet[i] + "]";
						sBrailleOut = sBrailleOut + MainActivity.m_usbComm.formatTechBrialleEx(str);
					}
					Braille_Output(sRet);
				}
			});
			bodytext.setLayoutParams(paras);
			linlayout.addView(bodytext);
		}
		else  if( style.equals("text_techs")){
			TextView bodytext = new TextView(this);
			LayoutParams paras = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			String sOut = MainActivity.m_usbComm.formatTechsBrialle(sBrailleLayout);
			bodytext.setText(sOut);
					
			android.util.Log.d(TAG, "==============================");
			android.util.Log.d(TAG,    MainActivity.m_usbComm.formatTechsBrialle(sBrailleLayout) );
			android.util.Log.d(TAG, "==============================");
					
			bodytext.setTextColor(Color.argb(255, 0, 0, 0));
			bodytext.setTextSize(20);
			
			bodytext.setLayoutParams(paras);
			linlayout.addView(bodytext);
			bodytext.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					iCurBrialle = 0;
					sNextBraille = null;
					String[] sRet = MainActivity.m_usbComm.getArrLayout(sBrailleLayout);
					sBrailleOut = "";
					for(int i = 0; i < sRet.length; i++ ){
						sBrailleOut = sBrailleOut + MainActivity.m_usbComm.formatTechBrialleEx("[" + sRet[i] + "]");
					}
					Braille_Output(sRet);
				}
			});
		}
		// previous / next section buttons
		else if(style.equals("normal_button")){
			Button button = new Button(this);
			LayoutParams paras = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    	button.setText(sBrailleLayout);
		    button.setTextColor(Color.argb(255, 0, 0, 0));
		    button.setTextSize(20);
		    button.setLayoutParams(paras);
		    
			    button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The direction is taken from the tapped button's own label, so both
						// section buttons share this one listener.
						Button bt_tmp = (Button)v;
						Intent intent = new Intent();
						// Keeps the directory including its slash: "tech_function/a/b.xml" gives
						// "tech_function/a/", and a path with no slash gives "", so neighbour URLs
						// from the title list resolve relative to this section.
						int intPos = sTitleUrl.lastIndexOf("/");
						String sUrlTitlePre = sTitleUrl.substring(0, intPos + 1);
						String btName = bt_tmp.getText().toString();
						if(btName.equals("\u4e0a\u4e00\u8282")){
							Map<String, Object>  mapPre = getPreUrl(sTitle); 
							if(null == mapPre){
								// The message includes recordChapterData, which getPreUrl has just
								// updated while scanning.
								Toast.makeText(techFunctionActivity.this, "\u5df2\u7ecf\u662f" + recordChapterData + "\u7b2c\u4e00\u8282", Toast.LENGTH_LONG).show();
								return;
							}
							intent.setClass(techFunctionActivity.this, techFunctionActivity.class);
						  	intent.putExtra("name", mapPre.get("name").toString());
						  	intent.putExtra("url", sUrlTitlePre + mapPre.get("url").toString());
						  	// onCreate reads only "name" and "url", so this extra has no effect on
						  	// the new screen.
						  	intent.putExtra("style", mapPre.get("style").toString());
						  	startActivity(intent);
						  	// Finishing after startActivity replaces this screen instead of
						  	// stacking sections on the back stack.
						  	techFunctionActivity.this.finish();
			            } 
						else if(btName.equals("\u4e0b\u4e00\u8282")){
							Map<String, Object>  mapNext = getNextUrl(sTitle);
			            	if(null == mapNext){
								Toast.makeText(techFunctionActivity.this, "\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u8282", Toast.LENGTH_LONG).show();
								return;
							}
			            	intent.setClass(techFunctionActivity.this, techFunctionActivity.class);
						  	intent.putExtra("name", mapNext.get("name").toString());
						  	intent.putExtra("url", sUrlTitlePre + mapNext.get("url").toString());
						  	intent.putExtra("style", mapNext.get("style").toString());
						  	startActivity(intent);
						  	techFunctionActivity.this.finish();
			            }
					}
				});
			
		    linlayout.addView(button);
		}
		
		RelativeLayout.LayoutParams paras2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		paras2.setMargins(5, 5, 10, 5);
		paras2.addRule(RelativeLayout.LEFT_OF, id);
		
		rellayout.addView(linlayout, paras2);
		return rellayout;
	}
	// Returns the content entry before sCurTitle in the title list, or null if there is none.
	public Map<String, Object>   getPreUrl(String sCurTitle){
		Map<String, Object>  bResult = null;
		try {
			List<Map<String, Object>>  total_title = m_xmlPerse.perseTitle(title_total);
			if(null == total_title){
				return bResult;
			}
			boolean bIsMatch = false;
			for(int i = 0; i < total_title.size(); i++)
			{
				Map<String, Object> map = total_title.get(i);
	        	String  sTitle = map.get("name").toString();
	        	// Remembers the text up to and including the marker character of the latest title
	        	// containing it after position 0, so the caller's message can name the chapter
	        	// reached.
	        	if(sTitle.indexOf("\u7ae0") > 0){
	        		recordChapterData = sTitle.substring(0, sTitle.indexOf("\u7ae0") + 1);
	        	}
	        	map.get("url").toString();
	        	String style = map.get("style").toString();	
	        	if( bIsMatch == true && style.equals("content") && i >= 1){
	        		if( sCurTitle.equals(sTitle) == true)
	        			return bResult;
	        		return total_title.get(i);
	        	}
	        	if( sCurTitle.length() == 0 && style.equals("content")){
	        		sCurTitle = sTitle;
	        		bIsMatch = true;
	        	}
	        	else if(sCurTitle.equals(sTitle)){
	        		// The first entry has none before it.
	        		if(i == 0) return bResult;
	        		// Subtracting two offsets the loop's i++ so the next pass reads index i-1.
	        		i = i - 2; // step back so the next pass looks at the entry before the match
	        		bIsMatch = true;
	        	}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return bResult;
	}
	// Returns the content entry after sCurTitle under the same root, or null if there is none.
	public Map<String, Object>   getNextUrl(String sCurTitle){
		Map<String, Object>  bResult = null;
		try {
			List<Map<String, Object>>  total_title = m_xmlPerse.perseTitle(title_total);
			if(null == total_title){
				return bResult;
			}
			boolean bIsMatch = false;
			String url = "";
			String url_pre_root = "";
			for(int i = 0; i < total_title.size(); i++)
			{
				Map<String, Object> map = total_title.get(i);
				String  sTitle = map.get("name").toString();
				String  sURL = map.get("url").toString();
	        	String style = map.get("style").toString();
	        	if(style.equals("root"))
	        		url = sURL;
	        	if( bIsMatch == true && style.equals("content"))
	        	{ 
	        		if(url.equals(url_pre_root) == false)
	    				return bResult;
	    			return total_title.get(i);
	        	}
	        	if(sCurTitle.length() == 0 && style.equals("content")){
	        		sCurTitle = sTitle;
	        		url_pre_root = url;
	        		bIsMatch = true;
	        	}
	        	else if(sCurTitle.equals(sTitle)){
	        		url_pre_root = url;
	        		bIsMatch = true;
	        	}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return bResult;
	}
	/**
	 * Returns the parsed entries of one section file, or null if the parser is missing or parsing
	 * throws (the exception is only printed).
	 */
	public List<Map<String, Object>> getBookContent(String sUrl){
		List<Map<String, Object>>  childListTitle = null;
		try {
			if(m_xmlPerse != null){
				 childListTitle = m_xmlPerse.getContentList(sUrl);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return childListTitle;
	}
	 /**
	  * Shows one cell, sRet[iCurBrialle], in a new dialog. Six dot buttons are reset to the blank
	  * state and the cell's digits then mark the raised ones. The same call speaks the dot list
	  * and sends sBrailleOut to the device. The next-cell button calls this method again with the
	  * cached copy, so each cell opens its own dialog.
	  */
	 public void  Braille_Output(String[] sRet){
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			View inflate = View.inflate(this, R.layout.brialle_input_dialog, null);
			Button braille_one = (Button) inflate.findViewById(R.id.braille_one);
			Button braille_two = (Button) inflate.findViewById(R.id.braille_two);
			Button braille_three = (Button) inflate.findViewById(R.id.braille_three);
			Button braille_four = (Button) inflate.findViewById(R.id.braille_four);
			Button braille_five = (Button) inflate.findViewById(R.id.braille_five);
			Button braille_six = (Button) inflate.findViewById(R.id.braille_six);
			// The dot flags are static and shared with the click listeners below, so they must be
			// cleared before this cell's digits set them.
			bBrialleOne = false;
			bBrialleTwo = false;
			bBrialleThree = false;
			bBrialleFour = false;
			bBrialleFive = false;
			bBrialleSix = false;
			
			braille_one.setContentDescription(getString(R.string.braille_one)+ getString(R.string.braille_white));
			braille_two.setContentDescription(getString(R.string.braille_two)+ getString(R.string.braille_white));
			braille_three.setContentDescription(getString(R.string.braille_three)+ getString(R.string.braille_white));
			braille_four.setContentDescription(getString(R.string.braille_four)+ getString(R.string.braille_white));
			braille_five.setContentDescription(getString(R.string.braille_five)+ getString(R.string.braille_white));
			braille_six.setContentDescription(getString(R.string.braille_six)+ getString(R.string.braille_white));
			
			String sOut = sRet[iCurBrialle];
			if(sOut == null)
			{
				alertDialog.dismiss();
				return ;
			}
			 // The copy is made only on the first cell of an entry; the entry handlers null it,
			 // and the next-cell button later reads its length.
			 if(null == sNextBraille){
				 sNextBraille = new String[sRet.length];
				 for(int i = 0; i < sRet.length; i++)
					 sNextBraille[i]  = sRet[i];
			 }
				
			// each digit of the cell string is a raised dot
			byte[] temp_brailleByts = sOut.getBytes();
			String  sVoice = "";
			for(int i = 0; i < temp_brailleByts.length; i++){
				// Each character minus '0' picks a dot. For "145" dots 1, 4 and 5 turn black and
				// sVoice becomes "145". Characters other than 1 to 6 are ignored, and a repeated
				// digit is appended to sVoice again.
				switch(temp_brailleByts[i] - '0'){
					case 1:
						  braille_one.setContentDescription(getString(R.string.braille_one)+ getString(R.string.braille_black));
						  braille_one.setBackgroundResource(R.drawable.braille_black);
						  bBrialleOne = true;
						  sVoice += "1";
						  break;
					case 2:
						  braille_two.setContentDescription(getString(R.string.braille_two)+ getString(R.string.braille_black));
						  braille_two.setBackgroundResource(R.drawable.braille_black);
						  bBrialleTwo = true;
						  sVoice += "2";
						  break;
					case 3:
						  braille_three.setContentDescription(getString(R.string.braille_three)+ getString(R.string.braille_black));
						  braille_three.setBackgroundResource(R.drawable.braille_black);
						  bBrialleThree = true;
						  sVoice += "3";
						  break;
					case 4:
						  braille_four.setContentDescription(getString(R.string.braille_four)+ getString(R.string.braille_black));
						  braille_four.setBackgroundResource(R.drawable.braille_black);
						  bBrialleFour = true;
						  sVoice += "4";
						  break;
					case 5:
						  braille_five.setContentDescription(getString(R.string.braille_five)+ getString(R.string.braille_black));
						  braille_five.setBackgroundResource(R.drawable.braille_black);
						  bBrialleFive = true;
						  sVoice += "5";
						  break;
					case 6:
						  braille_six.setContentDescription(getString(R.string.braille_six)+ getString(R.string.braille_black));
						  braille_six.setBackgroundResource(R.drawable.braille_black);
						  bBrialleSix = true;
						  sVoice += "6";
						  break;
					default:
						  break;
				}
			}
			MainActivity.tts.speak(linkLinesActivity.formatBrailleVoice(sVoice));
			// Saved statically so the vibrate button, which runs later, plays this cell's pattern.
			vrbrate_str = sVoice;
			
			MainActivity.m_usbComm.device_sendData(sBrailleOut); // send the braille to the device
			
			braille_one.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A single tap gives a long pulse for a raised dot and a short one for a flat
					// dot.
					vribrate_oneTime(bBrialleOne);
				}
			});
			
			braille_two.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					vribrate_oneTime(bBrialleTwo);
				}
			});
			
			braille_three.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					vribrate_oneTime(bBrialleThree);
				}
			});
			
			braille_four.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					vribrate_oneTime(bBrialleFour);
				}
			});
			
			braille_five.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					vribrate_oneTime(bBrialleFive);
				}
			});
			
			braille_six.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					vribrate_oneTime(bBrialleSix);
				}
			});
			
			final Button btn_ok = (Button) inflate.findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			
			// vibrate the whole cell dot by dot
			Button btn_ok2 = (Button) inflate.findViewById(R.id.btn_vibrate);
			btn_ok2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mbIsVrbrate){
						return;
					}
					// vibrate_speak blocks its thread until the pattern ends, so the timer is
					// scheduled afterwards. Taps during the pattern are handled while the flag is
					// still set, and are ignored.
					// The pattern plays on its own thread, so the screen stays responsive.
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Blocks this thread for the whole pattern; any earlier timer is
							// cancelled before a new one clears the busy flag 500 ms after the
							// pattern ends.
							vibrate_speak(vrbrate_str);
							if( mTimer != null){
					    		mTimer.cancel();
					    		mTimer = null;
					    	}
					    	if( mTask != null ){
					    		mTask = null;
					    	}
					    	mTimer = new Timer();
						    mTask = new Task( );
						    mTimer.schedule( mTask, 500 );
						}
					}).start();
					
				}
			});
			
			// next cell, or exit on the last one
			final Button btn_cancel = (Button) inflate.findViewById(R.id.btn_cancel);
			// The label shows which action applies: with 3 cells, cells 0 and 1 get the next-cell
			// label and cell 2 the exit label.
			if( iCurBrialle <  sRet.length  - 1 ){
				btn_cancel.setText("\u4e0b\u4e00\u65b9");
			}
			else
				btn_cancel.setText("\u9000\u51fa");
			
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The index is static, so it advances for the whole activity; past the last
					// cell no dialog opens and this one just closes.
					iCurBrialle ++;
					if(iCurBrialle <   sNextBraille.length ){
						Braille_Output(sNextBraille);
					}
					alertDialog.dismiss();
				}
			});
			alertDialog.setView(inflate);
			alertDialog.show();
		 
	}
	    /**
	     * Raised-dot state of the cell on screen, read by the per-dot listeners.
	     */
	    public static boolean bBrialleOne= false;
		public static boolean bBrialleTwo= false;
		public static boolean bBrialleThree= false;
		public static boolean bBrialleFour= false;
		public static boolean bBrialleFive= false;
		public static boolean bBrialleSix= false;
		public static String vrbrate_str = "";
		/**
		 * True while a whole-cell pattern is playing; vribrate_oneTime and the vibrate button both
		 * check it.
		 */
		public static boolean  mbIsVrbrate = false;
		/**
		 * Plays dots 1 to 6 in order, whatever the order of digits in sIn: a raised dot is a 300
		 * ms pulse then a 600 ms pause, a flat one a 100 ms pulse then a 399 ms pause. For "145"
		 * that is 3×600 + 3×399 = 2997 ms of sleeping on the calling thread. It sets the busy flag
		 * but leaves clearing it to Task.
		 */
		public void  vibrate_speak(String sIn){
		  mbIsVrbrate = true;
		  int[] BrailleArr = new int[6];
		  for(int i = 0; i < 6; i++)
		  {
			 // Only presence matters, so "14" and "41" give the same pattern.
			 if(sIn.indexOf(String.valueOf(i + 1)) >= 0 ){
				 BrailleArr[i] = 1;
			 }
			 else
				 BrailleArr[i] = 0;
		  }
		  for(int i = 0; i < 6; i++){
			 if(BrailleArr[i] == 1){
				   VibrateUtil.Vibrate(this, 300L);
				   try {
						Thread.sleep(600);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			  }
			  else{
					VibrateUtil.Vibrate(this, 100L);	
						try {
							Thread.sleep(399);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
			  }
		  }
	  }
		
	  /**
	   * Single pulse for one dot button, skipped while a whole-cell pattern holds the busy flag.
	   */
	  public void vribrate_oneTime(boolean  bVrbrate){
		  if(mbIsVrbrate) // ignored while a whole cell is vibrating
			return;
		  if(bVrbrate)
		  {
			    VibrateUtil.Vibrate(this, 300L);	
		  }
		  else{
		       VibrateUtil.Vibrate(this, 100L);	
		  }
	 	}
	  // clears the vibrating flag after the cell pattern
	   class Task extends TimerTask {
		    public void run( ) {
		    	mbIsVrbrate = false;
		    }
	   }
}
