/*
 * An ArrayAdapter that loads a string-array resource once, at construction, and shows each string
 * in a platform single-text row.
 */
package cn.evvetia.starlib.braillebook.generalbrailleapp;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 列表Adapter：每行显示字符串数组资源中的一项
 */
public class MainLayoutListAdapter extends ArrayAdapter<String> {

	public MainLayoutListAdapter(Context context, int resId) {
		super(context, android.R.layout.simple_list_item_1, context.getResources().getStringArray(resId));
	}
}
