/*
 * Builds the JSON login body from a token, a numeric authentication type, an account and a
 * password, escaping and quoting each string and writing the type as a bare number.
 */
package cn.evvetia.starlib.braillebook.json;

import org.json.JSONObject;

public class loginStruct {

    private static String quote(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }

    public String getLoginPara(String token,int authenType,String account,String password,String mobile,String identifier)
    {
        String sLoginInfo = "{";

        sLoginInfo += "\"token\":" + quote(token) + ",";
        sLoginInfo += "\"authenType\":" + String.valueOf(authenType) + ",";
        sLoginInfo += "\"account\":" + quote(account) + ",";
        sLoginInfo += "\"password\":" + quote(password);
        sLoginInfo += "}";

        return sLoginInfo;
    }
}
