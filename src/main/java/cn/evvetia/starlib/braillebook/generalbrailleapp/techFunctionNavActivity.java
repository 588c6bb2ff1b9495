/*
 * Shows one level of a navigation tree read from the bundled asset tech_function/tech_title.xml:
 * either every "root" entry, or the entries that follow one chosen root. Tapping a "content" row
 * opens techFunctionActivity, while tapping a "root" row opens another instance of this screen for
 * that root's children. The URL prefix received in the intent is passed on to the next screen with
 * the row's url appended, so deeper levels accumulate path segments. A static flag, reset by a
 * one-second timer, ignores repeated taps while a page opens, and a bottom button bar jumps to
 * other sections.
 */
package cn.evvetia.starlib.braillebook.generalbrailleapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetia.starlib.braillebook.R;
import cn.evvetia.starlib.braillebook.recognize.HmTransActivity;
import cn.evvetia.starlib.braillebook.regAndLog.UserExActivity;
import cn.evvetia.starlib.braillebook.regAndLog.loginActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParserException;

public class techFunctionNavActivity extends Activity {

	private ListView listView = null;
	/**
	 * Asset path passed to xmlPerse.perseTitle; the whole tree is re-read on every level and then
	 * filtered.
	 */
	private static final String title_total="tech_function/tech_title.xml";
	
	private xmlPerse m_xmlPerse = null;
	List<Map<String,Object>> list = null;
	
	private Timer mTimer = null;
	private Task mTask = null;
	/**
	 * Static, so it is shared by every instance of this screen; it stays true for about one second
	 * after a tap, until Task clears it on the timer thread.
	 */
	public static boolean mbOpenPage = false;
	
