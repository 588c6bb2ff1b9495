/*
 * Supplies list rows for an online book browser in one of several layouts chosen by mDirRank:
 * plain title rows with a ">" marker, book rows with a scaled cover, author and shortened
 * description, and history rows that add delete, clear and open buttons. The caller fills the rows
 * with setListData and picks the layout with setDirRank before the list is drawn, and getView
 * reads different map keys at each level. History-row buttons do no work themselves but post
 * messages to the Handler given to the constructor. searchLocalFile checks whether a file name is
 * already present in the fixed download folder.
 */
package cn.evvetia.starlib.braillebook.download;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvetia.starlib.braillebook.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class BrailleOnlineAdapter extends BaseAdapter {

	//listview头三个级别常量下标定义
	public static final int ONLINE_ROOT = 0, ONLINE_SHOW_BOOKNAME = 1,ONLINE_SHOW_CHAPTER = 2,ONLINE_SHOW_HISTORY = 25;
	//历史记录按钮事件常量下标定义
	public static final int ONLINE_BTN_DEL = 21,ONLINE_BTN_EMPTY = 22,ONLINE_BTN_OPEN = 23;
	//下载完成事件表
	public static final int DOWNLOAD_COMPLETE = 6;//下载完成

	//listview 显示的数据源
	List<Map<String, Object>> myData = null; 
	//当前处理的目录级别
	public int mDirRank=0;
	String mKey;//Map值
	String mDir;//目录名
	String mIndex;//Map其它键值
	JSONArray jArray=null;

	//已生成的列表项视图
	private List<View> viewList;
	//handler对象
	private Handler mMainHandler;

	public Activity activity;
	//下载路径
	private static final String ebook_download_path = "/mnt/sdcard/BrailleRead/online/";
	int mPosition=-1;//当前处理的历史记录索引，删除它需要
	/***
	 * 
	 * @param activity ：父窗口实例
	 * @param handler ：接收按钮事件的handler
	 */
	public BrailleOnlineAdapter(Activity activity,Handler handler) {
		// The activity is kept for its layout inflater, which getView uses to build every row.
		this.activity =activity;
		this.mPosition=-1;//当前处理的历史记录索引，删除它需要
		//存储窗口容器
		this.viewList = new ArrayList<View>();

		//传递当前handler对象
		mMainHandler = handler;
	}

	/**
	 * getCount calls size() on this list, so it must be set before the adapter is attached, or
	 * that call throws.
	 */
	void setListData(List<Map<String, Object>> data){
		this.myData=data;
	}
	void setDirRank(int dirRank){
		this.mDirRank=dirRank;
	}

	//总listviewitem数目
	public int getCount() {

		return myData.size();
	}
	//指定的索引对应的数据项
	public Object getItem(int position) {

		return myData.get(position);
	}

	//索引对应的行号，此处固定返回0
	public long getItemId(int position) {

		return 0;
	}

	/**
	 * 下面为内置类
	 */
	public final class BookViewHolder {
		public TextView title;
		public ImageView image;
		public TextView status;//进度标志
	}
	/**
	 * 下面为内置类
	 */
	public final class ShowBookViewHolder {
		public TextView bookname;
		public ImageView image;
		public TextView author;//作者
		public TextView content;//文字说明
		/**
		 * Only history rows look these buttons up; in book-level rows they stay null.
		 */
		public Button btnDel,btnEmpty,btnOpen; 
	}   	

	/**
	 * 位图缩放处理，生成新位图送回
	 * @param bm
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public Bitmap zoomImg(Bitmap bm, int newWidth ,int newHeight){
		// Scale factors are worked out separately per axis, so the aspect ratio is not kept: a
		// 400x600 cover asked for 200x300 gets 0.5 and 0.5, while a 300x300 cover gets about 0.667
		// and 1.0 and is stretched.
		int width = bm.getWidth();
		int height = bm.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidht = ((float)newWidth / width);
		float scaleHeight = ((float)newHeight / height);
		matrix.postScale(scaleWidht, scaleHeight);
		// createBitmap applies the matrix to the whole source and returns a new bitmap of about
		// newWidth by newHeight; the true flag turns on filtering while scaling.
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(myData==null)
			return null;

		//按当前目录级别每次生成新的列表项视图
		if(mDirRank==ONLINE_ROOT){//根目录
			// Root rows show the map's "key" text with a fixed book icon; a map without a "key"
			// entry makes toString throw.
			String key=myData.get(position).get("key").toString();
			BookViewHolder holder = new BookViewHolder();
			convertView= activity.getLayoutInflater().inflate(R.layout.online_list_style, null);
			
			holder.title = (TextView) convertView.findViewById(R.id.label);
			holder.image = (ImageView) convertView.findViewById(R.id.icon);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			
			convertView.setTag(holder);
			holder.image.setImageResource(R.drawable.book);
			holder.title.setText(key);
			holder.status.setText(">");//>标志
		}else 
		if(mDirRank==3){//按name显示的目录
			String name=myData.get(position).get("name").toString();
			BookViewHolder holder = new BookViewHolder();
			convertView= activity.getLayoutInflater().inflate(R.layout.online_list_style, null);
			
			holder.title = (TextView) convertView.findViewById(R.id.label);
			holder.image = (ImageView) convertView.findViewById(R.id.icon);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			
			convertView.setTag(holder);
			holder.image.setImageResource(R.drawable.book);
			holder.title.setText(name);
			holder.status.setText(">");//>标志
		}else 
		if(mDirRank==ONLINE_SHOW_BOOKNAME){//显示书籍级别
			String key = myData.get(position).get("key").toString();//书名
			// The cover may be absent: a null image leaves the layout's own icon in place, while
			// the author and content entries must be present for toString.
			Bitmap image = (Bitmap)myData.get(position).get("image");//封面位图
			String author = myData.get(position).get("author").toString();//作者
			String content = myData.get(position).get("content").toString();//作品介绍

			ShowBookViewHolder holder = new ShowBookViewHolder();
			convertView= activity.getLayoutInflater().inflate(R.layout.online_list_chapter, null);
			
			holder.bookname = (TextView) convertView.findViewById(R.id.bookname);
			holder.image = (ImageView) convertView.findViewById(R.id.icon);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			holder.content= (TextView) convertView.findViewById(R.id.content);
			
			convertView.setTag(holder);

			if(image != null){
				//缩放封面图片
				Bitmap bm = zoomImg(image, 200, 300);
				holder.image.setImageBitmap(bm);
			}
			holder.bookname.setText(key);
			holder.author.setText(author);
			// Descriptions longer than 50 characters are cut to the first 50 plus three dots, so
			// an 80-character text shows as 53 characters.
			if(content.length()>50)
				content = content.substring(0,50)+"...";
			holder.content.setText(content);

			viewList.add(convertView);
		}else
		if(mDirRank==ONLINE_SHOW_CHAPTER){//章节级别
			String key=myData.get(position).get("key").toString();
			BookViewHolder holder = new BookViewHolder();
			convertView= activity.getLayoutInflater().inflate(R.layout.online_list_style, null);
			
			holder.title = (TextView) convertView.findViewById(R.id.label);
			// Chapter rows never look up the icon, so holder.image stays null and the layout's own
			// image is left as it is.
			holder.status = (TextView) convertView.findViewById(R.id.status);
			convertView.setTag(holder);
			holder.title.setText(key);
			holder.status.setText(">");
		}else
		if(mDirRank==ONLINE_SHOW_HISTORY){//曾经下载的书文件头部数据
			String key = myData.get(position).get("key").toString();//书名
			Bitmap image = (Bitmap)myData.get(position).get("image");//封面位图
			String author = myData.get(position).get("author").toString();//作者
			String content = myData.get(position).get("content").toString();//作品介绍

			ShowBookViewHolder holder = new ShowBookViewHolder();
			// History rows use a layout with three buttons; each button found gets a listener, and
			// a button missing from the layout is simply skipped.
			convertView= activity.getLayoutInflater().inflate(R.layout.online_list_history, null);
			
			holder.bookname = (TextView) convertView.findViewById(R.id.bookname);
			holder.image = (ImageView) convertView.findViewById(R.id.icon);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			holder.content= (TextView) convertView.findViewById(R.id.content);
			//子项中的按钮
			holder.btnDel = (Button)convertView.findViewById(R.id.bt_del);
			holder.btnEmpty = (Button)convertView.findViewById(R.id.bt_empty);
			holder.btnOpen = (Button)convertView.findViewById(R.id.bt_open);
			//按钮事件处理
			if(holder.btnDel !=null){
				holder.btnDel.setOnClickListener(new View.OnClickListener() {	//删除本条历史记录
					@Override
					public void onClick(View v) {
						Message mMsg = new Message();
						mMsg.what=ONLINE_BTN_DEL;
						// position is a final parameter captured by the listener, so each button
						// reports the row it was built for, and the receiver uses arg1 to find
						// that record.
						mMsg.arg1=position;//位置
						// sendMessage only queues the message, so the delete runs later on the
						// handler's thread, not inside onClick.
						mMainHandler.sendMessage(mMsg);
					}
				});
			}
			if(holder.btnEmpty !=null){
				holder.btnEmpty.setOnClickListener(new View.OnClickListener() {	//清空历史记录
					@Override
					public void onClick(View v) {
						Message mMsg = new Message();
						mMsg.what=ONLINE_BTN_EMPTY;
						// Clearing concerns the whole history, so no row index is sent.
						mMainHandler.sendMessage(mMsg);
					}
				});
			}
			if(holder.btnOpen !=null){
				holder.btnOpen.setOnClickListener(new View.OnClickListener() {	//打开本条记录
					@Override
					public void onClick(View v) {
						Message mMsg = new Message();
						mMsg.what=ONLINE_BTN_OPEN;
						mMsg.arg1=position;//位置
						mMainHandler.sendMessage(mMsg);
					}
				});
			}
		
			convertView.setTag(holder);
			
			if(image != null){
				//缩放封面图片
				Bitmap bm = zoomImg(image, 200, 300);
				holder.image.setImageBitmap(bm);
			}
			holder.bookname.setText(key);
			holder.author.setText(author);
			if(content.length()>50)
				content = content.substring(0,50)+"...";
			holder.content.setText(content);

			viewList.add(convertView);
		}
		
		return convertView;
	}
	
	/**
	 * Looks only at the top level of the fixed download folder and compares each entry's last path
	 * segment to url exactly, so url must be a bare file name such as book.rar; a missing or
	 * unreadable folder makes listFiles return null and the answer false.
	 */
	public boolean searchLocalFile(String url) {
		boolean result=false;
		String sDownUrl=ebook_download_path;
		File file = new File(sDownUrl);
		File[] files = file.listFiles();
		if (files != null) {
			if (files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					//检索各目录下的已下载电子书
					String filename=files[i].getPath();
					// lastIndexOf gives -1 for a path without a slash, and adding 1 then keeps the
					// whole string.
					filename = filename.substring(filename.lastIndexOf("/")+1, filename.length());
					if(filename.equals(url)){
						//有下载到本地的电子书，不必重复下载
						result=true;
						break;
					}
				}
			}
		}
		return result;
	}
	
}
