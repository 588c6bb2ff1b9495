/*
 * Builds the JSON body for a profile update. The caller's token, id, mobile, name, nickname,
 * email, address and alarms are escaped and quoted. Every other field is fixed: empty strings,
 * gender as JSON null, and deformityLevel and educationLevel as the quoted string 1.
 */
package cn.evvetia.starlib.braillebook.json;

import org.json.JSONObject;

public class userModifyStruct {

    private static String quote(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }

    public String sNickName;
    public String sUserName;
    public String sPhone;
    public String sEmail;
    public String sAddress;
    public String sBirthday;
    public int iGender;
    public String getUserModifyJson(String token,String id,String nickname,String name,
                                    String mobile,String alarms,String email,String address){

        String userInfo = "{";

            userInfo += "\"token\":" + quote(token) + ",";
            userInfo += "\"id\":" + quote(id) + ",";
            userInfo += "\"deformityid\":\"" + "" + "\",";
            userInfo += "\"readerid\":\"" + "" + "\",";
            userInfo += "\"mobile\":" + quote(mobile) + ",";
            userInfo += "\"openId\":\"" + "" + "\",";
            userInfo += "\"appleId\":\"" + "" + "\",";
            userInfo += "\"name\":" + quote(name) + ",";
            userInfo += "\"nickname\":" + quote(nickname) + ",";
            // Written as a bare JSON null, not as a string.
            userInfo += "\"gender\":" + "null" + "," ;
            userInfo += "\"birth\":\"" +"" + "\",";
            userInfo += "\"email\":" + quote(email) + ",";
            userInfo += "\"address\":" + quote(address) + ",";
            // ReginStruct writes these levels as bare numbers, but here they go out as quoted
            // strings.
            userInfo += "\"deformityLevel\":\"" + "1" + "\",";
            userInfo += "\"educationLevel\":\"" + "1"+ "\",";
            userInfo += "\"clamantLinker\":\"" + ""+ "\",";
            userInfo += "\"relation\":\"" + "" + "\",";
            userInfo += "\"clamantPhone\":\"" + "" + "\",";
            userInfo += "\"alarms\":" + quote(alarms);

            userInfo += "}";
        return userInfo;
    }
}
