/*
 * Shows a navigable list of braille exercises built from one exercise title index, and opens the
 * exercise screen that matches each entry's style. onCreate reads a title, a selected parent name
 * and a base URL from the launching intent. It then parses the index and keeps either all
 * top-level "root" entries or only the children of the selected one. Tapping a "root" entry starts
 * another instance of this activity with that entry as the selection and a longer URL prefix, so
 * nesting is handled by stacking screens. The other styles open one of four exercise activities
 * after resetting that activity's static mIndex to zero, and a bottom bar switches to other
 * sections and closes this screen.
 */
package cn.evvetia.starlib.braillebook.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.evvetia.starlib.braillebook.R;
import cn.evvetia.starlib.braillebook.generalbrailleapp.Braille_ClassifyActivity;
import cn.evvetia.starlib.braillebook.generalbrailleapp.baseNavLayoutAdapter;
import cn.evvetia.starlib.braillebook.generalbrailleapp.xmlPerse;
import cn.evvetia.starlib.braillebook.linkLines.linkLinesActivity;
import cn.evvetia.starlib.braillebook.recognize.HmTransActivity;
import cn.evvetia.starlib.braillebook.regAndLog.UserExActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class BrailleTestActivity extends Activity{
	private ListView listView = null;
	private static final String title_total = "Exercise/exercise_title.xml";
	private xmlPerse xmlParser = null;
	private List<Map<String, Object>> list = null;
	/**
	 * Public and static, so it keeps the position of the last tapped entry across instances and
	 * can be read from other classes.
	 */
	public static int mPosition = 0;
	/**
	 * Prefix joined to each entry's relative url; it grows by one segment at each level of "root"
	 * navigation.
	 */
	private String	baseUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout can
		// only be set after it, hence this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.braille_navigate);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.sub_menu_title);
		// The title views belong to the custom title layout, so they are looked up through the
		// window.
		TextView tvtitle = (TextView) getWindow().findViewById(R.id.tv_title);
		
		Button menu = (Button) getWindow().findViewById(R.id.menu);
		menu.setOnClickListener(new Button.OnClickListener()
        {
			@Override
       		public void onClick(View arg0) {
				// Only closes this screen, returning to whichever screen started it.
				finish();
       		}
        });

		Intent intent = getIntent();
		tvtitle.setText(intent.getStringExtra("title"));
		String user_select = intent.getStringExtra("userSelect");
		// Missing extras become empty strings: an empty selection means the top level, and a null
		// base URL would otherwise be concatenated as the text "null".
		if(user_select == null)
			user_select = "";
		baseUrl = intent.getStringExtra("url");
		if(baseUrl == null)
			baseUrl = "";
		
		if(xmlParser == null){
			xmlParser = new xmlPerse();
			xmlParser.setActivity(BrailleTestActivity.this);
		}
		try {
			list = xmlParser.perseTitle(title_total);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		
		// Replaces the full parsed index with only the entries this level should show; the click
		// handler indexes into this filtered list, so its positions match the adapter's rows.
		list = getSpecNavList(list, user_select);
		
		listView = (ListView)findViewById(R.id.main_layout_id);
		baseNavLayoutAdapter base = new baseNavLayoutAdapter(BrailleTestActivity.this, list);
		listView.setAdapter(base);

		listView.setAdapter(base);

		listView.setOnItemClickListener(new OnItemClickListener()
	        {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

				Map<String,Object> m = list.get(position);
				mPosition = position;
				String strChapterName = m.get("name").toString();
				String strURL = m.get("url").toString();
				String strStyle = m.get("style").toString();
				// An entry whose style matches none of these branches does nothing when tapped.
				if(strStyle.equals("content")){
					Intent intent = new Intent(BrailleTestActivity.this, BrailleUnitTestActivity.class);
					intent.putExtra("title", strChapterName);
					intent.putExtra("name", strChapterName);
					intent.putExtra("url", baseUrl + strURL);
					intent.putExtra("style", strStyle);
					BrailleUnitTestActivity.mIndex = 0;
					startActivity(intent);
				}else if(strStyle.equals("input")){
					Intent intent = new Intent(BrailleTestActivity.this, BrailleInputTestActivity.class);
					intent.putExtra("title", strChapterName);
					intent.putExtra("name", strChapterName);
					intent.putExtra("url", baseUrl + strURL);
					intent.putExtra("style", strStyle);
					BrailleInputTestActivity.mIndex = 0;
					startActivity(intent);
				}else if(strStyle.equals("lines")){
					Intent intent = new Intent(BrailleTestActivity.this, linkLinesActivity.class);
					intent.putExtra("title", strChapterName);
					intent.putExtra("name", strChapterName);
					intent.putExtra("url", baseUrl + strURL);
					intent.putExtra("style", strStyle);
					linkLinesActivity.mIndex = 0;
					startActivity(intent);
				}else if(strStyle.equals("root")){
					Intent intent = new Intent(BrailleTestActivity.this, BrailleTestActivity.class);
					intent.putExtra("title", strChapterName);
					intent.putExtra("userSelect", strChapterName);	
					intent.putExtra("url", baseUrl+strURL);
					startActivity(intent);
				}else if(strStyle.equals("full_input")){
					Intent intent = new Intent(BrailleTestActivity.this, BrailleFullExcise.class);
					intent.putExtra("title", strChapterName);
					intent.putExtra("name", strChapterName);
					intent.putExtra("url", baseUrl + strURL);
					intent.putExtra("style", strStyle);
					BrailleFullExcise.mIndex = 0;
					startActivity(intent);
				}
			}
		});
		execNavigateRun();
	}

	private void execNavigateRun(){
		Button bt_study = (Button)findViewById(R.id.btn_brailleStudy); 
		Button bt_hmtrans = (Button)findViewById(R.id.btn_hmtrans);
		Button bt_book = (Button)findViewById(R.id.btn_brailleBook);
		Button bt_cfg = (Button)findViewById(R.id.btn_myself);
		
		bt_study.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {

			}
			
		});
		
		bt_hmtrans.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(BrailleTestActivity.this, HmTransActivity.class);
				startActivity(intent);
				// Each section button finishes this screen after starting the next one, so these
				// screens replace one another instead of stacking.
				finish();
			}
		});
		
		bt_book.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(BrailleTestActivity.this, Braille_ClassifyActivity.class);
				startActivity(intent);
				finish();
			}
			
		});

		bt_cfg.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BrailleTestActivity.this, UserExActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	// Empty selection: all "root" entries; otherwise the entries following the selected one up to the next "root".
	private List<Map<String, Object>> getSpecNavList(List<Map<String, Object>> list, String select){
		
		List<Map<String, Object>> listNew = new ArrayList<Map<String, Object>>();
		
		int lenstr = select.length();
		
		if(0 == lenstr){

			for(int i = 0; i < list.size(); i ++){
				Map<String,Object> pMap = list.get(i);
				if(true == pMap.get("style").toString().equals("root")){
					listNew.add(pMap);
				}
			}
		}else{
			// Example: for A(root), a1, a2, B(root), b1, selecting "A" yields a1 and a2 and stops
			// at B, while selecting "B" yields b1 because the scan reaches the end of the list. A
			// name that matches nothing gives an empty list, and any later entry with the selected
			// name is skipped rather than added.
			boolean findParent = false;
			for(int i = 0; i < list.size(); i ++){
				Map<String,Object> pMap = list.get(i);
				if(true == pMap.get("name").toString().equals(select)){
					findParent = true;
				}else{	
					if(findParent == true){
						if(pMap.get("style").toString().equals("root"))
							break;
						listNew.add(pMap);
					}
				}
			}
		}
		return listNew;
	}
}
