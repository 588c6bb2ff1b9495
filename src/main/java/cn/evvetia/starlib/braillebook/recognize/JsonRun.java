/*
 * Reads the saved photo, posts its raw bytes to the configured server, and parses the whole reply
 * body as one JSON object.
 */
package cn.evvetia.starlib.braillebook.recognize;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;

import android.content.Context;
import android.util.Log;

import cn.evvetia.starlib.braillebook.R;

/**
 * 文字识别：把 cameraActivity 拍的照片发给识别服务（R.string.ocr_server），返回其 JSON 应答；
 * 每行识别结果是一个 "word" 值。失败时返回空对象，从不返回 null。
 */
public class JsonRun {

	public static JSONObject aliJsonInputEt(Context context) {
		// The upload runs on the calling thread and blocks for up to the timeouts below. It must
		// not run on the main thread, where Android refuses network access.
		try {
			byte[] image = Files.readAllBytes(cameraActivity.getPhotoFile(context).toPath());
			HttpURLConnection conn = (HttpURLConnection) new URL(context.getString(R.string.ocr_server)).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			try (OutputStream os = conn.getOutputStream()) {
				os.write(image);
			}
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			// An error status makes getInputStream throw, which lands in the catch and yields the
			// empty object.
			try (InputStream is = conn.getInputStream()) {
				byte[] buffer = new byte[4096];
				for (int n; (n = is.read(buffer)) > 0;) {
					answer.write(buffer, 0, n);
				}
			}
			return new JSONObject(answer.toString("UTF-8"));
		} catch (Exception e) {
			Log.e("JsonRun", "recognize failed", e);
			return new JSONObject();
		}
	}
}
