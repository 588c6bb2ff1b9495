/*
 * Shows a braille reading menu built either from navigation entries parsed out of an XML title
 * file or from the files found under a folder extracted from a RAR archive, choosing by the
 * userSelect extra of the launching Intent. Clicking a row opens BrailleTouchActivity with the
 * row's name, url and style, opens a new instance of this activity one menu level deeper, or, for
 * some content rows, downloads an archive. The download runs in DownLoaderTask, which reports back
 * through mHandler. The handler then calls unRarRun, which extracts the archive into a folder
 * named after it and relaunches this activity on that folder. sdPath and sDownRar are shared by
 * these steps, so initList and execRar5Doc must have set them before the handler message arrives.
 */
package cn.evvetia.starlib.braillebook.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.evvetia.starlib.braillebook.R;
import cn.evvetia.starlib.braillebook.generalbrailleapp.baseNavLayoutAdapter;
import cn.evvetia.starlib.braillebook.generalbrailleapp.xmlPerse;

import com.github.maoabc.unrar.RarFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 本activity既可显示标题xml解析出的导航列表，也可显示当前文件夹下rar解压出的文件列表
 */

public class BrailleReadActivity extends Activity {
    private ListView listView = null;
	//标题解析
	private xmlPerse m_xmlPerse = null;
	/**
	 * The rows on screen: the click listener indexes this field by position, so it must stay the
	 * same list object that was given to the adapter; getBookLibraryList also assigns it directly.
	 */
	List<Map<String,Object>> list = null;
	public static final int CMD_DOWN_FINISH = 0;	//下载完成事件表
	
	private static final String title_total = "braille_touch/touch_title.xml";//从此文件解析导航标题
	
