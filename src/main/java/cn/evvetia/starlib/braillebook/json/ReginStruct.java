/*
 * Builds the JSON body for a user registration as one object literal, with its fields in a fixed
 * order. String arguments are escaped and quoted, and int arguments are written as bare numbers.
 * registerJson.registerRun posts this text to the register endpoint together with the current
 * token.
 */
package cn.evvetia.starlib.braillebook.json;

import org.json.JSONObject;

public class ReginStruct {

    /**
     * String.valueOf turns a null argument into the text null, so a missing value is sent as the
     * string "null", not as JSON null.
     */
    private static String quote(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }

    public String getReginPara(String token,String userName,String deformityid,String readerid,
                               String pw,String mobile,int terminalType,String openId,String appleId,
                               String name,String nickname,int gender,String birth,String email,
                               String address,int deformityLevel,int educationalLevel,String clamantLinker,
                               String relation,String clamantPhone,String alarms){
        String sRegInfo = "{";

        sRegInfo += "\"token\":" + quote(token) + ",";
        sRegInfo += "\"username\":" + quote(userName) + ",";
        sRegInfo += "\"deformityid\":" + quote(deformityid) + ",";
        sRegInfo += "\"readerid\":" + quote(readerid) + ",";
        sRegInfo += "\"password\":" + quote(pw) + ",";
        sRegInfo += "\"mobile\":" + quote(mobile) + ",";
        // terminalType, gender, deformityLevel and educationLevel go out unquoted, so the server
        // receives them as numbers.
        sRegInfo += "\"terminalType\":" + String.valueOf(terminalType) + ",";
        sRegInfo += "\"openId\":" + quote(openId) + ",";
        sRegInfo += "\"appleId\":" + quote(appleId) + ",";
        sRegInfo += "\"name\":" + quote(name) + ",";
        sRegInfo += "\"nickname\":" + quote(nickname) + ",";
        sRegInfo += "\"gender\":" + String.valueOf(gender) + ",";
        sRegInfo += "\"birth\":" + quote(birth) + ",";
        sRegInfo += "\"email\":" + quote(email) + ",";
        sRegInfo += "\"address\":" + quote(address) + ",";
        sRegInfo += "\"deformityLevel\":" + String.valueOf(deformityLevel) + ",";
        // The JSON key is educationLevel, even though the parameter is named educationalLevel.
        sRegInfo += "\"educationLevel\":" + String.valueOf(educationalLevel) + ",";
        sRegInfo += "\"clamantLinker\":" + quote(clamantLinker) + ",";
        sRegInfo += "\"relation\":" + quote(relation) + ",";
        sRegInfo += "\"clamantPhone\":" + quote(clamantPhone) + ",";
        // This is the last field, so it has no trailing comma before the closing brace.
        sRegInfo += "\"alarms\":" + quote(alarms);

        sRegInfo += "}";

        return sRegInfo;
    }


}
