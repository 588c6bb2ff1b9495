/*
 * Fires one vibration of the given length at default strength; createOneShot throws
 * IllegalArgumentException for a length of zero or less.
 */
package cn.evvetia.starlib.braillebook.input;

import android.app.Activity;
import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * 振动工具：振动一次，立即返回
 */
public class VibrateUtil {

	public static void Vibrate(Activity activity, long milliseconds) {
		Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
	}
}
