/*
 * Shows one level of a braille reading menu built from the list that xmlPerse parses out of
 * baseRead/title_total.xml. With no "userSelect" extra it lists every "root" entry. Otherwise it
 * lists only the entries that follow the root named by that extra. Tapping a "content" entry opens
 * baseReadActivity, and tapping a "root" entry opens a new instance of this activity for that
 * section; both pass the incoming url with the entry's url appended. A static mbOpenPage flag,
 * cleared by a Timer one second after each tap, ignores further taps while a page is opening. The
 * bottom bar buttons switch to the app's other sections.
 */
package cn.evvetia.starlib.braillebook.generalbrailleapp;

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

public class baseReadNavActivity extends Activity{
	private ListView listView = null;
    private static final String title_total = "baseRead/title_total.xml";
    private xmlPerse m_xmlPerse = null;
    List<Map<String, Object>> list = null;
    private Timer mTimer = null;
    private Task mTask = null;
    /**
     * Static, so every instance of this activity shares it, including the nested one a tap starts.
     * It is set on each tap and cleared by Task 1000 ms later.
     */
    public static boolean mbOpenPage = false;
    /**
     * Path prefix received from the launching intent and prepended to each entry's url. For
     * example, "a/" plus "b.xml" is passed on as "a/b.xml", so nested levels build up the full
     * path.
     */
    private String slastUrl = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.braille_navigate);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.sub_menu_title);
        Button backButton = (Button)getWindow().findViewById(R.id.menu);
        backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });
        TextView navTitle = (TextView)getWindow().findViewById(R.id.tv_title);
        Intent intent = this.getIntent();
        navTitle.setText(intent.getStringExtra("title"));
        // An empty title means the top level, where getSpecNavList keeps only root entries.
        String slastTitle = intent.getStringExtra("userSelect");
        if(slastTitle == null)
        	slastTitle = "";
        slastUrl = intent.getStringExtra("url");
        if( slastUrl == null)
        	slastUrl = "";
        // 列表
        if(m_xmlPerse == null)
        {
        	m_xmlPerse = new xmlPerse();
        	m_xmlPerse.setActivity(this);
        }
        // A parse exception is only printed, and list keeps whatever value it had before.
        try {
			list = m_xmlPerse.perseTitle(title_total);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		list = this.getSpecNavList(list, slastTitle);
        listView = (ListView)findViewById(R.id.main_layout_id);
        baseNavLayoutAdapter myAdapter = new baseNavLayoutAdapter(baseReadNavActivity.this,list);  
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
        	@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
        		// Ignores taps until Task clears the flag, so a quick second tap cannot start a
        		// second page.
        		if(mbOpenPage)
        			return ;
        		mbOpenPage = true;
        		Map<String, Object> map = list.get(position);
    			String name = map.get("name").toString();
    			String url = map.get("url").toString();
    			String style = map.get("style").toString();
    			// Entries whose style is neither "content" nor "root" open nothing, but they still
    			// set the flag and arm the timer below.
    			if(style.equals("content"))
    			{
    				Intent intent = new Intent(baseReadNavActivity.this,baseReadActivity.class);
    				intent.putExtra("name",name);
    				intent.putExtra("title", name);
    				intent.putExtra("url", slastUrl+url);
    				intent.putExtra("style", style);
    				baseReadNavActivity.this.startActivity(intent); 
    			}
    			else if(style.equals("root"))
    			{
    				Intent intent = new Intent(baseReadNavActivity.this,baseReadNavActivity.class); 
    				intent.putExtra("userSelect",name);
    				intent.putExtra("title", name);
    				intent.putExtra("url", slastUrl+url);
    				baseReadNavActivity.this.startActivity(intent);
    			}
    			// Cancels any pending reset, so only the timer for the latest tap is left to clear
    			// the flag.
    			if (mTimer != null) {
    				mTimer.cancel();
    				mTimer = null;
    			}
    			if (mTask != null) {
    				mTask = null;
    			}
    			mTimer = new Timer();
    			mTask = new Task();
    			// After 1000 ms, Task clears mbOpenPage on the Timer's own background thread.
    			mTimer.schedule(mTask, 1000);
    			
    		}
        });
        
        execNavigateRun();
    }
    
    /**
     * Timer task whose only job is to re-enable taps by clearing the shared flag.
     */
    class Task extends TimerTask
	 {	
	    	public void run() 
	    	{
	    		mbOpenPage = false;
	    	}
	 }
    
    /**
     * 功能：执行导航功能
     */
    private void execNavigateRun() {
    	// 所有按钮
        Button btnBrailleStudy = (Button)this.findViewById(R.id.btn_brailleStudy);
        Button btnTransCode = (Button)this.findViewById(R.id.btn_hmtrans);
        Button btnBrailleBook = (Button)this.findViewById(R.id.btn_brailleBook);
        Button btnMySelf = (Button)this.findViewById(R.id.btn_myself);
        
        // 盲文学习按钮，本页面不做跳转
        btnBrailleStudy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
        });
        // 导航移向操作说明
        btnTransCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(baseReadNavActivity.this,HmTransActivity.class);
        		baseReadNavActivity.this.startActivity(intent);
        		baseReadNavActivity.this.finish();
			}
        });
        // 导航移向精品阅览
        btnBrailleBook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A user who is not logged in gets a toast and the login screen, and this activity
				// stays open. A logged-in user goes to the book categories, and this activity
				// finishes.
				if(!MainActivity.mbLogin){
		    		Toast.makeText(baseReadNavActivity.this, "请您先登录", Toast.LENGTH_LONG).show();
		    		try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} 
		    		Intent selectintent = new Intent(baseReadNavActivity.this,loginActivity.class);
					baseReadNavActivity.this.startActivity(selectintent); 
		    		return;
		    	}
				Intent intent = new Intent(baseReadNavActivity.this,Braille_ClassifyActivity.class);
				intent.putExtra("title", "盲文书籍");
				baseReadNavActivity.this.startActivity(intent);
        		baseReadNavActivity.this.finish();
			}
        });
        // 导航移向个人设置
        btnMySelf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(baseReadNavActivity.this,UserExActivity.class);
        		baseReadNavActivity.this.startActivity(intent);
        		baseReadNavActivity.this.finish();
			}
        });
    }
    
    /**
     * 根据选中的标题挑出要显示的列表
     * @param list 原始列表
     * @param title  选中的列表项
     * @return 要显示的列表
     */
    private List<Map<String, Object>> getSpecNavList(List<Map<String, Object>> list,String title)
    {
    	List<Map<String, Object>> retlist = new ArrayList<Map<String,Object>>();
    	int size = title.length();
    	// bcopy becomes true at the root entry whose name equals title. The non-root entries after
    	// it are copied until the next root ends the scan. For example, [root A, x, y, root B, z]
    	// with title "A" gives [x, y], and with "" gives [A, B]. A title that matches no root
    	// gives an empty list.
    	boolean bcopy = false;
    	if(size == 0)
    	{
    		for(int i = 0;i < list.size();i++)
    		{
    			Map<String, Object> tmp = list.get(i);
                String sstyle = tmp.get("style").toString();
    			if(sstyle.equals("root"))
                	retlist.add(tmp);
    		}
    	}
    	else
    	{	
			for(int i = 0;i < list.size();i++)
			{
				Map<String, Object> tmp = list.get(i);
				String sTitle = tmp.get("name").toString();
				String sstyle = tmp.get("style").toString();
				if(sTitle.equals(title) && sstyle.equals("root"))
					bcopy = true;
				else if(bcopy == true)
				{
					if(sstyle.equals("root"))
						break;
					retlist.add(tmp);
				}
				
			}
    	}
    	
    	return retlist;
    }
}
