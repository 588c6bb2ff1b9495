/*
 * Stores and reads boolean flags in private SharedPreferences. One string, after formatPath, names
 * the preference file and another names the key. savePreference writes the pair, and getPreference
 * reads it back as false when absent.
 */
package cn.evvetia.starlib.braillebook.test;

import android.app.Activity;
import android.content.SharedPreferences;

public class saveUserData {
	
	// 保存数据
	public static void savePreference(Activity mActivity, String user_id,
			String array, boolean data) {

		String fileName = formatPath(user_id);
		String item_id = formatPath(array);

		SharedPreferences sharedPreferences = mActivity.getSharedPreferences(
				fileName, Activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(item_id, data);
		editor.commit();

	}

	/**
	 * Replaces every "/" with "-" unless the first "/" is at index 0, then only the first "." when
	 * not at index 0: "a/b.c.d" gives "a-b-c.d", and "/a/b" stays unchanged.
	 */
	public static String formatPath(String sPath) {
		String path = sPath;

		if (path.indexOf("/") > 0) {
			path = path.replaceAll("/", "-");
		}
		if (path.indexOf(".") > 0) {
			int n = path.indexOf(".");
			String part1 = path.substring(0, n);
			String part2 = path.substring(n + 1, path.length());

			path = part1 + "-" + part2;
		}

		return path;
	}

	public static boolean getPreference(Activity mActivity, String user_id,
			String array) {
		String fileName = formatPath(user_id);
		String item_id = formatPath(array);
		boolean data = false;

		SharedPreferences sharedPreferences = mActivity.getSharedPreferences(
				fileName, Activity.MODE_PRIVATE);
		data = sharedPreferences.getBoolean(item_id, false);

		return data;
	}

}
