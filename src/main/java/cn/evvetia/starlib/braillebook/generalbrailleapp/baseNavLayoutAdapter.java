/*
 * A SimpleAdapter that shows, in each platform single-text row, the value under the "name" key of
 * one map from the list; it ignores other keys.
 */
package cn.evvetia.starlib.braillebook.generalbrailleapp;

import java.util.List;
import java.util.Map;

import android.content.Context;
import android.widget.SimpleAdapter;

/**
 * 导航列表Adapter：每行显示一个条目的 "name"
 */
public class baseNavLayoutAdapter extends SimpleAdapter {

	public baseNavLayoutAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list, android.R.layout.simple_list_item_1, new String[] { "name" }, new int[] { android.R.id.text1 });
	}
}
