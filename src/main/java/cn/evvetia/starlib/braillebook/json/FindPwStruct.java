/*
 * Builds the JSON text for a password-recovery request by concatenation. Each string is escaped
 * and quoted, and String.valueOf turns null into the quoted text null; type is written as a bare
 * number.
 */
package cn.evvetia.starlib.braillebook.json;

import org.json.JSONObject;

public class FindPwStruct {

    private static String quote(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }

    public String getFindPwPara(String token,int type,String mobile,String pw)
    {
        String sFindRet = "{";

        sFindRet += "\"token\":" + quote(token) + ",";
        sFindRet += "\"type\":" + String.valueOf(type) + ",";
        sFindRet += "\"mobile\":" + quote(mobile) + ",";
        sFindRet += "\"oldPassword\":" + "\"123\",";
        sFindRet += "\"password\":" + quote(pw);

        sFindRet += "}";

        return sFindRet;
    }
}
