/*
 * A list adapter whose rows are the strings of the braille_class_array resource, one string per
 * row.
 */
package cn.evvetia.starlib.braillebook.generalbrailleapp;

import android.content.Context;

import cn.evvetia.starlib.braillebook.R;

/**
 * 盲文书籍分类列表：在线书库、收藏、历史、语音设置
 */
public class BrailleClassListAdapter extends MainLayoutListAdapter {

	public BrailleClassListAdapter(Context context) {
		super(context, R.array.braille_class_array);
	}
}
