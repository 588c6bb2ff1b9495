/*
 * Runs a paged, multi-level browser over an online braille library, plus favorites, history and
 * the documents found in an unpacked archive. Each level opens a fresh instance of this same
 * activity: a row stores an Intent whose dir_index extra is the row's level plus one and whose
 * dir_callin extra is the row's value, and initList reads these back to pick a layout and a
 * request. Network reads run on worker threads that fill the shared list field and post
 * LIST_UI_UPDATE to mHandler, which binds the adapter on the main thread. Downloads go through
 * DownLoaderTask, which is given mHandler; the CMD_DOWN_FINISH case then unpacks a .rar or .zip,
 * or opens a document in BrailleTouchActivity, by the extension in sDownRar. An unpacked archive
 * reopens this activity with a "userSelect" extra such as "docx|<folder>", which lists the
 * documents found there.
 */
package cn.evvetia.starlib.braillebook.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetia.starlib.braillebook.R;
import cn.evvetia.starlib.braillebook.generalbrailleapp.MainActivity;
import cn.evvetia.starlib.braillebook.generalbrailleapp.Util;
import cn.evvetia.starlib.braillebook.generalbrailleapp.xmlPerse;
import cn.evvetia.starlib.braillebook.json.EBrailleJson;
import cn.evvetia.starlib.braillebook.recognize.HmTransActivity;
import cn.evvetia.starlib.braillebook.regAndLog.UserExActivity;

import com.github.maoabc.unrar.RarFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/********************
 *
 * 导航和下载页面
 */
public class BrailleOnlineNavActivity extends Activity {
	/* braille online */
    public static final int ONLINE_ROOT        		= 0;
    /**
     * Level codes serve both as mDirRank and, plus one, as the "index" stored on each row.
     * ListOnlineData at level n writes index n+1. Root rows therefore carry "1" and reopen this
     * activity at the book-name level. Book rows carry "2", which onItemClick treats as a download
     * through RunNavigateZip.
     */
    public static final int ONLINE_SHOW_BOOKNAME  		= 1;
    public static final int ONLINE_SHOW_CHAPTER   		= 2;
    public static final int ONLINE_RAR_BOOK   		    = 3;
    /**
     * Message code for mHandler; msg.obj holds the text that is spoken through MainActivity.tts
     * when that engine exists.
     */
    public static final int SHOW_MSG_TIPS   		    = 9;
    /**
     * Message code that makes mHandler start execBwordUrl; RunNavigateZip posts it after storing
     * the book title in call_in.
     */
    public static final int BOOK_BWORD_EXEC             = 6; //读取bword书籍
    public static final int ONLINE_DIR_NUM              = 2;

    /**
     * Level given to the adapter once either the favorites list or the history list has loaded;
     * both lists use this same value.
     */
    public static final int  ONLINE_SHOW_HISTORY               = 25;  //浏览历史
    /**
     * Message codes posted to mHandler for the favorites and history screens; for delete and open,
     * msg.arg1 carries the zero-based row position.
     */
    public static final int  ONLINE_BTN_DEL                    = 21;  //长按删除
    public static final int  ONLINE_BTN_EMPTY                  = 22;  //清空
    public static final int  ONLINE_BTN_OPEN                   = 23;  //长按打开
    /**
     * Completion codes whose handler cases read Util.favoriteList and Util.historyList
     * respectively.
     */
    public static final int  ONLINE_FAVORITELIST_COMPLETE      = 30;  //收藏列表读取完成
    public static final int  ONLINE_HISTORYLIST_COMPLETE       = 31;  //浏览历史读取完成
    private final static int MENU_EDIT                         = 25;
    private final static int MENU_DOWNLOAD                     = 26;

    public int               mDirRank                          = 0;
    public static final int  LIST_UI_FAVORATE                  = 12;  //加入收藏
    public static final int  LIST_UI_HISTORY                   = 11;  //浏览历史
    public static final int  LIST_NET_UPDATE                   = 2;
    public static final int  LIST_UI_UPDATE                    = 1;
    /**
     * LIST_UI_PROGRESS and LIST_SEARCH_INDEX share the value 5. The first is a message code for
     * mHandler, the second a request level for getJsonFromIndex and ListOnlineData, so the two
     * never meet in one switch.
     */
    public static final int  LIST_UI_PROGRESS                  = 5;
    public static final int  LIST_SEARCH_INDEX                 = 5;
    /**
     * Handler code for a finished download; it shares the value 0 with ONLINE_ROOT, which is a
     * level, not a message.
     */
    public static final int  CMD_DOWN_FINISH                   = 0;

    /**
     * Asset path that xmlPerse parses in getBookLibraryList.
     */
    private static final String title_total  = "braille_touch/touch_title.xml";
    // 返回页面列表
    EBrailleJson                jsonClass                     = null;
    ExecFileClass               fileClass;
    /**
     * Static, so one instance is shared by every open copy of this activity; each initList
     * replaces it.
     */
    public static CryptoTools   decodeTools;
    // XML 解析
    private xmlPerse m_xmlPerse 						      = null;
    // 数据列表
    List<Map<String, Object>>   list                          = null;
    BrailleOnlineAdapter 	    listAdapter;
    private ListView 	        listView 					  = null;
    /**
     * Intent extra keys passed from one instance of this activity to the next: level, page size,
     * request value, favorites/history selector, and the book's image, author, abstract and name
     * for the chapter page.
     */
    public static final String  dir_index                     = "com.onine.index";
    public static final String  dir_size                      = "com.online.size";
    public static final String  dir_callin                    = "com.online.callin";
    public static final String  dir_callout                   = "com.online.callout";
    public static final String  dir_image                     = "com.online.image";
    public static final String  dir_author                    = "com.online.author";
    public static final String  dir_content                   = "com.online.content";
    public static final String  dir_BookName                  = "com.online.BookName";
    //下载
    DownLoaderTask              downTask                      = null;
    ZipExtractorTask            unZipTask                     = null;
    // 索引
    int                         index_size                    = 10;
    /**
     * Download folder, the app's external downloads folder plus "/BrailleStudy/"; set in initList
     * and again in init.
     */
    public String               sdPath                        = "";
    /**
     * Folder an archive is unpacked into: sdPath plus sDownRar without its last four characters.
     */
    public String               sOutZipFile                   = "";
    /**
     * File name of the current download inside sdPath; the CMD_DOWN_FINISH case tests its
     * extension to choose unrar, unzip or opening the document.
     */
    public String               sDownRar                      = "";
    String                      sDownUrl                      = "";
    /**
     * Level as a decimal string from the dir_index extra; null on the root screen.
     */
    String                      url_receive                   = null;
    /**
     * Request value for the current level; it is overwritten by the search text in loadUI and by a
     * book title before execBwordUrl runs.
     */
    String                      call_in                       = null;
    /**
     * "1" selects favorites and "2" history; any non-null value also forces the book list layout
     * and makes loadUI return at once.
     */
    String                      call_out                      = null;
    String                      index_start;
    Bitmap                      bookIcon                      = null;
    String                      sImage                        = null;
    String                      sAuthor                       = null;
    String                      sContent                      = null;
    String                      sBookName                     = null;
    /**
     * Non-empty only when an unpacked folder is being shown, as "docx|<folder>" or "doc|<folder>";
     * initList turns null into "" so later length tests never see null.
     */
    String                      selectDir                     = null;
    public List<Map<String, Object>> mSaveData                = null;
    /**
     * Last JSON array fetched; written by several worker threads and by the scroll listener.
     */
    JSONArray                   infArray                      = null;
    ImageView                   iv_bookIcon                   = null;
    TextView                    tv_bookname                   = null;
    TextView                    tv_author                     = null;
    TextView                    tv_content                    = null;
	// 循环从网络读取数据
	int                         mIndexStart                   = 1;
	int                         mIndexEnd                     = 10;

    /**
     * Set while a next page is being fetched, so repeated onScroll calls start only one request;
     * cleared by the image-refresh thread of LIST_UI_PROGRESS or LIST_UI_HISTORY.
     */
    boolean                     bListScrolling                = false;
    
    public Button               btnMenu                       = null;
    /**
     * When true, the next item click only clears it and opens nothing.
     */
    public boolean              bLongPress                    = false;
	//底部 UI
	private Button 				btn_brailleStudy 			  = null; //盲文学习
	private Button 				btn_hmtrans 				  = null; //汉译翻译
	private Button 				btn_brailleBook 			  = null; //电子图书
	private Button 				btn_myself 					  = null; //我的
    private Timer mTimer                                       = null;
    private Task mTask                                         = null;
    /**
     * Cleared when RunNavigateZip starts work. Set again when a download finishes or fails, or
     * when an existing local file is opened, so taps in between are ignored.
     */
    public boolean              mbCanRarFile                   = true;
    /**
     * Static, so it blocks item clicks across every instance for one second after a click; Task
     * clears it.
     */
    public static boolean mbOpenPage; //true 为正在打开列表，不能打开

