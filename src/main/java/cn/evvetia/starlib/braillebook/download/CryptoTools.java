/*
 * Turns text into its UTF-8 bytes and returns them as one line of Base64.
 */
package cn.evvetia.starlib.braillebook.download;

import java.nio.charset.StandardCharsets;

import android.util.Base64;

/**
 * 书籍内容编码
 */
public class CryptoTools {

	public String encode(String data) throws Exception {
		return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
