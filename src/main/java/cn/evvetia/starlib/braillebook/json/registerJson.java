/*
 * Client for the account server: each call posts a JSON body built by one of the package's struct
 * classes and returns the reply as compact JSON text. getTokenAuthor must run first, because every
 * other request returns null until the static mToken holds a token. loginRun then stores the
 * user's id and name statically, and ModifyUserRun and LoginUserRun send that id. Fields are read
 * from the reply text by substring search, not by JSON parsing. All state is static, so every
 * instance shares the token, the user and userCenter.
 */
package cn.evvetia.starlib.braillebook.json;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class registerJson {

	/** The account server: the system property "account.server", by default this machine. */
	static final String SERVER = System.getProperty("account.server", "http://127.0.0.1:8081");

	public static String mToken = "";
	public static String UserID = "";
	public static String UserName = "";

	public static userCenterStruct userCenter = null;

	public registerJson(){		
		// Each new instance replaces the shared userCenter, which drops any values that
		// setUserData stored through an earlier instance.
		userCenter = new userCenterStruct();
	}

	public String getTokenAuthor(){
		String sJsonToSend = "{";
		sJsonToSend += "\"authCode\":\"YOUR_AUTH_CODE\"}";
		String url = SERVER + "/api/token";
		// 获取授权码TOKEN
		try {
			// If the request fails, SendJsonToServer returns null and GetUserToken returns null,
			// so mToken becomes null; the later guards treat that the same as an empty token.
			String jsonResult = SendJsonToServer(url, sJsonToSend);
			// 保存TOKEN值
			mToken = GetUserToken(jsonResult);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mToken;		
	}

	// 验证用户是否存在
	public String getValidUser(String sAccount,String sName,int iType) {

		if( mToken == null || mToken.isEmpty() )
		{
			return null;
		}
		String url = SERVER + "/api/user/check";
		verifyStrct verifyJson = new verifyStrct(mToken,sAccount,sName,iType);
		String sJsonToSend = verifyJson.getJsonFormat();
		return SendJsonToServer(url, sJsonToSend);
	}

 	// 用户注册验证用
 	public String RegisterRunEt(String name,String mobile,String userName,String pw){

		// Fills each field the short form leaves out: terminalType 0, gender 1, deformityLevel and
		// educationalLevel 1, and empty strings for the rest.
		return registerRun(userName,"","",pw,mobile,0,
				"","",name,"",1,
				"","","",1,1,
				"","","","");
	}

 	// 用户注册
	public String registerRun(String userName,String deformityid,String readerid,
							  String pw,String mobile,int terminalType,String openId,String appleId,
							  String name,String nickname,int gender,String birth,String email,
							  String address,int deformityLevel,int educationalLevel,String clamantLinker,
							  String relation,String clamantPhone,String alarms) {

		if( mToken == null || mToken.isEmpty() )
		{
			return null;
		}
		String url = SERVER + "/api/user/register";
		ReginStruct RegInfo = new ReginStruct();
		String sRegInfo = RegInfo.getReginPara(mToken, userName, deformityid, readerid, pw, mobile,
								terminalType,openId, appleId, name, nickname, gender, birth, email,
								address, deformityLevel, educationalLevel, clamantLinker, relation, clamantPhone, alarms);

		return SendJsonToServer(url, sRegInfo);
	}


	//登录用户强制耗时1秒
	public String loginRun(String account,String password) {

		if( mToken == null || mToken.isEmpty() )
		{
			return null;
		}
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String url = SERVER + "/api/user/authen";
		loginStruct loginInfo = new loginStruct();
		// Sent with authenType 1.
		String sLoginInfo = loginInfo.getLoginPara(mToken, 1, account, password, "", "");

		String jsonResult = SendJsonToServer(url, sLoginInfo);
		// Whenever a reply comes back, id and name are copied into the static UserID and UserName
		// without checking its status; if a key is missing, null is stored.
		if (jsonResult != null) {
			//解析用户登录ID
			UserID = GetLoginTokenID(jsonResult);
			UserName = GetUserName(jsonResult);
		}
		return jsonResult;
	}

	// 找回密码
	public String FindPasswordRun(String mobile,String pw)
	{
		if( mToken == null || mToken.isEmpty() )
		{
			return null;
		}
		// Posts to the same endpoint as login, with type 2, the mobile number and the new
		// password.
		String url = SERVER + "/api/user/authen";
		FindPwStruct FindInfo = new FindPwStruct();
		String sFindRet = FindInfo.getFindPwPara(mToken, 2, mobile, pw);
		return SendJsonToServer(url, sFindRet);
	}

	// 修改密码
	public String ModifyPwRun(String oldpw ,String newpw)
	{
		if( mToken == null || mToken.isEmpty() )
		{
			return null;
		}
		String url = SERVER + "/api/user/authen";
		pwModifyStruct ModifyInfo = new pwModifyStruct();
		// Also type 2, but it sends the old password with an empty mobile, while FindPasswordRun
		// sends a mobile.
		String sModifyRet = ModifyInfo.getModifyPwPara(mToken, 2, oldpw, newpw);
		return SendJsonToServer(url, sModifyRet);
	}

	// 修改用户
	public String ModifyUserRun(String nickName,String name,String mobile,String alarm,String email,String address)
	{
		if( mToken == null || mToken.isEmpty() )
		{
			return null;
		}
		String url = SERVER + "/api/user/modify";
		userModifyStruct ModifyUser = new userModifyStruct();
		// UserID is the value loginRun stored; before any login it is still the empty string.
		String sModifyRet = ModifyUser.getUserModifyJson(mToken, UserID, nickName, name, mobile, alarm, email, address);
		return SendJsonToServer(url, sModifyRet);
	}

	// 设置用户
	public void setUserData(String data)
	{
		// Skipped until a registerJson has been constructed, because userCenter starts as null; a
		// key missing from data sets that field to null.
		if(userCenter != null) {
			userCenter.nickName = GetUserNickName(data);
			userCenter.userName = GetUserName(data);
			userCenter.userPhone = GetUserPhone(data);
			userCenter.password = GetUserPassword(data);
		}
	}

	public String GetLoginTokenID(String data){
		if(data == null){
			return null;
		}
		return GetUserDataEt(data,"id",",");
	}

	public String GetUserNickName(String data){
		if(data == null){
			return null;
		}
		return GetUserDataEt(data,"nickname",",");
	}

	public String GetUserPassword(String data){
		if(data == null){
			return null;
		}
		return GetUserDataEt(data,"pwd",",");
	}

	public String GetUserName(String data){
		if(data == null){
			return null;
		}
		return GetUserDataEt(data,"name",",");
	}

	public String GetStatus(String data){
		if(data == null){
			return null;
		}
		// status is read with GetUserData, so an unquoted value such as a number comes back
		// exactly as written.
		return GetUserData(data, "status", ",");
	}

 	public String GetMsg(String data){
		if(data == null){
			return null;
		}
		return GetUserData(data, "msg", ",");
	}

	//GetUserPhone
	public String GetUserPhone(String data){
		if(data == null){
			return null;
		}
		return GetUserDataEt(data,"mobile",",");
	}

	public String GetUserToken(String data){
		if(data == null){
			return null;
		}
		// The token is read up to the next closing brace instead of a comma, and the character
		// just before that brace is dropped.
		return GetUserDataEt(data,"accessToken","}");
	}

	// 结尾带有""
	public String GetUserDataEt(String data,String key,String cut){
		String sTemp = "";
 		if(data == null){
			return null;
		}
		if(key == null || cut == null)
		{
			return null;
		}
		// Finds the first occurrence of the key in double quotes. Adding key length plus 4 skips
		// the opening quote, the key, the closing quote, the colon and the value's opening quote,
		// which requires no whitespace, as in JSONObject.toString output. Example: in
		// {"name":"Tom","x":1} the key starts at 1, iStart becomes 9, the comma is at 13, and
		// substring(9, 12) gives Tom.
		int iStart = data.indexOf("\"" + key + "\"",0);
		if(iStart < 0 )
		{
			return null;
		}
		iStart += key.length() + 4;
		int iEnd = data.indexOf(cut,iStart);
		// Returns null when the cut is not found; otherwise the value ends one character before
		// the cut, which drops its closing quote.
		if(iEnd < 1)
		{
			return null;
		}
		sTemp = data.substring(iStart, iEnd -1);
		return sTemp;
	}

	// 结尾无""
	public String GetUserData(String data,String key,String cut){
		String sTemp = "";
		if(data == null){
			return null;
		}
		if(key == null || cut == null)
		{
			return null;
		}
		int iStart = data.indexOf("\"" + key + "\"",0);
		if(iStart < 0 )
		{
			return null;
		}
		// Skips only the opening quote, the key, the closing quote and the colon, so the value
		// runs from just after the colon up to the cut. Example: in {"status":1,"msg":"ok"} iStart
		// becomes 1+6+3 = 10 and the comma is at 11, giving 1; a quoted value keeps its quotes.
		iStart += key.length() + 3;
		int iEnd = data.indexOf(cut,iStart);
		if(iEnd < 0)
		{
			return null;
		}
		sTemp = data.substring(iStart, iEnd);
		return sTemp;
	}

	public String GetUserDataEx(String data,String key,String cut){
		String sTemp = "";
		if(data == null){
			return null;
		}
		if(key == null || cut == null)
		{
			return null;
		}
		// Matches key as raw text, so the caller includes any quotes or colon in it; the result is
		// the text between the end of that match and the next cut.
		int iStart = data.indexOf(key,0);
		if(iStart < 0 )
		{
			return null;
		}
		iStart += key.length() ;
		int iEnd = data.indexOf(cut,iStart);
		if(iEnd < 0)
		{
			return null;
		}
		sTemp = data.substring(iStart, iEnd);
		return sTemp;
	}

	public String LoginUserRun(){
		if( mToken == null || mToken.isEmpty() )
		{
			return null;
		}
		String url = SERVER + "/api/user/info";
		userStruct userInfo = new userStruct();
		// Asks for the profile of the user whose id loginRun stored.
		String userPara = userInfo.getUserPara(mToken, UserID);

		return SendJsonToServer(url, userPara);
	}

	// 以POST方式发送JSON并返回服务器响应
	public String SendJsonToServer(String strUrl,String pJsonSend){

		String result = null;
		JSONObject jsonObj = null;
		try {
			URL url = new URL(strUrl);
			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			conn.setConnectTimeout(15000);  
            conn.setReadTimeout(15000);  
            //持续时间长短的设置  
            conn.setRequestMethod("POST");
			//设置数据类型为json字符串  
            conn.setRequestProperty("Content-Type", "application/json");
			conn.setDoOutput(true); // 允许连接提交信息  
            conn.setDoInput(true);  
            conn.setUseCaches(false);  
			// The body written next is encoded by getBytes() in the platform default charset,
			// while the reply is decoded as UTF-8.
			conn.connect();
            //设置使用输出流传输  
            
            
          	//创建输出流对象  
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());  
            //向第三方发送json  
            out.write(pJsonSend.getBytes());  
            out.flush();  
            out.close();

			int code = conn.getResponseCode();  
			// Any other status, a thrown exception, or a body that is not a single JSON object
			// leaves jsonObj null, so the method returns null.
			if (code == HttpURLConnection.HTTP_OK){


				InputStream is = conn.getInputStream();
				jsonObj = streamToJson(is);

			} 
			conn.disconnect();

		} catch (Exception e) {
			jsonObj = null;
			e.printStackTrace();
			
		}
		if (jsonObj == null) {
			return null;
		}
		// Serializing again produces compact text with no whitespace, which the offsets in
		// GetUserDataEt and GetUserData assume.
		result = jsonObj.toString();
		return result;
	}

	// 将JSON流处理一下，返回JSON对象
	private JSONObject streamToJson(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is,
				"UTF-8"));
		String line = "";
		StringBuilder sb = new StringBuilder();
		// 这里如果直接while ((line = reader.readLine()) != null)也可以实现
		while (true) {
			line = reader.readLine();
			if (line == null) {
				break;
			}
			// Lines are joined with no separator, so newlines in the body are dropped before
			// parsing.
			sb.append(line);
		}
		// A body that is not a JSON object throws here, and SendJsonToServer turns that into null.
		JSONObject jsonObj = new JSONObject(sb.toString().trim());
		return jsonObj;
	}





}
