/*
 * A list adapter fixed to the voice_setting_array resource; row positions follow the array's order
 * in that resource.
 */
package cn.evvetia.starlib.braillebook.voice;

import android.content.Context;

import cn.evvetia.starlib.braillebook.R;
import cn.evvetia.starlib.braillebook.generalbrailleapp.MainLayoutListAdapter;

/**
 * 语音设置列表：0 语速，1 语调
 */
public class voiceSettingAdapter extends MainLayoutListAdapter {

	public voiceSettingAdapter(Context context) {
		super(context, R.array.voice_setting_array);
	}
}