    /**
     * Runs on the Timer's own thread one second after a click and only resets the static click
     * guard.
     */
    class Task extends TimerTask
    {
        @Override
        public void run()
        {
        	mbOpenPage = false;
        }
    }


    /* onCreat */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which initList calls, or the custom title cannot be
		// installed.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		initList();
	}
    

	/***********************
	 * 初始化列表页面
	 * 
	 */
	private void initList() 
	{
		//初始化目录
		File getFile = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
	    // getExternalFilesDir creates the app-specific folder itself, so mkdir only has to add the
	    // single BrailleStudy level.
	    sdPath = getFile.getAbsolutePath() + "/BrailleStudy/";
	    if (  !isPathExist(sdPath))
	    {
		    File sdcarDiR =new File(sdPath);
		    if (!sdcarDiR.exists()) {
		    	sdcarDiR.mkdir();
		    }
	    }
	    
		Intent intent = getIntent();
        url_receive = intent.getStringExtra(dir_index);
        index_start = intent.getStringExtra(dir_size);
        call_in = intent.getStringExtra(dir_callin);
        call_out = intent.getStringExtra(dir_callout);
        
        //接收所选的书本信息
        sImage = intent.getStringExtra(dir_image);
        // Yields null when no image extra was passed or it does not decode, since
        // convertStringToIcon catches every exception.
        bookIcon = convertStringToIcon( sImage );
        sAuthor = intent.getStringExtra(dir_author);
        sContent = intent.getStringExtra(dir_content);
        sBookName = intent.getStringExtra(dir_BookName);
        selectDir = intent.getStringExtra("userSelect");
        if(selectDir == null)
        	selectDir = "";
        
        // A failure here is only printed; decodeTools then keeps whatever value it had.
        try {
			decodeTools = new CryptoTools();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
        
        // The layout depends on the entry. A level from the intent with no unpacked folder gives
        // the book list (level 1) or the chapter page (level 2). No level gives the root list, and
        // an unpacked folder gives the book list.
        if ( url_receive != null && (selectDir.length() <= 0) )
        {
        	// Throws NumberFormatException if the dir_index extra is not a decimal number.
        	mDirRank = Integer.valueOf(url_receive);
            if ( mDirRank == ONLINE_SHOW_BOOKNAME )
            {
            	setContentView(R.layout.braille_book_list);
            }
            else if ( mDirRank == ONLINE_SHOW_CHAPTER )
            {
            	setContentView(R.layout.braille_online_chapter);
            }
        }
        else
        {
            mDirRank = 0;
            if(selectDir.length() > 0)
            	setContentView(R.layout.braille_book_list);
            else
                setContentView(R.layout.braille_online_list);
        }
        
        // Favorites and history reuse the book list layout, overriding the choice above, so
        // setContentView may run twice.
        if(call_out != null)
        {
        	setContentView(R.layout.braille_book_list);
        }

    	// Called after setContentView because a custom title is applied to the window's installed
    	// content.
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.sub_menu_title);
    	btnMenu  = (Button) findViewById(R.id.btnMenu);
    	// 右侧按钮
    	Button right_button = (Button) getWindow().findViewById(R.id.menu);
        // 绑定事件
        right_button.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
            	finish();
            }            
        });
        
		TextView title = (TextView) getWindow().findViewById(R.id.tv_title);
		title.setText( intent.getStringExtra("title") );
		 
	    // 初始化一个自定义的Adapter
        listAdapter = new BrailleOnlineAdapter(this, mHandler);
        listAdapter.setDirRank(mDirRank);

        // 为ListView准备数据
        list = new ArrayList<Map<String, Object>>();
        // The chosen layout must contain R.id.listview; when it does not, listView stays null and
        // LIST_UI_UPDATE returns without binding.
        listView = (ListView) findViewById(R.id.listview);
        
        // Local mode lists the documents under the unpacked folder instead of calling the server.
        // A null result means the folder prefix was missing, the folder was "null", or it could
        // not be read.
        if(selectDir.length() > 0)
        {
        	list = getUnrarBookList(selectDir);
        	if ( list == null) {
        	    Toast.makeText(BrailleOnlineNavActivity.this, "没有可用书籍内容", Toast.LENGTH_LONG).show();
        	    try {
					// The sleep runs on the main thread before finish, and the return also skips
					// wiring the bottom buttons.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        		finish();
        		return;
        	}

        	// Rows from getUnrarBookList carry index "3", and this rank tells the adapter to show
        	// them as local documents; binding waits for the LIST_UI_UPDATE message.
        	mDirRank = ONLINE_RAR_BOOK;
            listAdapter.setDirRank(ONLINE_RAR_BOOK);
            Message msg = new Message();
            msg.what = LIST_UI_UPDATE;
            mHandler.sendMessage(msg);    
        }
        else
        {
	        // Online mode: loadUI needs mDirRank already set, and initGUI then starts the first
	        // fetch on a worker thread.
	        mSaveData = new ArrayList<Map<String, Object>>();
	        jsonClass = new EBrailleJson();
	        fileClass = new ExecFileClass(this);
	        loadUI();
	        initGUI();
        }
        
		// The bottom bar exists only in some layouts, hence the null checks; each listener starts
		// another screen and finishes this one. btn_brailleBook gets no listener.
		btn_brailleStudy  = (Button) this.findViewById(R.id.btn_brailleStudy);
		btn_hmtrans  = (Button) this.findViewById(R.id.btn_hmtrans);
		btn_brailleBook  = (Button) this.findViewById(R.id.btn_brailleBook);
		btn_myself  = (Button) this.findViewById(R.id.btn_myself);
		
		if(btn_brailleStudy != null)
		{
	        btn_brailleStudy.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View arg0) {
	                Intent intent = new Intent(BrailleOnlineNavActivity.this, MainActivity.class);
	                startActivity(intent);
	                finish();
	            }
	        });
        
		}
		if(btn_hmtrans != null)
		{
	        btn_hmtrans.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View arg0) {
	                Intent intent = new Intent(BrailleOnlineNavActivity.this, HmTransActivity.class);
	                intent.putExtra("title", "汉盲翻译");
	                startActivity(intent);
	                finish();
	            }
	        });
		}
		if(btn_myself != null)
		{
	        btn_myself.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View arg0) {
	            	 Intent intent = new Intent(BrailleOnlineNavActivity.this, UserExActivity.class);
		             startActivity(intent);
	                 finish();
	            }
	        });
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    //加入收藏列表
    private void RunFavorateData() {
    	// Loads the favorites in Util; the ONLINE_FAVORITELIST_COMPLETE case of mHandler reads
    	// Util.favoriteList.
    	Util.getBookNameList(this, mHandler, false);
	}

    //浏览列表
    private void RunHistoryData() {
    	// History counterpart; the ONLINE_HISTORYLIST_COMPLETE case reads Util.historyList.
    	Util.getHistoryBookNameList(this, mHandler);
	}

    
    /* 初始化导航数据 */
	private void initGUI()
	{
		// Favorites and history never touch the network here; a call_out other than "1" or "2"
		// leaves the list empty.
		if(call_out != null)
		{
			if(call_out.equals("1"))
			{
				RunFavorateData();
			}
			else if(call_out.equals("2"))
			{
				RunHistoryData();
			}
			return;
		}
		
		// Fetches on a worker thread; only mHandler touches the views.
		new Thread(new Runnable(){
            @Override
            public void run()
            {
            	int nInt = 0;
            	
                if ( url_receive == null )
                {
                	infArray = jsonClass.getJsonFromList(ONLINE_ROOT, null, null, null, null);
                }
                else
                {
                	// Later pages are fetched by the scroll listener; this call asks for the
                	// window 1..10, which getJsonFromIndex turns into page 1.
                	nInt = Integer.parseInt(url_receive);
                	infArray = getJsonFromIndex(nInt, mIndexStart, mIndexEnd);
                }
                // nInt stays 0 at the root, so the root request and the root row format go
                // together.
                jsonClass.setOnlineIndex(nInt);
				try {
					// ListOnlineData appends to the shared list; if it throws part way, rows added
					// before the bad item stay in list.
					list = ListOnlineData(infArray, nInt);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
                // Binds the rows at once, without cover images.
                Message msg = new Message();
                msg.what = LIST_UI_UPDATE;
                mHandler.sendMessage(msg);
                
                // Only the book-name level has cover images, so only it runs the LIST_UI_PROGRESS
                // pass that downloads them and clears bListScrolling.
                if (nInt == ONLINE_SHOW_BOOKNAME)
                {
	                msg = new Message();
	                msg.what = LIST_UI_PROGRESS;
	                mHandler.sendMessage(msg);
                }
            }
		}
		).start();
	}
	
	/*********************
	 * 获取json 数据
	 * 
	 * @param obj
	 * @param key
	 * @return
	 */
	private String getJsonData(JSONObject obj, String key)
	{
		// Returns "" rather than null when the key is missing; only JSONException is caught, so a
		// null obj still throws.
		String tempStr = "";
		try {
			tempStr = obj.getString(key).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		    return tempStr;
		}
		
		return tempStr;
	}
	
	/** 获取书籍下载地址，带 bword 的地址返回 null */
	private String getOnlineUrl(JSONArray array)
	{
		// Reads FileList of the first item, either "A|B" or a single address. With a '|', the half
		// containing "doc" is chosen, first half first: "x.rar|y.docx" gives "y.docx". With no
		// such half the whole text is kept. A result containing "bword" gives null, which
		// RunNavigateZip takes as the signal to search for a Word copy. All tests use > 0, so a
		// match at position 0 does not count.
		String tempStr = null;
		String url = null;
		int  index = 0, ipos = 0;
		
		try {
			tempStr = array.getJSONObject(0).getString("FileList").toString();
			
			//分析出带doc的路径
			ipos = tempStr.indexOf("|");
			url = tempStr;
			if ( ipos > 0)
			{
				String sFirst = tempStr.substring(0, ipos);
				String sLast = tempStr.substring(ipos + 1, tempStr.length() );
				if ( sFirst.indexOf("docx") > 0 ||  sFirst.indexOf("doc") > 0 )
					url = sFirst;
                else if ( sLast.indexOf("docx") > 0 ||  sLast.indexOf("doc") > 0 )
					url = sLast;
			}
				
			//分析带bword
			index = url.indexOf("bword");
			// When the chosen text holds "bword", the first half is taken instead; if that half
			// also holds "bword", the test below still returns null.
			if ( index > 0 && ipos > 0)
				url = tempStr.substring(0, ipos);
			
		} catch (JSONException e) {
			e.printStackTrace();
			url = tempStr;
		}
		// No file list: there is nothing to download.
		if (url == null)
			return null;

		index = url.indexOf("bword");
		if (index > 0)
			return null;
		
		return url;
	}
	
	/*********************
	 * 获取OnlineData 数据
	 * 
	 * @param array
	 * @param key
	 * @return
	 */
	private String getOnlineData(JSONArray array, String key)
	{
		// Like getJsonData but on the first object of an array, and null on any JSONException,
		// including an empty array.
		String tempStr = null;
		try {
			tempStr = array.getJSONObject(0).getString(key).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return tempStr;
	}
	
	
    /*******
     * 获取词表图片地址
     * @param sUrl : 内容
     * @param sChar : 地址前缀
     * @return
     */
    private String getImgUrl( String sUrl, String sChar ) {
    	// Cuts an image address out of a row's raw JSON text: the part after sChar up to the next
    	// double quote. org.json writes '/' as "\/", hence the replace:
    	// ..."ImageUrl":"img\/a.jpg"... gives "img/a.jpg".
    	String tmpStr = null;
    	int istart = sUrl.indexOf( sChar );
    	istart += sChar.length();
    	if ( istart <= 0 )
    	    return tmpStr;
    	
    	int iend = sUrl.indexOf("\"", istart);
    	if ( iend <= 0 )
    	    return tmpStr;
    	
    	tmpStr = sUrl.substring(istart, iend );
    	//去转义斜线
    	tmpStr = tmpStr.replace("\\/", "/");
    	return tmpStr;  		
    }
    
    /********
     * 更新当前数据到列表中
     */
    private void UpdateCurData() {
    	// Runs on the LIST_UI_PROGRESS worker thread. It downloads one bitmap per row, blocking,
    	// and stores it under "image" in the same map the adapter already holds; the set call puts
    	// back the same object.
    	if ( list == null) {
    		return;
    	}
    	for(int i=0;i<list.size();i++){
			Map<String,Object> map = list.get(i);
		    String bmpUrl =  map.get("sItem").toString();
		    bmpUrl = getImgUrl( bmpUrl, "ImageUrl\":\"" );
            //从网上下载图片
    		if ( bmpUrl != null)
    		    map.put("image", Util.returnBitMap(bmpUrl) );
    		//重新添加
    		list.set(i, map);
		}
    }

    /********
     * 更新下载到位图到列表中
     */
    private void UpdateBmpData() {
    	// Same pass for lists whose rows carry an "imageUrl" entry; toString is called before the
    	// null test, so each row must have that key.
    	if ( list == null) {
    		return;
    	}
    	for(int i=0;i<list.size();i++){
			Map<String,Object> map = list.get(i);
		    String bmpUrl =  map.get("imageUrl").toString();
            //从网上下载图片
    		if ( bmpUrl != null)
    		    map.put("image", Util.returnBitMap(bmpUrl) );
    		//重新添加
    		list.set(i, map);
		}
    }
    
    /*****************
     * 获取 json 数据
     * @param array
     * @return
     * @throws JSONException  
     */
	private List<Map<String, Object>> ListOnlineData(JSONArray array, int index) throws JSONException {
		// A failed request leaves the list as it is.
		if ( array == null )
			return list;
		// Turns one fetched array into rows appended to the shared list and returns that list.
		// Root rows use CategoryName and CategoryCode; book lists use Title, Identifier, Author
		// and Abstract; chapters use ChapterName and ChapterIndex. A missing field throws
		// JSONException and stops the loop.
		String sTitle = null;
		String sValue = null;
		String sAuthor = null;
		String sContent = null;
	    JSONObject obj = null;

		JSONArray mArray = array;
		int len = 0;
		// Chapter data sits inside the first element, so the loop walks that nested ChapterList
		// instead of the top array.
		if ( index == ONLINE_SHOW_CHAPTER ) {
			mArray = array.getJSONObject(0).getJSONArray("ChapterList");
		}
		len = mArray.length();
		for(int i = 0; i < len; i++) {
			// Each row is stored with index+1 as its level and a browseIntent carrying that level
			// and sValue. Covers are not fetched here (imageUrl is null); they are found later in
			// the raw JSON kept as sItem.
			obj = mArray.getJSONObject(i);
			sTitle = null;
			sValue = null;
			sAuthor = null;
			sContent = null;
			switch(index) {
			//根目录
	        case ONLINE_ROOT:
				sTitle = obj.getString("CategoryName").toString();
				sValue = obj.getString("CategoryCode").toString();
	        	break;
	        //出版社
	        case ONLINE_SHOW_BOOKNAME:
	        	sTitle = obj.getString("Title").toString();
				sValue = obj.getString("Identifier").toString();
				sAuthor = obj.getString("Author").toString();
				sContent = obj.getString("Abstract").toString();
	        	break;
	        //章节
	        case ONLINE_SHOW_CHAPTER:
	        	sTitle = obj.getString("ChapterName").toString();
	        	// A chapter's value is the book request plus "&ChapterIndex=<n>", so the next
	        	// level asks for that one chapter.
	        	sValue = call_in + "&ChapterIndex=" + obj.getString("ChapterIndex").toString();
	        	break;
	        case LIST_SEARCH_INDEX: //搜索结果，后续条目按书籍列表处理
	        	sTitle = obj.getString("Title").toString();
				sValue = obj.getString("Identifier").toString();
				// The first search result is read with only Title and Identifier; switching index
				// to the book-name level makes every later row read Author and Abstract too. All
				// search rows get index "2", as book rows do, so a tap downloads the book.
				index = ONLINE_SHOW_BOOKNAME;
		    	break;
	        default:
	        	break;
			}
			//下面的参数可以修改
			addItem( list, 
					 sTitle, 
					 browseIntent( String.valueOf(index+1), sValue), 
					 String.valueOf(index+1),
					 sValue, sAuthor, null, sContent, obj.toString() );
		}
		
		return list;
	}
	
	/**
	 * Target for a row tap below the chapter level: a new instance of this activity, told which
	 * level to show and what to request.
	 */
	protected Intent browseIntent(String dir, String callin)
    {
		Intent intent = new Intent();
		intent.setClass(BrailleOnlineNavActivity.this, BrailleOnlineNavActivity.class);
        intent.putExtra(dir_index, dir );
        intent.putExtra(dir_callin, callin);
    	return intent;
    }
    
    /**
     * Row layout shared with the adapter and onItemClick: "key" title, "value" request value,
     * "index" level of the next screen, "intent", "author", "content", optional "image", and
     * "sItem", the raw JSON later searched for the cover address. A given imageUrl is downloaded
     * here synchronously.
     */
    protected void addItem(List<Map<String, Object>> data, String title,
    						Intent intent, String index, String value, 
    						String authorName, String imageUrl, String contentStr, String saveItem)
    {
        Map<String, Object> temp = new HashMap<String, Object>();
        temp.put("key", title);
        temp.put("value", value);
        temp.put("index", index);
        if ( imageUrl != null )
            temp.put("image", Util.returnBitMap(imageUrl) );
        temp.put("author", authorName);
        temp.put("content", contentStr);
        temp.put("intent", intent);
        temp.put("sItem", saveItem);
        data.add(temp);
    }
    
	/********************
	 * 根据目录读取数据
	 * 
	 * @param dirRank
	 * @param	idex_start: 开始索引
	 * @param	idex_end  : 结束索引
	 */
	private JSONArray getJsonFromIndex(int dirRank, int idex_start, int idex_end) {
		JSONArray array = null;
		
		// Only book lists and search results are paged; chapter and archive requests send no page.
		// Any other rank, the root included, returns null.
		switch(dirRank) {
        case ONLINE_SHOW_BOOKNAME:
        	// Page number is idex_end / index_size with index_size rows per page; idex_end 20 asks
        	// for page 2 of 10 rows.
        	array = jsonClass.getJsonFromList(dirRank, call_in, call_out, String.valueOf(idex_end / index_size), String.valueOf(index_size));
        	break;
        case ONLINE_SHOW_CHAPTER:
        	array = jsonClass.getJsonFromList(dirRank, call_in, call_out, null, null);
        	break;
        case ONLINE_RAR_BOOK:
        	array = jsonClass.getJsonFromList(dirRank, call_in, call_out, null, null);
        	break;
        case LIST_SEARCH_INDEX:
        	array = jsonClass.getJsonFromList(dirRank, call_in, call_out, String.valueOf(idex_end / index_size), String.valueOf(index_size));
        	break;
		}
		
		return array;
	}
	
    /**
     * Reverses convertIconToString: null input, bad Base64 and non-image bytes all end as null.
     */
    public Bitmap convertStringToIcon(String st)
    {
        Bitmap bitmap = null;
        try
        {  
            byte[] bitmapArray;
            bitmapArray = Base64.decode(st, Base64.DEFAULT);
            bitmap =
                BitmapFactory.decodeByteArray(bitmapArray, 0,
                        bitmapArray.length);
            return bitmap;
        } catch (Exception e)
        {
            return null;
        }

    }
    
    //查询栏，以及书籍描述
   private void loadUI()
   {
	   // Favorites and history have neither a search bar nor a book header.
	   if( call_out != null)
		   return;
	   
	   // The root screen gets the search bar, so tf_search and bt_search must exist in
	   // braille_online_list.
	   if(mDirRank == ONLINE_ROOT)
	   {
		   final EditText et_search = (EditText)findViewById(R.id.tf_search);
		   Button btn_search = (Button)findViewById(R.id.bt_search);
		   
		   btn_search.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                if ( et_search == null )
	                    return;
	                String text = et_search.getText().toString();
                	if(text.length() > 0)
                	{
		                // The text reaches the worker thread through jsonClass and is then used as
		                // call_in for the search request.
		                jsonClass.setTextPara(text);
						new Thread(new Runnable(){
			                @Override
			                public void run()
			                {
								String str = jsonClass.getTextPara();
								call_in = str;
								infArray = getJsonFromIndex(LIST_SEARCH_INDEX, mIndexStart, mIndexEnd);
								// The results replace the list shown, not add to it.
								list = new ArrayList<Map<String, Object>>();
								// On a failed request no update is posted, so the screen keeps
								// showing the previous rows.
								if ( infArray == null )
									return;
	                            
								jsonClass.setOnlineIndex(LIST_SEARCH_INDEX);
								try {
									list = ListOnlineData(infArray, LIST_SEARCH_INDEX);
								} catch (JSONException e) {
									e.printStackTrace();
								}
	                            
								Message msg = new Message();
					            msg.what = LIST_UI_UPDATE;
					            mHandler.sendMessage(msg);
							}
							}
						).start();
                	}
	            }
	        });
	   } else if(mDirRank == ONLINE_SHOW_CHAPTER) {
			// The chapter screen shows the book passed in the extras; sAuthor or sContent may be
			// null when the caller did not send them.
			iv_bookIcon = (ImageView) findViewById(R.id.BookIcon);
			tv_bookname = (TextView) findViewById(R.id.bookname);
			tv_author = (TextView) findViewById(R.id.author);
			tv_content = (TextView) findViewById(R.id.content);
			
			if(sBookName != null)
				tv_bookname.setText(sBookName);
			tv_author.setText(sAuthor);
			tv_content.setText(sContent);
	   }
   }
    
    
    /***********
     * 执行 rar ,doc ,docx下载
     * 
     * @param fileName
     * @param url
     */
    private void execRar5Doc( String fileName, String url)  {
    	// Always stores the download as fileName + ".rar", whatever the url points to, so the
    	// CMD_DOWN_FINISH case takes the unrar branch.
    	sDownRar = fileName + ".rar";
        downTask = new DownLoaderTask(url, sdPath, sDownRar,
        		BrailleOnlineNavActivity.this, mHandler);
        downTask.execute();
    }
    
    /**
     * Downloads sDownUrl as sdPath + "down.rar" and points sOutZipFile at sdPath + "down".
     */
    private void init() {
	    //定位到目录
	    File getFile = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);  

		sdPath = getFile.getAbsolutePath() + "/BrailleStudy/";
		sOutZipFile = sdPath + "down";
	    if (  !isPathExist(sdPath) )
	    {
		    File sdcarDiR =new File(sdPath);
		    if (!sdcarDiR.exists()) {
		    	sdcarDiR.mkdir();
		    }
	    }
	    
    	sDownRar = "down.rar";

        downTask = new DownLoaderTask(sDownUrl, sdPath, sDownRar,
        		BrailleOnlineNavActivity.this, mHandler);
        downTask.execute();
    }
    
    /**********
     * 判断文件是否已经存在
     * @param path
     * @return
     */
	public static boolean isPathExist(String path) {
		  File f = new File(path);
		   
		  if(f.exists()){
		      return true;
		  }
		   return false;
	}
    
	/******************
	 * 将文件重命名为新名称
	 * 
	 * @param path
	 * @param newname
	 */
	@SuppressWarnings("unused")
	private File renameFile(String path, String newname) 
	{  
		// Empty or null arguments give null before any file is touched.
		if ( TextUtils.isEmpty(path) ) 
			{return null;}
		if(TextUtils.isEmpty(newname))
		     {return null;}

	    String oldpath = path;
	    File oldfile = new File(oldpath);
	    String newpath = newname;
	    File newfile = new File(newpath);

	    // The result of renameTo is not checked, so the returned File names the target whether or
	    // not the move happened.
	    oldfile.renameTo(newfile);
	    return newfile;
	   }
    
	/*********
	 * 读取初始format 目录
	 * 
	 * @return
	 */
	private List<Map<String, Object>> getBookLibraryList(String sName) 
	{
		 // The parser is built once per activity and reused.
		 if ( m_xmlPerse == null ) {
			 m_xmlPerse = new xmlPerse();
			 m_xmlPerse.setActivity(this);
		 }
			
	     try {
			// On a parse error list keeps its previous contents, which getSpecNavList then
			// filters.
			list = m_xmlPerse.perseTitle(title_total);
		 } catch (IOException e) {
			e.printStackTrace();
		 } catch (XmlPullParserException e) {
			e.printStackTrace();
		 }
		 
	     list = getSpecNavList(list, sName);
	     return list;
	}
	
	/*********
	 * 读取解压后的书籍列表
	 * 
	 * @return
	 */
	private List<Map<String, Object>> getUnrarBookList(String sUrl) 
	{
		// sUrl is "doc|<folder>" or "docx|<folder>"; text that does not start with "doc|" and
		// contains no "docx|" returns null.
		String sStart = sUrl.startsWith("doc|") ? "doc|" : "docx|";
		int index = sUrl.indexOf(sStart);
		String sName, sPath;
		JSONObject maparray = null;
		if ( index >= 0 ) {
			sPath = sUrl.substring(index + sStart.length(), sUrl.length());
			//rar 包内容
			if ( sPath.equals("null")) {
				return null;
			}
			
	        // .docx files are searched first, recursively, and .doc files only when none were
	        // found. A missing folder yields null. An existing folder with no documents yields an
	        // empty list, which initList shows as an empty screen.
	        JSONArray array = getAllFiles(sPath, ".docx");
	        if ( array == null || array.length() <= 0) {
		        array = getAllFiles(sPath, ".doc");
	        }
	        
	        List<Map<String, Object>> arraylist = null;
	        if(array != null){
	        	arraylist = new ArrayList<Map<String, Object>>();
		        int len = array.length();  
		        
		        for(int i=0;i<len;i++) {  
		            Map<String,Object> data = new HashMap<String,Object>();
		            String aa;
		            try {
						maparray = (JSONObject)array.get(i);
						String nn = (String) maparray.get("name");  
						aa = (String)maparray.get("path");  		//这里是路径
					} catch (JSONException e) {
						e.printStackTrace();
						aa = null;
					}  
					// Row title is the file name with its extension: ".../book/ch1.docx" gives
					// "ch1.docx".
					sName = aa.substring(aa.lastIndexOf("/") + 1, aa.length());
				    data.put("name", sName);
				    data.put("url", aa);
				    // The reader receives this style for every row, .doc files included.
				    data.put("style", "docx|"); 
				    data.put("key", sName);
				    data.put("value", aa);
				    // Index "3" routes a tap to the ONLINE_RAR_BOOK branch of onItemClick, which
				    // reads "name", "url" and "style".
				    data.put("index", String.valueOf(ONLINE_RAR_BOOK));  //方便统一处理
				    arraylist.add(data); 
		        }
	        }

			return arraylist;
		}
		else {
			return null;
		}
		
	}
	
	
	/*********************
	 * 得到目录阶段
	 * @param listSrc
	 * @param sName
	 * @return
	 */
	private List<Map<String, Object>> getSpecNavList(List<Map<String, Object>> listSrc, String sName) 
	{
		// With rows [root A, x, y, root B, z] and sName "A" the result is [x, y]; with sName "" it
		// is [root A, root B]. A name with no matching root gives an empty list.
		List<Map<String, Object>> listSec = new ArrayList<Map<String, Object>>();
		boolean     bCopyList   =   false;
		if ( sName.length() == 0) {
			for(int i=0; i<listSrc.size(); i++)  
	        {  
	            Map<String, Object> temp = listSrc.get(i);
	            if( temp.get("style").toString().equals("root") ) {
	                listSec.add(temp);
	            }
	        } 
		} else {
			for(int i=0; i<listSrc.size(); i++) 
	        {  
	            Map<String, Object> temp = listSrc.get(i);
	            if ( temp.get("name").toString().equals( sName ) 
	                    && temp.get("style").toString().equals("root") ) {
	            	bCopyList = true;
	            }
                else if ( bCopyList==true) {
                	if ( temp.get("style").toString().equals("root") )
                	    break;
                	else
                		listSec.add(temp);
                }
	        }
		}
		
		return listSec;
	}
	
	/**************
	 * 获取目录下所有对应的源文件
	 * @param dirPath
	 * @param suffix 后缀名，包括 . 
	 * @return
	 */
	public static JSONArray getAllFiles(String dirPath, String suffix){
		  // Searches recursively. Null means dirPath is missing or cannot be listed; an existing
		  // folder with no match gives an empty array. Matches from sub-folders are merged into
		  // one flat array.
		  File dir = new File(dirPath);
		  if (!dir.exists()) {
		   return null;
		  }
		 
		  File[] files = dir.listFiles();
		  if (files == null) {
		   return null;
		  }
		  int iPos;
		  JSONArray arrayObj = new JSONArray();
		  JSONObject  obj = null;
		  for (File f : files) {
		   if (f.isFile() && f.getName().endsWith(suffix)) {
			   String sName = f.getName();
			   String sPath = f.getAbsolutePath();

			   // Drops the last five characters, the length of ".docx": "ch1.docx" becomes "ch1".
			   iPos = sName.length() - 5;
			   sName = f.getName().substring(0, iPos );
			   
			   obj = new JSONObject();
			   try {
				obj.put("name", sName);
				obj.put("path", sPath);
			   } catch (Exception e) {
			    }
			   arrayObj.put(obj);
		   } else if (f.isDirectory()) {
		    JSONArray sub = getAllFiles(f.getAbsolutePath(), suffix);
		    for (int i = 0; sub != null && i < sub.length(); i++) {
		     arrayObj.put(sub.opt(i));
		    }
		   }
		  }
		  return arrayObj;
		 }
	
    private void unZipRun()
    {
		// Runs on the main thread from mHandler. It strips the four-character extension, so
		// "Book.zip" unpacks into sdPath + "Book".
		int iPos = sDownRar.length() - 3 - 1;
		String sDestDir = sDownRar.substring(0, iPos);
		sOutZipFile = sdPath + sDestDir;
    	if (!isPathExist(sOutZipFile) ) 
    	{
    		File sdcarDiR =new File(sOutZipFile);
    		if (!sdcarDiR.exists()) {
    			sdcarDiR.mkdir();
    		}
    	}
    	
        String sTmpFile;
    	try {
    		// A failure is printed and treated like an empty result, which skips opening anything;
    		// the handler still reopens the download gate afterwards.
    		sTmpFile = UnzipFile.unzip(sdPath+sDownRar, sOutZipFile);
		} catch (Exception e) {
			e.printStackTrace();
			sTmpFile = "";
		}
    	
    	if ( sTmpFile.length() > 0 ) {
			//接收所选的书本信息
            String tag = "docx|";
    		JSONArray arrayobj = getAllFiles(sOutZipFile, ".docx" );
    		if ( arrayobj != null ) {
	    		Intent intent = new Intent(this, BrailleOnlineNavActivity.class);
	    		// getFileName gives the last sub-folder inside the output folder, or the folder
	    		// itself when there is none; the new instance then lists the documents under it.
	    		String sExistFile = getFileName(sdPath+sDestDir );
	    		intent.putExtra("userSelect", tag+sExistFile);  
	    		intent.putExtra("key", tag+sExistFile);
	    		intent.putExtra("value", tag+sExistFile); 
	    		intent.putExtra("index", String.valueOf(ONLINE_RAR_BOOK));  //方便统一处理
	    		startActivity(intent);  
    		}
    		
    		// getAllFiles returns null only for a missing or unreadable folder, so this .doc
    		// branch runs only then. An existing folder with no .docx still takes the branch
    		// above, and getUnrarBookList falls back to .doc on its own.
    		if(arrayobj == null)
    		{
    			tag = "doc|";
        		arrayobj = getAllFiles(sOutZipFile, ".doc" );
        		if ( arrayobj != null ) {
    	    		Intent intent = new Intent(this, BrailleOnlineNavActivity.class);
    	    		String sExistFile = getFileName(sdPath+sDestDir );
    	    		intent.putExtra("userSelect", tag+sExistFile);  
    	    		intent.putExtra("key", tag+sExistFile);
    	    		intent.putExtra("value", tag+sExistFile); 
    	    		intent.putExtra("index", String.valueOf(ONLINE_RAR_BOOK));  //方便统一处理
    	    		startActivity(intent);  
        		}
    		}
    		
    	}
    	
    }
    
    /*******
     * 执行rar格式解压文件
     */
    private void unRarRun()
    {
		int iPos = sDownRar.length() - 3 - 1;
		String sDestDir = sDownRar.substring(0, iPos);
		sOutZipFile = sdPath + sDestDir;
    	if (!isPathExist(sOutZipFile) ) 
    	{
    		File sdcarDiR =new File(sOutZipFile);
    		if (!sdcarDiR.exists()) {
    			sdcarDiR.mkdir();
    		}
    	}
    	
    	// Extraction runs on the main thread inside the handler; an IOException is printed and the
    	// search below still runs on whatever was written.
    	RarFile extractor = new RarFile(sdPath+sDownRar);// 这里填压缩文件  
        try {
			extractor.extractAll(sOutZipFile,null);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		//接收所选的书本信息
        String tag = "docx|";
		// Same hand-off as in unZipRun: a new instance of this activity lists the unpacked
		// documents.
		JSONArray arrayobj = getAllFiles(sOutZipFile, ".docx" );
		if ( arrayobj != null ) {
    		Intent intent = new Intent(this, BrailleOnlineNavActivity.class);
    		String sExistFile = getFileName(sdPath+sDestDir );
    		intent.putExtra("userSelect", tag+sExistFile);
    		intent.putExtra("key", tag+sExistFile);
    		intent.putExtra("value", tag+sExistFile);
    		intent.putExtra("index", String.valueOf(ONLINE_RAR_BOOK));  //方便统一处理
    		startActivity(intent);  
		}
		
		if(arrayobj == null)
		{
			tag = "doc|";
    		arrayobj = getAllFiles(sOutZipFile, ".doc" );
    		if ( arrayobj != null ) {
	    		Intent intent = new Intent(this, BrailleOnlineNavActivity.class);
	    		String sExistFile = getFileName(sdPath+sDestDir );
	    		intent.putExtra("userSelect", tag+sExistFile);  
	    		intent.putExtra("key", tag+sExistFile);
	    		intent.putExtra("value", tag+sExistFile); 
	    		intent.putExtra("index", String.valueOf(ONLINE_RAR_BOOK));  //方便统一处理
	    		startActivity(intent);  
    		}
		}
		
    }
     
    /***********
     * 执行 bword 命令
     */
	private void execBwordUrl() {
		// Fallback for books whose file is only a "bword" address. It searches the catalog with
		// call_in, which RunNavigateZip set to the book title, and downloads the first hit whose
		// detail FileList holds "word".
		new Thread(new Runnable(){
            @Override
            public void run()
            {
            	String tag = null;
            	String sUrl, sTemp = null, sName = null;
            	int index, findex, istart;
                JSONObject   obj = null;
                
                //获取当前在线数据
				infArray = getJsonFromIndex(LIST_SEARCH_INDEX, mIndexStart, mIndexEnd);
				if ( infArray == null )
					return;
				
                index = infArray.length();
                for (int i = 0; i < index; i++) {
        			obj = null;
        			sTemp = null;
					try {
						obj = infArray.getJSONObject(i);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// Each hit is looked up by its Identifier through the detail request, and the
					// first detail object's FileList decides.
					sUrl = getJsonData(obj, "Identifier");
					if ( sUrl == null)
						continue;
	                sTemp = EBrailleJson.SERVER + "GetEBrailleDetail&dbCode=BRAILLE&Identifier=";
	                sTemp += sUrl;
					JSONArray array = jsonClass.getJsonArray(sTemp, "Items");
					if ( array == null || array.length() == 0 ) {
						sTemp = null;
						continue;
					}
					
					try {
						obj = array.getJSONObject(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					sTemp = getJsonData(obj, "FileList");
					// A detail qualifies when "word" appears after position 0 of its FileList;
					// then sName is its title and the loop stops. Every other outcome resets sTemp
					// to null, so after the loop sTemp is non-null only together with a set sName.
					findex = sTemp.indexOf("word");
					if ( findex > 0) {
						sName = getJsonData(obj, "Title");
						break;
					}
					// 未找到 word 格式的书籍
					sTemp = null;
				}

				if ( sTemp != null)
				{
					//分析出docx等
					findex = sTemp.indexOf("|");
					if ( findex > 0) {
						istart = sTemp.indexOf("doc");
						if ( istart > 0) {
							if ( istart > findex) {
								istart = findex+1;
								sTemp = sTemp.substring(istart, sTemp.length() );
							} else {
								sTemp = sTemp.substring(0, findex);
							}
						}
						istart = sTemp.indexOf("docx");
						if ( istart > 0) {
							if ( istart > findex) {
								istart = findex+1;
								sTemp = sTemp.substring(istart, sTemp.length() );
							} else {
								sTemp = sTemp.substring(0, findex);
							}
						}
						index = sTemp.indexOf("bword");
						if ( index > 0) {
							if ( index > findex) {
								sTemp = sTemp.substring(0, findex);
							} else {
								sTemp = sTemp.substring(findex + 1, sTemp.length() );
							}
						}
					}
						
                    // Names are cut to ten characters before the extension, as in RunNavigateZip.
                    if (sName.length() > 10)
                    {
                        sName = sName.substring(0, 10);
                    }
                    // "docx" is tested before "doc" because "doc" also matches inside "docx". If
                    // none of the four matches, sDownRar keeps its previous value.
                    if ( sTemp.indexOf("docx") > 0 ) {
                        tag = ".docx";
                        sDownRar = sName + tag;
                    } else if ( sTemp.indexOf("doc") > 0 ) {
                        tag = ".doc";
                        sDownRar = sName + tag;
                    } else if ( sTemp.indexOf("rar") > 0 ) {
                        tag = ".rar";
                        sDownRar = sName + tag;
                    } else if ( sTemp.indexOf("zip") > 0 ) {
                        tag = ".zip";
                        sDownRar = sName + tag;
                    }
                    
                    // The task is given mHandler; the CMD_DOWN_FINISH case then opens or unpacks
                    // the file by the extension in sDownRar.
                    downTask = new DownLoaderTask(sTemp, sdPath, sDownRar,
                    		BrailleOnlineNavActivity.this, mHandler);
                    downTask.execute();
                    return;
				}
						
				// The toast must be posted to the UI thread; the worker then waits a second so it
				// can be seen before finish.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(BrailleOnlineNavActivity.this, "书籍不存在", Toast.LENGTH_SHORT).show();
					}
				});
				try {
                	Thread.sleep(1000);
                } catch (InterruptedException e) {
					e.printStackTrace();
				}
				finish();
			}
		}).start();
	}
	
	
    /**
     * Returns the path of the last sub-folder in the order listFiles reports, which File does not
     * define. It returns the given path when there is no sub-folder, and null when the path cannot
     * be listed.
     */
    public String getFileName(String filePath){
    	String fileName = null;
    	new Vector<String>();
    	File dirFile = new File(filePath);
    	File[] files = dirFile.listFiles();
    	if(files == null){
    		return null;
    	}
		
        for (int i = 0; i < files.length; i++) {
        	if(files[i].isDirectory()){
        		fileName = files[i].toString();
        	}
        }
        
        if(fileName != null)
        	return fileName;
        
    	return filePath;
    }
	
	/**
	 * 跳转到章节页面
	 */
	private void RunNavigateZip(final String key, final String index, final String BookName)
	{
		// mbCanRarFile acts as a gate that blocks a second start until the flag is set again.
		// Flow: speak a tip, fetch the book detail on a worker thread and store its metadata in
		// Util. Then open a local copy, download the chosen file, or post BOOK_BWORD_EXEC.
		if ( mbCanRarFile == false )
			return;
		
		mbCanRarFile = false;
		// index is the row's level string; onItemClick passes "2", so the detail request is made
		// at the chapter level with key as its value.
		final int position = Integer.valueOf(index);
		Message msg = new Message();
        msg.what = SHOW_MSG_TIPS;
        msg.obj = "解压中，请稍侯";
        mHandler.sendMessage(msg);
        
        new Thread(new Runnable(){
            @Override
            public void run()
            {
                JSONArray array = jsonClass.getJsonFromList(position, key, null, null, null);
                // An empty answer falls back to a local BookName + ".rar"; when that file exists
                // its unpacked folder is opened. With a BookName the gate reopens either way.
                if ( array == null || array.length() == 0) {
                	if ( BookName != null)
                	{
                		sDownRar = BookName + ".rar";
                        String strFileName = sdPath + sDownRar;
                        File f = new File(strFileName );
                        mbCanRarFile = true;
                        if(f.exists())
                        {
                        	int iPos = sDownRar.length() - 3 - 1;
                        	String sDestDir = sDownRar.substring(0, iPos);
                        	String sExistFile = getFileName(sdPath+sDestDir );
                        	if ( sExistFile == null )
                        		return;
                            Intent intent = new Intent(BrailleOnlineNavActivity.this, BrailleOnlineNavActivity.class);
                            intent.putExtra("capterUrl", strFileName);
                            intent.putExtra("title", BookName);
                            intent.putExtra("userSelect", "docx|" + sExistFile);  
                            startActivity(intent);  
                        }
                	}
                	return;
                }
                //读取原始数据
                Util.sCurBookName = getOnlineData(array, "Title");
                Util.sAuthor = getOnlineData(array, "Author");
                Util.sContent = getOnlineData(array, "Abstract");
                Util.sImage = getOnlineData(array, "ImageUrl");
                Util.sValue = key;
                
                String downloadRar = getOnlineUrl(array);
                Util.sCurBookUrl = downloadRar;
                // No direct address, from a "bword" file or a missing FileList: the title goes
                // into call_in and execBwordUrl searches for a Word copy.
                if( downloadRar == null)
                {
                	JSONObject  obj = null;
                	String sTitle = null;
	                //层层获取识别码
	                try {
                    	obj = array.getJSONObject(0);
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    				sTitle = getJsonData(obj, "Title");
	                call_in = sTitle;
	                
	                Message msg = new Message();
	                msg.what = BOOK_BWORD_EXEC;
	                mHandler.sendMessage(msg);
                	return;
                }

                String sTitle = getOnlineData(array, "Title");
                // A 14-character title keeps its first 10 characters, then gets the extension
                // found in the address: ".docx" before ".doc", since "doc" matches inside "docx",
                // then ".rar", then ".zip".
                if (sTitle.length() > 10) {
                	sTitle = sTitle.substring(0, 10);
                }
                if ( downloadRar.indexOf("docx") > 0 ) {
                    String tag = ".docx";
                    sDownRar = sTitle + tag;
                } else if ( downloadRar.indexOf("doc") > 0 ) {
                    String tag = ".doc";
                    sDownRar = sTitle + tag;
                } else if ( downloadRar.indexOf("rar") > 0 ) {
                    String tag = ".rar";
                    sDownRar = sTitle + tag;
                } else if ( downloadRar.indexOf("zip") > 0 ) {
                    String tag = ".zip";
                    sDownRar = sTitle + tag;
                }
                
                //分析出docx等bword
                int index1 = downloadRar.indexOf("Word");
                int index2 = downloadRar.indexOf("|");
                String sUrl;
                if ( index1 < index2) {
                	sUrl = downloadRar.substring(0, index2);
                } else {
                	sUrl = downloadRar.substring(index2 + 1, downloadRar.length());
                } 
                
                //判断文件是否已经存在，若存在则直接进入不再下载
                String strFileName = sdPath + sDownRar;
                File f = new File(strFileName );
                // A file already downloaded under the same name is not fetched again.
                if(f.exists())
                {
                	mbCanRarFile = true;
                	// A document is not unpacked: it opens as after its download.
                	if (sDownRar.indexOf("doc") > 0) {
                		mHandler.sendEmptyMessage(CMD_DOWN_FINISH);
                		return;
                	}
                	// For an archive, the unpacked folder is opened instead of extracting again:
                	// sDownRar without its four-character extension names the folder, and a new
                	// instance lists the documents in its last sub-folder.
                	int iPos = sDownRar.length() - 3 - 1;
                	String sDestDir = sDownRar.substring(0, iPos);
                	String sExistFile = getFileName(sdPath+sDestDir );
                	
                    Intent intent = new Intent(BrailleOnlineNavActivity.this, BrailleOnlineNavActivity.class);
                    intent.putExtra("capterUrl", sUrl);
                    intent.putExtra("title", BookName);
                    intent.putExtra("userSelect", "docx|" + sExistFile);  
                    startActivity(intent);  
                    return;
                }
                
                // The gate stays closed until the CMD_DOWN_FINISH or DOWN_FAILED case reopens it.
                if ( sUrl != null) {
                    downTask = new DownLoaderTask(sUrl, sdPath, sDownRar,
                    		BrailleOnlineNavActivity.this, mHandler);
                    downTask.execute();
                }
            }

		}
				
		).start();
	}
	
	/**********************
	 * 列表点击
	 * 
	 *
	 */
	public class listClickListener implements ListView.OnItemClickListener  
	{
		/**
		 * Encodes a bitmap as Base64 PNG text for the dir_image extra; the quality 100 argument
		 * has no effect for PNG. A null bitmap gives "", which convertStringToIcon turns back into
		 * null.
		 */
		public String convertIconToString(Bitmap bitmap)
	    {
	        if (bitmap == null)
	            return "";
	        
	        // 将Bitmap转换成字符串
	        String string = null;
	        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
	        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
	        byte[] bytes = bStream.toByteArray();
	        string = Base64.encodeToString(bytes, Base64.DEFAULT);
	        return string;
	    }
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) 
		{
		    // The static mbOpenPage stays true for one second after any accepted click, including
		    // one that is then consumed by bLongPress.
		    if(mbOpenPage)
		    	return;
		    
		    mbOpenPage = true;
            // Cancelling drops a pending reset from a previous click, and the new Timer schedules
            // a fresh one-second reset.
            if(mTimer != null)
            {
                mTimer.cancel();
                mTimer = null;
            }

            if(mTask != null)
            {
                mTask = null;
            }		    
            //my task
            mTimer = new Timer();
            mTask = new Task();
            mTimer.schedule(mTask, 1000);
			
		    
			if ( bLongPress )
			{
				bLongPress = false;
				return;
			}
			
			// Rows follow addItem's layout, or getUnrarBookList's for unpacked folders.
			Map<?, ?> map = (Map<?, ?>) parent.getItemAtPosition(position);
			String key = map.get("key").toString();
			String value = map.get("value").toString();
			String index = map.get("index").toString();
			int indexVal = Integer.parseInt(index);
			
			// Levels 0 and 1 open another list screen through the row's stored Intent; level 2
			// downloads; level 3 opens a local document in the reader.
			if ( indexVal < ONLINE_SHOW_CHAPTER ) {
				 key = map.get("key").toString();
			     Intent intent = (Intent)map.get("intent");
			     
			     // The stored Intent is the same object each time the row is tapped, so these puts
			     // overwrite earlier values.
			     intent.putExtra("title", key );
			     intent.putExtra(dir_callin, value);
			     intent.putExtra(dir_index, index);
			     
			     // A row leaving the book list carries its author, abstract, cover and name to the
			     // chapter page; "author" and "content" must not be null here.
			     if(mDirRank == ONLINE_SHOW_BOOKNAME)  //显示书籍信息
			     {
			    	 Bitmap bmp = (Bitmap)map.get("image");
			    	 String Author = map.get("author").toString();
			    	 String Content = map.get("content").toString();
			    	 String sImage =  convertIconToString(bmp);
			    	 String sBookName =  map.get("key").toString();
			    	 
			    	 intent.putExtra(dir_author, Author);
			    	 intent.putExtra(dir_content, Content);
			    	 intent.putExtra(dir_image, sImage );
			    	 intent.putExtra(dir_BookName, sBookName );
			     }
		    	 
			     startActivity(intent);
			} else if ( indexVal == ONLINE_SHOW_CHAPTER ) { //带跳转页面的页面
				//跳转到下层页面
				RunNavigateZip( value, index, key);

			} else if( indexVal == ONLINE_RAR_BOOK ) {
				String name = map.get("name").toString();
				String url = map.get("url").toString();
				String style = map.get("style").toString();
	
				Intent intent = new Intent(BrailleOnlineNavActivity.this, BrailleTouchActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("url", url);
				intent.putExtra("title", key );
				intent.putExtra("style", style);
				// The second "title" put replaces the first, so the reader shows the file name.
				intent.putExtra("title", name);
				startActivity(intent);
			}
		}
	}
	
	/**********************
	 * 列表滚动
	 * 
	 *
	 */
	public class listScrollListener implements ListView.OnScrollListener
	{
		@Override  
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {  
            // Runs on every scroll step. When all rows fit on screen firstVisibleItem is 0, so
            // this first test wins and no next page is requested.
            if (firstVisibleItem == 0) {        
                Log.d("ListView", "##### 滚动到顶部 #####");  
            } else if (firstVisibleItem + visibleItemCount == totalItemCount) {  
                Log.d("ListView", "##### 滚动到底部 ######");     
                //滚动到底部自动加载  
                if ( url_receive == null )
        			return; // 根目录下不滚动
        		
                mDirRank = Integer.valueOf(url_receive);
                // Paging applies only to book lists, and bListScrolling lets only one request run
                // at a time.
                if( mDirRank == ONLINE_SHOW_BOOKNAME && bListScrolling == false )
                {
        			bListScrolling = true;
        			
	                new Thread(new Runnable(){
		                @Override
		                public void run()
		                {
		                	int nInt = 0;
		                    if ( url_receive == null )
		                    {
		                    	infArray = jsonClass.getJsonFromList(ONLINE_ROOT, null, null, null, null);
		                    }
		                    else
		                    {
		                    	// Advances the window by one page: 1..10 becomes 10..20, so
		                    	// getJsonFromIndex asks for page 2.
		                    	mIndexStart = mIndexEnd;
		                    	mIndexEnd += index_size;
		                    	nInt = Integer.parseInt(url_receive);
		                    	infArray = getJsonFromIndex(nInt, mIndexStart, mIndexEnd);
		                    }
		                	
		                	if ( infArray == null )
		                		return;
		                	
		                    jsonClass.setOnlineIndex(nInt);
							try {
								// New rows are appended to the rows already shown.
								list = ListOnlineData(infArray, nInt);
							} catch (JSONException e) {
								e.printStackTrace();
							}
	                        if ( list == null )
	                        	return;
	                        
		                    Message msg = new Message();
		                    msg.what = LIST_UI_UPDATE;
		                    mHandler.sendMessage(msg);
		                    
		                    if ( nInt == ONLINE_SHOW_BOOKNAME )
		                    {
			                    msg = new Message();
			                    msg.what = LIST_UI_PROGRESS;
			                    mHandler.sendMessage(msg);
		                    }
		                }
	                }).start();
                }
            }
        } 
  
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) { 
        	
        }  
	}
	
	/*********************
	 * 后台执行命令
	 *
	 */
	Handler mHandler = new Handler() 
	{
		// mHandler is built with the default constructor while the activity is constructed on the
		// main thread, so every case runs there and may touch views; long work in a case blocks
		// the UI.
		@Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
	            // Chooses the action from sDownRar's name: "rar" is tested before "zip", both
	            // before the document types, and then the download gate reopens.
	            case CMD_DOWN_FINISH:
	            {
	            	//解压
	            	if(sDownRar.indexOf("rar") > 0)
	            	{
	            		unRarRun();
	            	}
	            	else if(sDownRar.indexOf("zip") > 0)
	            	{
	            		unZipRun();
	            	}
	            	else if(sDownRar.indexOf("doc") > 0 || sDownRar.indexOf("docx") > 0){
		            	
		            	// "Book.docx" gives style "docx|", and the reader gets sdPath +
		            	// "Book.docx".
		            	String tag = "";
		            	if(sDownRar.indexOf("docx") > 0)
		            	{
		            		tag = "docx|";
		            	}
		            	else if(sDownRar.indexOf("doc") > 0)
		            	{
		            		tag = "doc|";
		            	}
		    			//跳转到阅读界面
		    			Intent intent = new Intent(BrailleOnlineNavActivity.this, BrailleTouchActivity.class);
		    			intent.putExtra("name", sDownRar);
		    			intent.putExtra("url", sdPath+sDownRar );
		    			intent.putExtra("style", tag);
		    		
		    			startActivity(intent);
	            	}
	    			mbCanRarFile = true;
	            	break;
	            }
	            // The gate reopens so the user can start the download again.
	            case DownLoaderTask.DOWN_FAILED:
	            {
	            	Toast.makeText(BrailleOnlineNavActivity.this, "下载失败", Toast.LENGTH_LONG).show();
	            	mbCanRarFile = true;
	            	break;
	            }
	            // Rebinding resets the scroll to the first row, also after a new page is appended;
	            // fresh click and scroll listeners are installed each time.
	            case LIST_UI_UPDATE:
	            {
	                if (list == null || listView == null)
	                    return;
	            	listAdapter.setListData(list);
	                listView.setAdapter(listAdapter);
		            listView.setSelection(0);
		            listView.setVisibility( View.VISIBLE);
		            listView.setOnItemClickListener(new listClickListener());
		            listView.setOnScrollListener(new listScrollListener() );
	            	break;
	            }
	            case SHOW_MSG_TIPS: //语音提示
	            {
	            	String tips = (String) msg.obj;
	            	if (MainActivity.tts != null)
	            		MainActivity.tts.speak(tips);
	            	break;
	            }
	            // This case has no break, so after starting its image thread it also runs the
	            // BOOK_BWORD_EXEC case below.
	            case LIST_UI_HISTORY: //更新列表图片后继续执行bword命令
	            {
	                new Thread(new Runnable(){
		                @Override
		                public void run()
		                {
		    	            UpdateBmpData();
			    			try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
		                    Message msg = new Message();
		                    msg.what = LIST_UI_UPDATE;
		                    mHandler.sendMessage(msg);	                    
		                    bListScrolling = false;
		    		 	}
	                }
	                ).start();
	            }
	            case BOOK_BWORD_EXEC: //执行bword命令
	            {
	            	execBwordUrl();
	            	break;
	            }
	            // When the list is empty the dialog finishes the activity on OK, but the code
	            // below still runs first and binds the empty list.
	            case ONLINE_HISTORYLIST_COMPLETE: //浏览历史读取完成
	            {
	                if (Util.historyList.size() == 0)
	                {
	                    AlertDialog.Builder builder = new AlertDialog.Builder(BrailleOnlineNavActivity.this);
	                    builder.setTitle("提示");
	                    builder.setMessage("当前没有记录");
	                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which)
	                        {
	                        	finish();
	                        }
	                    });
	                    builder.show();
	                }
	            	
                	MainActivity.tts.speak("删除成功");
                	list = Util.historyList;
                	// Favorites use this same level below.
                	mDirRank = BrailleOnlineNavActivity.ONLINE_SHOW_HISTORY;
                	listAdapter.setListData(Util.historyList);
                	listAdapter.setDirRank(mDirRank);
	            	Message msg1 = new Message();
	            	msg1.what = LIST_UI_UPDATE;
	            	mHandler.sendMessage(msg1);
	            	break;
	            }
	            case ONLINE_FAVORITELIST_COMPLETE: //收藏列表读取完成
	            {
	                if (Util.favoriteList.size() == 0)
	                {
	                    AlertDialog.Builder builder = new AlertDialog.Builder(BrailleOnlineNavActivity.this);
	                    builder.setTitle("提示");
	                    builder.setMessage("当前没有记录");
	                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which)
	                        {
	                        	finish();
	                        }
	                    });
	                    builder.show();
	                }	                 
                	MainActivity.tts.speak("删除成功");
                	list = Util.favoriteList;
                	mDirRank = BrailleOnlineNavActivity.ONLINE_SHOW_HISTORY;
                	listAdapter.setListData(Util.favoriteList);
                	listAdapter.setDirRank(mDirRank);
	            	Message msg1 = new Message();
	            	msg1.what = LIST_UI_UPDATE;
	            	mHandler.sendMessage(msg1);
	            	break;
	            }
	            // Downloads cover images off the main thread, waits one second, rebinds, and only
	            // then allows the next page to load.
	            case LIST_UI_PROGRESS: //更新列表图片
	            {
	                new Thread(new Runnable(){
		                @Override
		                public void run()
		                {		    			 	    
		    			    //更新当前数据
		    	            UpdateCurData();
			    			try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
		                    Message msg = new Message();
		                    msg.what = LIST_UI_UPDATE;
		                    mHandler.sendMessage(msg);	                    
		                    bListScrolling = false;
		    		 	}
	                }
	                ).start();
	            	break;
	            }
                case ONLINE_BTN_DEL: //长按删除
                {
                	// msg.arg1 is the zero-based row while stored entries count from 1, so row 0
                	// deletes entry 1. The dialog opens before the delete runs.
                	final int position = msg.arg1;
                	AlertDialog.Builder builder = new AlertDialog.Builder(BrailleOnlineNavActivity.this);
                	builder.setTitle("提示");
                	builder.setMessage("删除结束");
                	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                		@Override
                		public void onClick(DialogInterface dialog, int which)
                		{

                		}
               	});
                	builder.show();
                	
                	if(call_out != null)
                	{
                		if(call_out.equals("1"))
                		{
			            	Util.delPrefenceString(BrailleOnlineNavActivity.this, position + 1, "favorite");
		                	// The 500 ms sleeps run on the main thread before the list is
		                	// reloaded.
		                	try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}	               
			                RunFavorateData();
                		}
                		else if (call_out.equals("2")) {
			            	Util.delPrefenceString(BrailleOnlineNavActivity.this, position + 1, "history");
		                	try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

			            	RunHistoryData();
                		}
                	}
            
                    break;
                }
                // Clears the whole favorites or history store, reloads it and speaks a
                // confirmation; nothing happens when call_out is null.
                case ONLINE_BTN_EMPTY:
                {
                	if(call_out != null)
                	{
                		if(call_out.equals("1"))
                		{
	        	            Util.emptyPrefenceData(BrailleOnlineNavActivity.this, "favorite");
		                	try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
			                RunFavorateData();
                		}
                		else if (call_out.equals("2")) {
                			Util.emptyPrefenceData(BrailleOnlineNavActivity.this, "history");
		                	try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
			                RunHistoryData();
                		}
	                	
	                	MainActivity.tts.speak("清空成功");
                	}
	                break;
                }
                // Reopens a saved book through RunNavigateZip with the level stored in its entry;
                // a call_out other than "1" or "2" leaves listTemp null and does nothing.
                case ONLINE_BTN_OPEN: //长按打开
                {
                	final int position = msg.arg1;
                	List<Map<String, Object>> listTemp = null;
                	if(call_out != null)
                	{
                		if(call_out.equals("1"))
                		{
                			listTemp = Util.favoriteList;
                		}
                		else if (call_out.equals("2")) {
                			listTemp = Util.historyList;
                		}
                	}
                	
                	if ( listTemp != null) 
                	{
                        // position must lie within the list, or get throws.
                        Map<?, ?> map = listTemp.get(position);
                        final String value = map.get("value").toString();
                        final String index = map.get("index").toString();
                        int indexVal = Integer.parseInt(index);
                        String key = map.get("key").toString();
                        
			      		RunNavigateZip( value, index, key);
	                    
                	}
                    
                    break;
                }              

            }
		}
	};

}