    //下载
    DownLoaderTask downTask = null;
    ZipExtractorTask unZipTask=null;
    public String sdPath="";//SDCARd路径
	public String sOutZipFile="";//解压生成的目录全路径
	public String sDownRar = "";//需解压的文件名
	String sDownUrl="";//下载地址
    /**
     * Created while the activity is constructed on the main thread, so it is bound to that looper
     * and the finish message is handled on the UI thread, where unRarRun can start an activity.
     */
    Handler mHandler = new Handler(){public void handleMessage(Message msg) {
    	super.handleMessage(msg);
    	if(msg.what==CMD_DOWN_FINISH && sDownRar.indexOf("")>0){
    		unRarRun();
    	}
    }};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_braille_read);
		initList();
	}
	
	private void initList(){
		// The app's own Downloads folder on external storage plus a BrailleStudy subfolder; the
		// download target and every extraction folder are built from this path.
		sdPath =this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/BrailleStudy/";
		
		if(false==isPathExist(sdPath)){
			//不能直接使用sdCard根目录
			File filePath = new File(sdPath);
			if(filePath.exists()==false){
				// mkdir creates only the last folder level, so this relies on the app's external
				// files folder already being there.
				filePath.mkdir();
			}
		}
		this.setTitle("");
		
		//解析标题，显示列表
		String userSelect = getIntent().getStringExtra("userSelect");
		// A missing extra is replaced by a string so the later string tests cannot hit null.
		if(userSelect==null)
			userSelect="";
		//按选择类型分别处理
		if(userSelect.indexOf("")>=0){
			//显示rar文档目录
			list = getUnrarBookList(userSelect);
		}else{
			//显示书籍目录
			list = getBookLibraryList(userSelect);
		}
		
		
		listView = (ListView)findViewById(R.id.read_list);
		// The adapter gets the same list object the click listener reads, so click positions index
		// straight into it.
		baseNavLayoutAdapter ba = new baseNavLayoutAdapter(BrailleReadActivity.this,list);

		listView.setAdapter(ba);

		// ListView中某项被选中后的逻辑
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            	// Each row map needs name, url and style entries; a missing one makes toString
            	// throw.
            	Map<String,Object> book = list.get(position);
            	String name = book.get("name").toString();
            	String url = book.get("url").toString();
            	String style = book.get("style").toString();
            	
            	//根据当前是否是文件分别处理
            	if(style.equals("content")){//单纯显示正文
            		Intent intent = new Intent(BrailleReadActivity.this, BrailleTouchActivity.class);
            		intent.putExtra("name", name);
            		//显示SDCARd的rar文档目录
            		if(url.indexOf("")>0){
                		execRar5Doc(name,url);
                		// Returning here skips starting BrailleTouchActivity; the display goes on
                		// from the handler once the download finishes.
                		return;//不应该有接下去的执行
            		}else
            			intent.putExtra("url", url);
            		intent.putExtra("style", style);
            		BrailleReadActivity.this.startActivity(intent);
            	}else
            	if(style.equals("root")){//显示目录
            		// Opens another copy of this activity and passes the chosen root name on as
            		// userSelect for its initList.
            		Intent intent = new Intent(BrailleReadActivity.this, BrailleReadActivity.class);
            		intent.putExtra("userSelect", name);
            		BrailleReadActivity.this.startActivity(intent);
            	}else
            	if(style.equals("")){
            		//显示rar点选的正文
            		Intent intent = new Intent(BrailleReadActivity.this, BrailleTouchActivity.class);
            		intent.putExtra("name", name);
            		intent.putExtra("url", url);
            		intent.putExtra("style", style);
            		BrailleReadActivity.this.startActivity(intent);
            	}
            }
        });
		
	}
	//下载后解压执行
	private void execRar5Doc(final String name,final String url){
		// Kept in a field because the download result arrives later through mHandler, and unRarRun
		// reads the archive name from sDownRar at that point.
		sDownRar = name+"";
		// unRarRun later expects the archive at sdPath plus sDownRar, so the folder and name given
		// here must match that.
		downTask = new DownLoaderTask(url, sdPath,sDownRar,BrailleReadActivity.this,mHandler);
		//通知handler解压,在回调中处理之
		downTask.execute();

	}
	
	/**
	 * Resets sDownRar, points sOutZipFile at a down subfolder and starts a download of the
	 * sDownUrl field into sdPath, with the same handler callback as execRar5Doc.
	 */
	private void init() {
    	sdPath =this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/BrailleStudy/";
    	sOutZipFile = sdPath+"down";
    	//不能直接使用sdCard根目录
		if(false==isPathExist(sdPath)){
			File filePath = new File(sdPath); 
			if(false==filePath.exists()){
				filePath.mkdir();
			}
		}
		//文件下载或部署服务线程
    	sDownRar="";
		downTask = new DownLoaderTask(sDownUrl, sdPath,sDownRar,this,mHandler);
		//通知handler解压,在回调中处理之
		downTask.execute();
    }
    
    /**
     * 判断文件路径是否存在
     * @param path
     * @return
     */
    public static boolean isPathExist(String path){
        File fPath = new File(path);
        if (fPath.exists()) {
        	return true;
        } else {
        	return false;
        }
    }
    
	/**
	 * 给指定文件改名的实现
	 * @param oldname
	 * @param newname
	 * @return 参数为空返回null，否则返回新名字的File
	 */
	private File renameFile(String oldname, String newname) {
		// If either path is null or empty, null is returned before any file is touched.
		if (TextUtils.isEmpty(oldname)) {
			return null;
		}
		if (TextUtils.isEmpty(newname)) {
			return null;
		}
		File oldFile = new File(oldname);
		File newFile = new File(newname);
		// 用新的名字去修改命名
		oldFile.renameTo(newFile);
		return newFile;
	}
	/**
	 * 获取xml解析的书籍目录
	 * @return
	 */
	private List<Map<String,Object>> getBookLibraryList(String userSelect){
    	//指定区域处理或从某目录开始到某目录结束
    	if(m_xmlPerse==null){//xml解析
    		// The parser is created once and reused; it gets this activity before perseTitle reads
    		// title_total.
    		m_xmlPerse = new xmlPerse();
    		m_xmlPerse.setActivity(this);
    	}
    	
    	// If parsing throws, the error is only logged and list keeps its earlier value, which
    	// getSpecNavList then filters.
    	try {
			list = m_xmlPerse.perseTitle(title_total);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

    	//直接呈现主目录
    	list = getSpecNavList(list,userSelect);//书籍资源目录
		return list;
	}
	
	/**
	 * 获取指定目录下的rar文件内容的指定区域
	 * @return
	 */
	private List<Map<String,Object>> getUnrarBookList(String userSelect){
    	int pos = userSelect.indexOf("");
    	if(pos<0){
    		return null;
    	}
    	String sUnrarfile = userSelect.substring(pos+5,userSelect.length());//含文件名与路径
    			
    	//直接筛选rar文件，列出路径或文件名即可
    	
    	JSONArray data = getAllFiles(sUnrarfile,"");
    	if(data==null){
    		return null;
    	}
    	
    	//解析标题，显示列表
    	List<Map<String,Object>> listUnrar = new ArrayList<Map<String,Object>>();
    	Map<String,Object> record=null;
    	
    	// Each file entry becomes a row whose url is its absolute path; if reading a JSON field
    	// fails, the row is still added with null name or url.
    	for(int i=0,instance=data.length(); i < instance; i++){
    		record = new HashMap<String,Object>();
    		String name = null;
    		String path = null;

    		try {
				JSONObject thisValue = (JSONObject)data.get(i);
				
				name = (String)thisValue.get("name");
				path = (String)thisValue.get("path");
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	
        	record.put("name", name);
        	record.put("url", path);
        	record.put("style", "");//点击文件则打开阅读页
        	
        	listUnrar.add(record);
    	}
		return listUnrar;
	}
	/**
	 * 返回list指定key到最尾部对象
	 * @return
	 */
	private List<Map<String,Object>> getSpecNavList(List<Map<String,Object>> list,String key){
		//识别用户点选的按钮，若是根目录标志，则显示该下面一层
		List<Map<String,Object>> returnList = new ArrayList<Map<String,Object>>();
		
		if(key.length()==0){
			//截取所有标记为root的子项
			for(int i = 0;i<list.size();i++){
				Map<String,Object> book = list.get(i);
				if(book.get("style").toString().equals("root")){
					returnList.add(book);
				}
			}
			return returnList;
		}
		
		boolean bMactch = false;
		for(int i = 0;i<list.size();i++){
			Map<String, Object> book = list.get(i);
			if(book.get("name").toString().equals(key) && book.get("style").toString().equals("root")){
				//已找到
				bMactch = true;
				// The matching root itself is left out; collecting starts with the next entry, and
				// a later root with the same name is skipped by this test instead of ending the
				// run.
				continue;
			}
			if(bMactch){
				if(book.get("style").toString().equals("root"))//遇到下一个根目录则跳出
					break;
				returnList.add(book);//如果当前找到匹配项，则从下一条开始存储，直至下一根结束
				continue;
			}
		}
		return returnList;
	}
    /**
     * 获取文件夹下的所有文件
     * @param path
     * @param exd
     * @return
     */
    static public JSONArray getAllFiles(String path, String exd) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		// 获取路径下所有的文件
		File[] fs = file.listFiles();
		if (fs == null) {
			return null;
		}
		JSONArray list = new JSONArray();
		String name = null;
		String url = null;
		String txt =null;
		for (File f : fs) {
			if (f.isFile() && f.getName().endsWith(exd)) {
				name = f.getName();
				url = f.getAbsolutePath();
				//去掉扩展名
				txt = f.getName().substring(0,name.length()-5);
				
				JSONObject json = new JSONObject();
				try {
					json.put("name", txt);
					json.put("path", url);
					list.put(json);
				} catch (Exception e) {
				}
				
			} else if (f.isDirectory()) {
				JSONArray sub = getAllFiles(f.getAbsolutePath(), exd);//递归进入子目录
				for (int i = 0; sub != null && i < sub.length(); i++) {
					list.put(sub.opt(i));
				}
			}
		}
    	
		return list;
    }
    /**
     * rar包已在SDCARd中，此处立即解压，并打开新页面显示解压出的文件列表
     */
    private void unRarRun(){
		String sbakZipFile = sDownRar;
		//去掉扩展名作为解压目录名
		String fileName = sbakZipFile.substring(0,sbakZipFile.length()-3-1);
		sOutZipFile = sdPath + fileName;//只取名字，不要扩展名.rar
		
		if(false==isPathExist(sOutZipFile)){
			File filePath = new File(sOutZipFile);
			if(false==filePath.exists()){
				filePath.mkdir();
			}
		}
		
		// The archive is opened from the place execRar5Doc asked DownLoaderTask to write it,
		// sdPath plus sDownRar.
		RarFile rf = new RarFile(sdPath+sDownRar);//rarlib
		
		try {
			rf.extractAll(sOutZipFile, null);
		} catch (IOException e) {
			// An extraction error is only logged; the method still goes on to list whatever ended
			// up in the folder.
			e.printStackTrace();
		}
		
		JSONArray books =getAllFiles(sOutZipFile, "");
		// Nothing is opened if the extraction folder cannot be listed.
		if(books==null)
			return;
		Intent intent = new Intent(BrailleReadActivity.this, BrailleReadActivity.class);
		// The new instance receives sdPath plus the extraction folder name in its userSelect
		// extra.
		intent.putExtra("userSelect", ""+sdPath+fileName);
		BrailleReadActivity.this.startActivity(intent);
    }

}
