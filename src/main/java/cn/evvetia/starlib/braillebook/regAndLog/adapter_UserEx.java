/*
 * A list adapter whose rows are the strings of whatever string-array resource the caller passes.
 */
package cn.evvetia.starlib.braillebook.regAndLog;

import android.content.Context;

import cn.evvetia.starlib.braillebook.generalbrailleapp.MainLayoutListAdapter;

/**
 * 个人中心列表Adapter
 */
public class adapter_UserEx extends MainLayoutListAdapter {

	public adapter_UserEx(Context context, int resId) {
		super(context, resId);
	}
}
