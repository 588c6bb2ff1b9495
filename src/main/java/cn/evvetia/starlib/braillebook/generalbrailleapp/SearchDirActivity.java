/*
 * Search screen. onCreate loads the braille_search layout and binds the search text field and the
 * search button.
 */
package cn.evvetia.starlib.braillebook.generalbrailleapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.evvetia.starlib.braillebook.R;

import java.io.File;
import java.util.List;
import java.util.Map;

public class SearchDirActivity extends Activity {
	private File file;

	String url_path = null;
	String url_prefix = null;
	ListView listview = null;

	/**
	 * Intent extra keys under the com.search prefix, separate from the com.fmui keys in
	 * Braille_ClassifyActivity.
	 */
	public static final String dir_path = "com.search.dir";		//记录打开的目录路径
	public static final String dir_url = "com.search.url";

	public boolean bEidtStatus = false;			//进入编辑模式,处于多选状态
	public boolean bEditDelete = false;			//确认删除
	List<Map<String, Object>> list_edit_delete = null;
	public static String open_path;

	EditText et_search;
	Button bt_search;

	List<Map<String, Object>> list = null;

	MenuItem editItem = null;					//记录进入编辑状态的item，用于后续处理

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.braille_search);
		// Views are looked up after setContentView, since findViewById finds nothing before a
		// layout is set.
		et_search = (EditText) findViewById(R.id.et_search);
		bt_search = (Button)findViewById(R.id.bt_search);
		bt_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

}
