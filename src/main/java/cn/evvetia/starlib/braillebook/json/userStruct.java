/*
 * Builds the body {"token":...,"id":...} for a user-info request, escaping and quoting both
 * values; a null value becomes the quoted text null.
 */
package cn.evvetia.starlib.braillebook.json;

import org.json.JSONObject;

public class userStruct {

    private static String quote(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }

    public String userID;

    public String getUserPara(String token,String userID)
    {
        String sUserInfo = "{";
        sUserInfo += "\"token\":" + quote(token) + ",";
        sUserInfo += "\"id\":" + quote(userID);
        sUserInfo += "}";

        return sUserInfo;
    }

}
