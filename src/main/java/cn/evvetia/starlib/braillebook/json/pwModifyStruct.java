/*
 * Builds the JSON body for a password change: the token, a bare numeric type, a mobile that is
 * always empty, and the old and new passwords, each escaped and quoted.
 */
package cn.evvetia.starlib.braillebook.json;

import org.json.JSONObject;

public class pwModifyStruct {

    private static String quote(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }

    public String getModifyPwPara(String token,int type,String oldpw,String newpw)
    {
        String sModfiyInfo = "{";

        sModfiyInfo += "\"token\":" + quote(token) + ",";
        sModfiyInfo += "\"type\":" + String.valueOf(type) + ",";
        sModfiyInfo += "\"mobile\":\"\",";
        sModfiyInfo += "\"oldPassword\":" + quote(oldpw) + ",";
        sModfiyInfo += "\"password\":" + quote(newpw);

        sModfiyInfo += "}";

        return sModfiyInfo;
    }
}
