/*
 * Keeps two numbered lists of books, favorites and history, in SharedPreferences files named
 * "favorite" and "history". Each file holds a count key plus entries numbered from 1, and each
 * entry is a pipe-separated record. formatPrefenceData builds such a record from the static
 * current-book fields, and getValidData pulls single fields back out. The list loaders parse every
 * entry on a background thread into maps and signal a Handler when done. Deletion shifts later
 * entries down one slot and lowers the count, and the existence checks scan entries 1 to count.
 */
package cn.evvetia.starlib.braillebook.generalbrailleapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import cn.evvetia.starlib.braillebook.download.BrailleOnlineNavActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state is static and shared: bookPreferences holds whichever preferences file was opened
 * last; the setters below open their own file.
 */
public class Util {
	public static int mHistoryIndex;
	/**
	 * Current-book fields read by formatPrefenceData; because they are joined by string
	 * concatenation, any still null are written as the text "null".
	 */
	public static String sAuthor;
	public static String sContent;
	public static String sValue;
	public static String sImage;
	public static String sCurBookName;
	public static String sCurBookUrl;
	/**
	 * Handler message codes, sent once a background load has filled favoriteList or historyList.
	 */
	public static final int ONLINE_FAVORITELIST_COMPLETE = 30;
	public static final int ONLINE_HISTORYLIST_COMPLETE = 31;
	public static SharedPreferences bookPreferences;
	/**
	 * Field names inside a stored record; in the record each is followed by a '-', which
	 * getValidData skips by starting one character past the token.
	 */
	public static final String token_bookName = "bookName";
	public static final String token_bookUrl = "bookUrl";
	public static final String token_author = "bookAuthor";
	public static final String token_content = "bookContent";
	public static final String token_sImage = "bookImage";
	public static final String token_sValue = "bookValue";
	/**
	 * Shared list instances returned by the loaders and refilled in place on each call; their rows
	 * are added from a background thread.
	 */
	public static List<Map<String, Object>> favoriteList;
	public static List<Map<String, Object>> historyList;

	public static void InitUtil(Activity activity) {
	}

	/**
	 * Returns the stored favorite count, 0 when none was saved; entries then occupy keys favorite1
	 * to favoriteN.
	 */
	public static int getfavoriteUtil(Activity activity) {
		bookPreferences = activity.getSharedPreferences("favorite", 0);
		int nIndex = bookPreferences.getInt("favoriteIndex", 0);
		return nIndex;
	}

	public static void setfavoriteUtil(Activity activity, int index) {
		Editor editor = activity.getSharedPreferences("favorite", 0).edit();
		editor.putInt("favoriteIndex", index);
		editor.commit();
	}

	public static void setHistoryUtil(Activity activity, int index) {
		Editor editor = activity.getSharedPreferences("history", 0).edit();
		editor.putInt("historyIndex", index);
		editor.commit();
	}

	public static int getHistoryUtil(Activity activity) {
		bookPreferences = activity.getSharedPreferences("history", 0);
		int nIndex = bookPreferences.getInt("historyIndex", 0);
		return nIndex;
	}

	/**
	 * Entry keys are the file name plus the 1-based position, e.g. history3; a missing entry gives
	 * an empty string.
	 */
	public static String getHistoryPrefenceString(Activity activity,
			int nIndex) {
		String sBookString = "";
		String token = "history";
		String sIndex = token + String.valueOf(nIndex);
		bookPreferences = activity.getSharedPreferences(token, 0);
		sBookString = bookPreferences.getString(sIndex, "");
		return sBookString;
	}

	public static String getPrefenceString(Activity activity, int nIndex) {
		String sBookString = "";
		String token = "favorite";
		String sIndex = token + String.valueOf(nIndex);
		bookPreferences = activity.getSharedPreferences(token, 0);
		sBookString = bookPreferences.getString(sIndex, "");
		return sBookString;
	}

	public static void setHistoryPrefenceString(Activity activity, int nIndex,
			String sBookString) {
		String token = "history";
		String sIndex = token + String.valueOf(nIndex);
		Editor edit = activity.getSharedPreferences(token, 0).edit();
		edit.putString(sIndex, sBookString);
		edit.commit();
	}

	public static void setPrefenceString(Activity activity, int nIndex,
			String sBookString) {
		String token = "favorite";
		String sIndex = token + String.valueOf(nIndex);
		Editor edit = activity.getSharedPreferences(token, 0).edit();
		edit.putString(sIndex, sBookString);
		edit.commit();
	}

