/*
 * List adapter for the online book browser in BrailleOnlineNavActivity. It holds a list of row
 * maps given through setListData and reports their count and items to the ListView. The activity
 * also sets the directory depth through setDirRank. Integer constants name the browse states, and
 * the two holder classes group the widgets of a book row and of a book detail row.
 */
package cn.evvetia.starlib.braillebook.download;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class onlineNavlistAdapter extends BaseAdapter {
	// 主菜单在线书库
	public static final int ONLINE_ROOT = 0x0;
	// 显示书籍信息
	public static final int ONLINE_SHOW_BOOKNAME = ONLINE_ROOT + 1;
	// 章节详细信息共享内容
	public static final int ONLINE_SHOW_CHAPTER = ONLINE_SHOW_BOOKNAME + 1;

	//下载完成
	public static final int DOWNLOAD_COMPLETE = ONLINE_SHOW_CHAPTER + 4;

	// 书籍的下载路径
	private static final String ebook_download_path = "/mnt/sdcard/ebookReader/online/";

	BrailleOnlineNavActivity activity;

	List<Map<String, Object>> myData = null;
	List<Map<String, Object>> myList = null;

	//显示书籍用的数据
	String mDir; 	//目录
	String mIndex;  //索引
	String mKey;    //关键字

	//目录级别,根目录为0
	public int mDirRank = 0;
	JSONArray jArray = null;
	int mPosition = -1;

	// 存放控件
	private List<View> viewList;

	void setDirRank(int rank){
		mDirRank = rank;
	}

	onlineNavlistAdapter(BrailleOnlineNavActivity ac) {
		mPosition = -1;
		activity = ac;
		viewList = new ArrayList<View>();
	}

	/**
	 * Stores the caller's list reference, which getCount and getItem read directly. It must be set
	 * before the ListView queries the adapter, because myData starts as null.
	 */
	void setListData(List<Map<String, Object>> data){
		myData = data;
	}


	@Override
	public int getCount() {
		return myData.size();
	}

	@Override
	public Object getItem(int position) {
		return myData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, final View convertView, ViewGroup parent) {
		return null;
	}

	/**
	 * 类ViewHolder用于缓存控件
	 */
	public final class BookViewHolder {
		public ImageView image;
		public TextView title;
		public TextView status;
	}

	/**
	 * 类ViewHolder用于缓存控件
	 */
	public final class ShowBookViewHolder {
		public ImageView image;
		public TextView bookname;
		public TextView author;
		public TextView content;
		public ImageView btnDownload;
		public ProgressBar progress;
	}


}
