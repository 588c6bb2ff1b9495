/*
 * The name, password and id of one user, read by UserDataManager when it inserts a row.
 */
package cn.evvetia.starlib.braillebook.regAndLog;

/**
 * 本地用户记录
 */
public class UserData {
	String userName;
	String userPwd;
	String userId;

	public UserData(String userName, String userPwd, String userId) {
		this.userName = userName;
		this.userPwd = userPwd;
		this.userId = userId;
	}
}
