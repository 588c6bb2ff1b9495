/*
 * Holds the token, account id, name and type for a user-existence check in a map, and renders them
 * as JSON text on request.
 */
package cn.evvetia.starlib.braillebook.json;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class verifyStrct {

    private static String quote(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * getJsonFormat reads this map when it is called, so any changes made through getMap appear in
     * the output.
     */
    public Map<String,Object> map = null;

    public verifyStrct(String token, String sID, String sName,int iType)
    {
        map = new HashMap<String,Object>();
        map.put("token", token);
        map.put("id", sID);
        map.put("name", sName);
        map.put("type",iType);
    }

    public Map<String,Object> getMap(){

        return map;
    }

    public String getJsonFormat()
    {
        String strJson = "{";
        strJson += "\"token\":" + quote(map.get("token")) + ",";
        // type is stored as an Integer but quoted here, so 2 goes out as the string "2"; id is
        // sent under the key account.
        strJson += "\"type\":" + quote(map.get("type")) + ",";
        strJson += "\"account\":" + quote(map.get("id")) + ",";
        strJson += "\"name\":" + quote(map.get("name")) + "}";

        return strJson;

    }

}
