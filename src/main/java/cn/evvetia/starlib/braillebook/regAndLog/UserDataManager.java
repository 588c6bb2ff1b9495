/*
 * Keeps users in a users table of a local SQLite file, with one auto-numbered row per insert.
 * openDataBase must run before any query, insert or delete, since they all use the database it
 * opens. Rows are matched by exact name and password, and nothing stops duplicate names.
 */
package cn.evvetia.starlib.braillebook.regAndLog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地用户表（SQLite）
 */
public class UserDataManager {

	private static final String DB_NAME = "user_data.db";
	private static final String TABLE_NAME = "users";

	private final SQLiteOpenHelper mHelper;
	private SQLiteDatabase mDatabase;

	public UserDataManager(Context context) {
		mHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_name TEXT, user_pwd TEXT, user_id TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void openDataBase() {
		mDatabase = mHelper.getWritableDatabase();
	}

	/** 1 表示找到，0 表示没有 */
	public int findUserByNameAndPwd(String userName, String userPwd) {
		Cursor cursor = mDatabase.query(TABLE_NAME, null, "user_name=? AND user_pwd=?",
				new String[] { userName, userPwd }, null, null, null);
		// Any number of matching rows, duplicates included, gives 1.
		int result = cursor.getCount() > 0 ? 1 : 0;
		cursor.close();
		return result;
	}

	public long insertUserData(UserData userData) {
		ContentValues values = new ContentValues();
		values.put("user_name", userData.userName);
		values.put("user_pwd", userData.userPwd);
		values.put("user_id", userData.userId);
		// Returns the new row id, or -1 if SQLite fails to insert.
		return mDatabase.insert(TABLE_NAME, null, values);
	}

	public int deleteUserDatabyname(String userName) {
		// Removes every row with that name and returns how many were removed.
		return mDatabase.delete(TABLE_NAME, "user_name=?", new String[] { userName });
	}
}
