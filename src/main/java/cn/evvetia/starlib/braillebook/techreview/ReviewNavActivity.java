/*
 * Shows a filtered list of review exercises read from an XML title list, and opens the matching
 * review screen when an entry is tapped. onCreate parses the title list, narrows it with
 * getSpecNavList and shows it through baseNavLayoutAdapter. When nothing remains, a dialog warns
 * the user and then closes the screen. Without a userSelect extra, the whole list is scanned
 * section by section; with one, only the entries under the root section of that name are kept.
 * Entry URLs are prefixed with their section's URL in place, so the click handler receives full
 * paths.
 */
package cn.evvetia.starlib.braillebook.techreview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.evvetia.starlib.braillebook.R;
import cn.evvetia.starlib.braillebook.generalbrailleapp.Braille_ClassifyActivity;
import cn.evvetia.starlib.braillebook.generalbrailleapp.baseNavLayoutAdapter;
import cn.evvetia.starlib.braillebook.generalbrailleapp.xmlPerse;
import cn.evvetia.starlib.braillebook.recognize.HmTransActivity;
import cn.evvetia.starlib.braillebook.regAndLog.UserExActivity;
import cn.evvetia.starlib.braillebook.test.saveUserData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 导航
 * */
public class ReviewNavActivity extends Activity {
	
