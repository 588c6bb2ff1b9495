/*
 * Lists helpItem entries; each row is the platform TextView showing the item's text with its
 * resource drawn to the left.
 */
package cn.evvetia.starlib.braillebook.generalbrailleapp;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * 帮助菜单Adapter：每行一个图标和文字
 */
public class helpAdapter extends ArrayAdapter<helpItem> {

	public helpAdapter(List<helpItem> list, Context context) {
		super(context, android.R.layout.simple_list_item_1, list);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		TextView text = (TextView) super.getView(position, view, parent);
		helpItem item = getItem(position);
		text.setText(item.text);
		// The drawable goes on the left only; a resource of 0 leaves the row without an icon.
		text.setCompoundDrawablesWithIntrinsicBounds(item.resource, 0, 0, 0);
		return text;
	}
}