	/**
	 * Accumulated URL prefix from the parent level; an empty string at the top level, so a
	 * top-level row's url is used as it is.
	 */
	private String slastUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.braille_navigate);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.sub_menu_title);
		TextView tv_title = (TextView)getWindow().findViewById(R.id.tv_title);
		Button btn_back = (Button)getWindow().findViewById(R.id.menu);
		btn_back.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}			
		});
		
		Intent i = this.getIntent();
		tv_title.setText(i.getStringExtra("title"));
		
		// The name of the root whose children this level shows; an empty string selects the top
		// level in getSpecNavList.
		String sUserSelectIndex = i.getStringExtra("userSelect");
		if(sUserSelectIndex == null)
			sUserSelectIndex = "";
		
		slastUrl = i.getStringExtra("url");
		if(slastUrl == null)
			slastUrl = "";
		
		if(m_xmlPerse == null)
		{
			// setActivity must run before perseTitle, because the parser opens the asset through
			// that activity's resources.
			m_xmlPerse = new xmlPerse();
			m_xmlPerse.setActivity(this);	
		}
		
		try {
			list = m_xmlPerse.perseTitle(title_total);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}		
		// Narrows the flat parsed list to the rows for this level; the adapter and the click
		// handler both index into this filtered list.
		list = getSpecNavList(list,sUserSelectIndex);	
		
		listView = (ListView) findViewById(R.id.main_layout_id);		
		baseNavLayoutAdapter adapter = new baseNavLayoutAdapter(this,list);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Drops a tap that arrives within a second of the previous accepted tap, including
				// taps on other instances of this screen.
				if(mbOpenPage == true)
				{
					return;
				}
				else
				{
					mbOpenPage = true;
				}
				
				Map<String, Object> map = list.get(position);
				String sName = map.get("name").toString();
				String sUrl = map.get("url").toString();
				String sStyle = map.get("style").toString();
				
				if(sStyle.equals("content"))
				{
					Intent i = new Intent(techFunctionNavActivity.this,techFunctionActivity.class);
					i.putExtra("name", sName);
					i.putExtra("title", sName);
					// Prefix concatenation: a prefix "a/" and a row url "b" produce "a/b".
					i.putExtra("url",slastUrl + sUrl);
					i.putExtra("style", sStyle);
					techFunctionNavActivity.this.startActivity(i);
				}
				else if(sStyle.equals("root"))
				{
					Intent i = new Intent(techFunctionNavActivity.this,techFunctionNavActivity.class);
					// The child screen uses this name to pick the rows that follow this root in
					// the same XML file.
					i.putExtra("userSelect", sName);
					i.putExtra("title", sName);
					i.putExtra("url", slastUrl + sUrl);
					techFunctionNavActivity.this.startActivity(i);
				}
				
				// Cancels any pending reset so that only one timer is alive; the flag is cleared
				// one second after the latest accepted tap.
				if(mTimer != null)
				{
					mTimer.cancel();
					mTimer = null;
				}
				
				if(mTask != null)
				{
					mTask = null;
				}
				
				mTimer = new Timer(); 
				mTask = new Task(); 
		        // The flag is also set for rows whose style is neither "content" nor "root"; this
		        // reset runs for them as well, since it does not depend on the style.
		        mTimer.schedule(mTask, 1000); 
			}
		});		
		execNavigateRun();
	}

	/**
	 * Wires the bottom buttons. Study only closes this screen; the translation, book and personal
	 * buttons start their screen and then finish this one.
	 */
	private void execNavigateRun() {
		Button btn_brailleStudy = (Button)findViewById(R.id.btn_brailleStudy);
		Button btn_hmtans = (Button)findViewById(R.id.btn_hmtrans);
		Button btn_brailleBook = (Button)findViewById(R.id.btn_brailleBook);
		Button btn_myself = (Button)findViewById(R.id.btn_myself);
		
		btn_brailleStudy.setOnClickListener(new View.OnClickListener(){			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btn_hmtans.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View v){
				Intent intent;
				intent=new Intent(techFunctionNavActivity.this,HmTransActivity.class);
				techFunctionNavActivity.this.startActivity(intent);
				
				techFunctionNavActivity.this.finish();
			}			
		});
		btn_brailleBook.setOnClickListener(new View.OnClickListener(){			
			@Override
			public void onClick(View v) {
				// Without a login, the login screen opens and this screen stays on the stack; with
				// one, the book list opens and this screen closes.
				if(MainActivity.mbLogin == false)
				{
					Toast.makeText(techFunctionNavActivity.this, "请您先登录", Toast.LENGTH_LONG).show();
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// 跳转到登录界面
					Intent login = new Intent(techFunctionNavActivity.this, loginActivity.class);
					techFunctionNavActivity.this.startActivity(login);
				}
				else
				{
					Intent intent = new Intent(techFunctionNavActivity.this,Braille_ClassifyActivity.class);
					intent.putExtra("title", "盲文书籍");
					techFunctionNavActivity.this.startActivity(intent);
					techFunctionNavActivity.this.finish();
				}
			}			
		});
		
		btn_myself.setOnClickListener(new View.OnClickListener(){			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(techFunctionNavActivity.this,UserExActivity.class);
				techFunctionNavActivity.this.startActivity(intent);
				techFunctionNavActivity.this.finish();
			}			
		});
	}
	
	/**
	 * Relies on document order: a root's children are the non-root rows that come after it and
	 * before the next root. With [A root, a1, a2, B root, b1] and selection "A", the result is
	 * [a1, a2]. An empty selection yields [A, B], and a name that matches no root yields an empty
	 * list.
	 */
	private List<Map<String,Object>> getSpecNavList(List<Map<String,Object>> t_list,String sUserSelectIndex)
	{
		List<Map<String,Object>> u_list = new ArrayList<Map<String,Object>>();
		
		if(sUserSelectIndex.length() == 0)
		{
			for(int i = 0;i < t_list.size();i++)
			{
				Map<String,Object> selectMap = t_list.get(i);
				if(selectMap.get("style").toString().equals("root"))
				{
					u_list.add(selectMap);
				}
			}
		}
		else
		{
			boolean bfound = false;
			for(int i = 0;i < t_list.size();i++)
			{
				Map<String,Object> selectMap = t_list.get(i);
				if(selectMap.get("name").toString().equals(sUserSelectIndex) && selectMap.get("style").toString().equals("root"))
				{
					bfound = true;
					// The matching root itself is left out, and scanning continues with the rows
					// that follow it.
					continue;
				}
				
				if(bfound)
				{
					if(selectMap.get("style").toString().equals("root"))
					{
						// The next root ends the selected section.
						break;
					}
					else
					{
						u_list.add(selectMap);
					}
				}
			}
		}
		
		return u_list;
	}
	
	/**
	 * Runs on the Timer's background thread and only clears the static tap guard.
	 */
	class Task extends TimerTask { 
        public void run() { 
        	mbOpenPage = false;
        } 
	}
}