	private ListView listView = null;//用自定义的适配器
	/**
	 * Path of the title list handed to perseTitle; it is read again on every onCreate.
	 */
	private static final String title_total = "Exercise/exercise_title.xml";
	private xmlPerse m_xmlPerse = null;
	private List<Map<String,Object>> list = null;
	/**
	 * Position of the last tapped entry. It is static, so it outlives this activity instance and
	 * is shared by every instance.
	 */
	public static int mPosition=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);	
		setContentView(R.layout.braille_navigate);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.sub_menu_title);
	
		Button btn=(Button) getWindow().findViewById(R.id.menu);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView title = (TextView)getWindow().findViewById(R.id.tv_title);
		Intent intent = getIntent(); 
		title.setText(intent.getStringExtra("title"));
		
		// The section name to show; an empty string selects the whole-list mode of getSpecNavList.
		String navstyle = intent.getStringExtra("userSelect");
		if(navstyle==null) 
			navstyle="";
		
		if(m_xmlPerse == null){
			m_xmlPerse = new xmlPerse();
			m_xmlPerse.setActivity(this);			
		}
				
		// On a parse failure list stays null; getSpecNavList turns that into an empty list, so the
		// size check below still works.
		try {
			list = m_xmlPerse.perseTitle(title_total);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		list = getSpecNavList(list, navstyle);
		// The dialog closes the activity only when confirmed; the list view is still set up below
		// with the empty list.
		if(list.size()<=0){
			AlertDialog.Builder Builder = new AlertDialog.Builder(this); 
		    Builder.setTitle("提示");
		    Builder.setMessage("当前没有记录");
		    Builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int which) {
		    	 finish();
		    	 return ;
		     }
		    });
		    Builder.show();
		}
		listView = (ListView)findViewById(R.id.main_layout_id);//绑定listview
		//构造我们自定义的适配器baseNavLayoutAdapter(this,list)传递两个参数 
		baseNavLayoutAdapter baseLAdapter = new baseNavLayoutAdapter(this,list);		
		listView.setAdapter(baseLAdapter);
		listView.setAdapter(baseLAdapter);
		
		//主界面点击条款的响应。
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,long id) {
				// position indexes the filtered list, which is the same list the adapter was built
				// from.
				Map<String,Object> m = list.get(position);	 
				mPosition = position;
				String name = m.get("name").toString();
			    String url = m.get("url").toString();
			    String step = m.get("style").toString();
			    
			    // Each exercise style opens its own review screen with the same four extras; a
			    // style matching no branch does nothing.
			    if(step.equals("content")){
			    	Intent intent=new Intent(ReviewNavActivity.this,ReviewUnitActivity.class);
			    	intent.putExtra("name",name);
			    	intent.putExtra("url",url);
			    	intent.putExtra("style",step);	
			    	// The review starts at its first question, not where a previous one stopped.
			    	intent.putExtra("index","0");
			    	startActivity(intent);
			    }
			    else if(step.equals("lines")){
			    	Intent intent=new Intent(ReviewNavActivity.this,ReviewLinesActivity.class);
			    	intent.putExtra("name",name);
			    	intent.putExtra("url",url);
			    	intent.putExtra("style",step);	
			    	intent.putExtra("index","0");
			    	startActivity(intent);
			    }	
			    else if(step.equals("input")){
			    	Intent intent=new Intent(ReviewNavActivity.this,ReviewInputActivity.class);
			    	intent.putExtra("name",name);
			    	intent.putExtra("url",url);
			    	intent.putExtra("style",step);	
			    	intent.putExtra("index","0");
			    	startActivity(intent);
			    }	
			    else if(step.equals("full_input")){
			    	Intent intent=new Intent(ReviewNavActivity.this,ReviewFullInputActivity.class);
			    	intent.putExtra("name",name);
			    	intent.putExtra("url",url);
			    	intent.putExtra("style",step);	
			    	intent.putExtra("index","0");
			    	startActivity(intent);
			    }
			    else if(step.equals("root")){
			    	// A root entry reopens this activity on top of the current one, with
			    	// userSelect set to its name so that only that section is listed.
			    	Intent intent=new Intent(ReviewNavActivity.this,ReviewNavActivity.class);
			    	intent.putExtra("userSelect",name);
			    	intent.putExtra("title",name);
			    	startActivity(intent);
			    }
			}
		 });    
		
		execNavigateRun();
	}
	
	/**
	 * Wires the bottom bar. Each of the three wired buttons opens its screen and finishes this
	 * one, so Back does not return here.
	 */
	private void execNavigateRun(){
		Button file_btn = (Button)findViewById(R.id.btn_brailleStudy);		
		Button scanner_btn = (Button)findViewById(R.id.btn_hmtrans);		
		Button camera_btn = (Button)findViewById(R.id.btn_brailleBook);		
		Button ruler_btn = (Button)findViewById(R.id.btn_myself);	

		file_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
			}
		});
		
		scanner_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReviewNavActivity.this, HmTransActivity.class);
				startActivity(intent);
				ReviewNavActivity.this.finish();
			}
		});
		
		camera_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent  intent = new Intent(ReviewNavActivity.this, Braille_ClassifyActivity.class);
				startActivity(intent);
				ReviewNavActivity.this.finish();
			}
		});
		
		ruler_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent  intent = new Intent(ReviewNavActivity.this, UserExActivity.class);
				startActivity(intent);
				ReviewNavActivity.this.finish();
			}
		});
		
	}
	
	/**
	 * Returns true when any entry already in src has the same name as root, which getSpecNavList
	 * uses to decide whether to add another entry.
	 */
	private boolean isSameRoot(List<Map<String,Object>> src, Map<String,Object> root){
		for(int i=0; i<src.size(); i++){
			if(src.get(i).get("name").equals(root.get("name")))
				return true;
		}
		return false;
	}
	
	private List<Map<String,Object>> getSpecNavList(List<Map<String,Object>> lists, String navstyle){ 
		List<Map<String,Object>> listspec = new ArrayList<Map<String,Object>>();
		// An unread title list lists nothing.
		if(lists == null)
			return listspec;
		 
		// Whole-list mode reads entries in order, and each root entry sets the URL prefix for the
		// non-root entries after it. For example, root url "a/" and entry url "b.xml" give
		// "a/b.xml".
		if(navstyle.length() == 0){
			String root_url="";
			int inroot = 0;
			Map<String,Object> root_obj = null;
			for(int i=0; i<lists.size(); i++){
				Map<String,Object> m = lists.get(i); 
				String style = m.get("style").toString();
				if(style.equals("root")){
				 	inroot = 1;
				 	root_url= m.get("url").toString(); 
				 	root_obj = m;
				}else{
					String name = m.get("name").toString();
					String url  = root_url + m.get("url").toString();
					// Writes the full URL back into the parsed map, which is what the click
					// handler later passes on.
					m.put("url",url);
					String record = null;
					// Only entries with a record key are considered. Their content list is loaded,
					// and each item's record is tried in order until saveUserData.getPreference
					// reports true for url and record.
					if(m.get("record") != null){
						List<Map<String,Object>> plist = getBookContent(url);
						for(int j=0; plist != null && j<plist.size(); j++){
							record = plist.get(j).get("record").toString();
							// A record with a dot after its first character is replaced by the URL
							// itself as the preference key. For example, "q.1" becomes "a/b.xml",
							// while ".x" or "q1" stay as they are.
							if(record.indexOf(".")>0){
								record = url;
							}
							// On the first hit under a root, the entry is added unless a
							// same-named entry is already listed. Otherwise inroot is cleared, and
							// later items fall to the second check, which adds under the same
							// condition. The loop stops after one addition.
							if(saveUserData.getPreference(ReviewNavActivity.this, url, record) && inroot != 0){
								if(!isSameRoot(listspec, root_obj)){
									listspec.add(m);
									break;
								}
								inroot = 0;
							}else if(saveUserData.getPreference(ReviewNavActivity.this, url, record) && !isSameRoot(listspec, root_obj)){
								listspec.add(m);
								break;
							}
						}
					}
				}
			}
		}else{
			// Section mode skips entries until the root named navstyle, then keeps each following
			// entry whose preference is set.
			int infound = 0;
			String root_url = "";
			for(int i=0; i<lists.size(); i++){
				Map<String,Object> m = lists.get(i); 
				String name = m.get("name").toString();
				if(name.equals(navstyle) && m.get("style").toString().equals("root")){
					infound = 1;
					root_url = m.get("url").toString();
				}else if(infound == 1){
					// The next root closes the section, so listspec is returned early.
					if(m.get("style").toString().equals("root")) 
						return listspec;
					String record = m.get("record").toString();
					name = m.get("name").toString();
					String url  = root_url + m.get("url").toString();
					m.put("url",url);
					if(record.indexOf(".")>0){
						record = url;
					}
					if(saveUserData.getPreference(ReviewNavActivity.this, url, record)){
						listspec.add(m);
					}
				}
			}
		}	
		return listspec;
	}
	
	 //获取BookContent内容
	 public List<Map<String,Object>> getBookContent(String url){
		 // Returns null when no parser exists or parsing fails; the caller's loop treats null as
		 // having no items.
		 List<Map<String,Object>> tlist = null;
		 try {
			if(m_xmlPerse != null)
				tlist = m_xmlPerse.getContentList(url);
		 } catch (IOException e) {
			e.printStackTrace();
		 } catch (XmlPullParserException e) {
			e.printStackTrace();
		 }	
		 
		 return tlist; 
	 }
}