	/**
	 * Finds the first occurrence of token and returns the text from one character after it up to
	 * the next '|'. For "bookName-Foo|bookUrl-u|" and token bookName, index1 is 0, index2 is 12,
	 * and substring(9, 12) gives Foo. Returns null when either argument is null, the token is
	 * absent or no '|' follows it.
	 */
	public static String getValidData(String token, String sBookInfo) {
		if (sBookInfo == null)
			return null;
		if (token == null)
			return null;
		int index1, index2;
		index1 = sBookInfo.indexOf(token);
		if (index1 >= 0) {
			index2 = sBookInfo.indexOf("|", index1);
			if (index2 > 0) {
				return sBookInfo.substring(index1 + token.length() + 1, index2);
			}
		}
		return null;
	}

	public static List<Map<String, Object>> getHistoryBookNameList(
			final Activity _activity, final Handler mHandler) {
		// The same list object is cleared rather than replaced, so references returned by earlier
		// calls see the refilled rows.
		if (historyList == null) {
			historyList = new ArrayList<Map<String, Object>>();
		} else {
			historyList.clear();
		}
		// The count is read on the calling thread before the worker starts; the worker then reads
		// entries 1 to that count.
		final int nPreference = getHistoryUtil(_activity);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String sBookInfo;
				String author;
				String bookName;
				String content;
				String bookUrl;
				String imageUrl;
				for (int i = 0; i < nPreference; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					sBookInfo = getHistoryPrefenceString(_activity, i + 1);
					bookName = getValidData(token_bookName, sBookInfo);
					bookUrl = getValidData(token_bookUrl, sBookInfo);
					author = getValidData(token_author, sBookInfo);
					content = getValidData(token_content, sBookInfo);
					imageUrl = getValidData(token_sImage, sBookInfo);
					String sValue = getValidData(token_sValue, sBookInfo);
					map.put("image", null);
					map.put("author", author);
					map.put("value", sValue);
					map.put("imageUrl", imageUrl);
					map.put("index", String.valueOf(2));
					map.put("content", content);
					map.put("key", bookName);
					map.put("intent", new Intent(_activity,
							BrailleOnlineNavActivity.class));
					historyList.add(map);
				}
				// Sent only after every entry has been added; until this message arrives the
				// returned list may be empty or partly filled.
				Message msg = new Message();
				msg.what = ONLINE_HISTORYLIST_COMPLETE;
				mHandler.sendMessage(msg); // 向Handler发送消息
			}
		});
		thread.start(); // 启动线程
		// Returns at once while the worker is still running, so callers should read the list only
		// after the completion message.
		return historyList;
	}

	public static List<Map<String, Object>> getBookNameList(
			final Activity _activity, final Handler mHandler, final boolean isPreview) {
		if (favoriteList == null) {
			favoriteList = new ArrayList<Map<String, Object>>();
		} else {
			favoriteList.clear();
		}
		final int nPreference = getfavoriteUtil(_activity);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String sBookInfo;
				String author;
				String bookName;
				String content;
				String bookUrl;
				String imageUrl;
				Bitmap bitmap = null;

				for (int i = 0; i < nPreference; i++) {
					Map<String, Object> map = new HashMap<String, Object>();

					sBookInfo = getPrefenceString(_activity, i + 1);
					bookName = getValidData(token_bookName, sBookInfo);
					bookUrl = getValidData(token_bookUrl, sBookInfo);
					author = getValidData(token_author, sBookInfo);
					content = getValidData(token_content, sBookInfo);
					imageUrl = getValidData(token_sImage, sBookInfo);
					// Downloads each cover on the worker thread only when isPreview is set;
					// otherwise bitmap stays null for every row.
					if (isPreview)
						bitmap = returnBitMap(imageUrl);
					String sValue = getValidData(token_sValue, sBookInfo);
					map.put("image", bitmap);
					map.put("author", author);
					map.put("value", sValue);
					map.put("imageUrl", imageUrl);
					map.put("index", String.valueOf(2));
					map.put("content", content);
					map.put("key", bookName);
					map.put("intent", new Intent(_activity,
							BrailleOnlineNavActivity.class));
					favoriteList.add(map);
				}
				Message msg = new Message();
				msg.what = ONLINE_FAVORITELIST_COMPLETE;
				mHandler.sendMessage(msg); // 向Handler发送消息
			}
		});
		thread.start(); // 启动线程
		return favoriteList;
	}

	/**
	 * Fetches the URL over HTTP and decodes the response body; returns null when the URL is
	 * malformed, an IOException occurs, or the data cannot be decoded.
	 */
	public static final Bitmap returnBitMap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Produces, for example,
	 * "bookName-A|bookUrl-U|bookAuthor-W|bookContent-C|bookImage-I|bookValue-V|", the format
	 * getValidData parses; the trailing '|' is what lets the last field be found.
	 */
	public static String formatPrefenceData() {
		String sBookInfo = "";
		String token1 = "bookName-";
		sBookInfo = token1 + sCurBookName;
		token1 = "|bookUrl-";
		sBookInfo += token1 + sCurBookUrl;
		token1 = "|bookAuthor-";
		sBookInfo += token1 + sAuthor;
		token1 = "|bookContent-";
		sBookInfo += token1 + sContent;
		token1 = "|bookImage-";
		sBookInfo += token1 + sImage;
		token1 = "|bookValue-";
		sBookInfo += token1 + sValue + "|";
		return sBookInfo;
	}

	/**
	 * Stores a reading position such as "section=3|start=120|" for section 3 and start 120. It
	 * goes in a preferences file named fileName, under a key that is also fileName.
	 */
	public static void setBookInfoPreference(Activity activity, String fileName,
			int sectionIndex, int start) {
		String sBookInfo = "section=" + String.valueOf(sectionIndex) + "|";
		sBookInfo += "start=" + String.valueOf(start) + "|";
		bookPreferences = activity.getSharedPreferences(fileName, 0);
		Editor edit = bookPreferences.edit();
		edit.putString(fileName, sBookInfo);
		edit.commit();
	}

	public static String getBookInfoPreference(Activity activity, String fileName) {
		bookPreferences = activity.getSharedPreferences(fileName, 0);
		String bookInfo = bookPreferences.getString(fileName, "");
		return bookInfo;
	}

	/**
	 * index is 1-based. Entries after index move down one slot and the count drops by one. With
	 * count 4 and index 2, slot 2 takes slot 3, slot 3 takes slot 4, the count becomes 3, and slot
	 * 4 keeps its old text outside the counted range. Deleting the last slot runs no shifts, so
	 * that slot is blanked instead.
	 */
	public static void doDelFavorite(Activity activity, int index) {
		int tempFavoriteCount;
		int i;
		tempFavoriteCount = getfavoriteUtil(activity);
		// With a single entry the whole file is cleared, which also removes the count key so it
		// reads back as 0.
		if (tempFavoriteCount != 1) {
			for (i = index; i <= tempFavoriteCount - 1; i++) {
				String sBookInfo1 = getPrefenceString(activity, i + 1);
				setPrefenceString(activity, i, sBookInfo1);
			}
			if (index == tempFavoriteCount) {
				setPrefenceString(activity, index, "");
			}
			setfavoriteUtil(activity, (tempFavoriteCount - 1) <= 0 ? 0
					: (tempFavoriteCount - 1));
		} else
			emptyPrefenceData(activity, "favorite");
		tempFavoriteCount = getfavoriteUtil(activity);

	}

	/**
	 * Uses the same shifting and count update as doDelFavorite, applied to the history file and
	 * its count.
	 */
	public static void doDelHistory(Activity activity, int index) {
		int tempHistoryCount;
		int i;
		tempHistoryCount = getHistoryUtil(activity);
		if (tempHistoryCount != 1) {
			for (i = index; i <= tempHistoryCount - 1; i++) {
				String sBookInfo1 = getHistoryPrefenceString(activity, i + 1);
				setHistoryPrefenceString(activity, i, sBookInfo1);
			}
			if (index == tempHistoryCount) {
				setHistoryPrefenceString(activity, index, "");
			}
			setHistoryUtil(activity, (tempHistoryCount - 1) <= 0 ? 0
					: (tempHistoryCount - 1));
		} else
			emptyPrefenceData(activity, "history");
	}

	/**
	 * Any type other than favorite or history leaves storage unchanged.
	 */
	public static void delPrefenceString(Activity activity, int index,
			String type) {
		if (type.equals("favorite")) {
			doDelFavorite(activity, index);
		} else if (type.equals("history")) {
			doDelHistory(activity, index);
		}
	}

	/**
	 * Clears the named file and a second file whose name adds "index". Clearing the first removes
	 * its count key along with all entries.
	 */
	public static void emptyPrefenceData(Activity activity, String fileName) {
		Editor editor;

		String token = fileName;
		editor = activity.getSharedPreferences(token, 0).edit();
		editor.clear();
		editor.commit();

		token = fileName + "index";
		editor = activity.getSharedPreferences(token, 0).edit();
		editor.clear();
		editor.commit();

	}

	/**
	 * Compares sUrl with each whole stored record, not with its bookUrl field, so a match needs
	 * the exact record text.
	 */
	public static boolean IsExistHistoryUrl(Activity activity, String sUrl) {
		int nPreference = getHistoryUtil(activity);
		String temp;
		for (int i = 0; i < nPreference; i++) {
			temp = getHistoryPrefenceString(activity, i + 1);
			if (sUrl.equals(temp))
				return true;
		}
		return false;
	}

	/**
	 * Matches whole favorite records the same way, scanning entries 1 to the stored count.
	 */
	public static boolean IsFavoriteExistUrl(Activity activity, String sUrl) {
		int nPreference = getfavoriteUtil(activity);
		String temp;
		for (int i = 0; i < nPreference; i++) {
			temp = getPrefenceString(activity, i + 1);
			if (sUrl.equals(temp))
				return true;
		}
		return false;
	}
}
