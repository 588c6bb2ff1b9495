/*
 * Builds request URLs for the library's braille-book interface, fetches each with HTTP GET and
 * returns one JSON array from the response. getJsonFromList turns a request type and its arguments
 * into a query string, getSpecialUrl adds the endpoint name for that type, and getJsonArray
 * fetches the URL and extracts the named array. The online reading index is static, so every
 * instance shares it, while the document name belongs to each instance.
 */
package cn.evvetia.starlib.braillebook.json;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EBrailleJson {

    /** The library server: the system property "library.server", by default this machine. */
    public static final String SERVER = System.getProperty("library.server", "http://127.0.0.1:8082") + "/API/EBrailleInterface.ashx?requestType=";

    /**
     * Static, so calling setOnlineIndex on any instance changes the value that every instance
     * reads.
     */
    public static int onBook_index;
    public String sTextPara = null;

    private String queryStringForGet(String url){

        try{
            // Query values are inserted without URL-encoding, so a space makes the URL invalid and
            // this constructor throws, which sends control to the retry in the catch block.
            HttpGet httpget = new HttpGet(url);
            // Each request waits 200 ms first, and so does the retry without spaces.
            Thread.sleep(200);
            HttpClient client = new DefaultHttpClient();
            HttpResponse httpResp= client.execute(httpget);
            // Any status other than 200 returns null without a retry; only a thrown exception
            // reaches the catch block. The retried URL has no spaces, so a second failure ends the
            // recursion.
            if(httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                String result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
                return result;
            }
        }catch(Exception e){
            e.printStackTrace();
            // 去掉空格后重试一次，无空格时不再重试
            String regString = url.replaceAll(" ","");
            if (!regString.equals(url)) {
                return queryStringForGet(regString);
            }
        }
        return null;
    }

    // 设置盲文图书在线阅读界面索引值
    public void setOnlineIndex(int index ) {
        onBook_index = index;
    }

    // 获取盲文图书在线阅读界面索引值
    public int getOnlineIndex() {
        return onBook_index;
    }
    // 设置文档名称
    public void setTextPara(String para) {
        sTextPara = para ;
    }
    // 获取文档名称
    public String getTextPara() {
        return sTextPara;
    }
    // 获取网络请求JSON格式数据
    public JSONArray getJsonFromList(int requestType,String key,String callOut,String pageIndex,String pageSize) {

        String param = "";
        switch (requestType)
        {
            case 1: // 分类图书列表
                param = "&pageIndex="+ pageIndex + "&pageSize="+pageSize+"&CategoryCode=" + key;
                break;
            case 2: // eBraille详细信息
                param = "&dbCode=BRAILLE&Identifier=" + key;
                break;
            case 3: // eBraille内容信息
                param = "&Identifier=" + key;
                break;
            case 5:    // 标题搜索
                param = "&pageIndex=" + pageIndex + "&pageSize=" + pageSize+"&searchField=Title&searchWord="+key;
                break;
            default:
                break;
        }

        // Types 0 and 4, and any other unlisted type, add no parameters. Example: type 1 with key
        // A01, page 1 and size 20 gives
        // GetEBrailleDataList&pageIndex=1&pageSize=20&CategoryCode=A01 after SERVER, which already
        // ends with requestType=.
        return getJsonArray(getSpecialUrl(requestType, param), "Items");

    }
    // 获取Item项目展示JSON数据
    public JSONArray getJsonArray(String url,String name){

        // The result is null when the fetch failed or the status was not 200; a body that is not a
        // JSON object, or that lacks the named array, also gives null.
        String sTempPara = queryStringForGet(url);
        if (sTempPara == null) {
            return null;
        }
        JSONArray temp = null;
        try {
            temp = (new JSONObject(sTempPara)).getJSONArray(name);
        } catch (JSONException e) {
            temp = null;
            e.printStackTrace();
        }
        return temp;
    }

    public String getSpecialUrl(int requestType, String param)
    {
        String url = SERVER;
        switch (requestType)
        {
            case 0: // 系统分类
                url = url + "GetEBrailleCategory";
                break;
            case 1: // 分类图书列表
                url = url + "GetEBrailleDataList" + param;
                break;
            case 2: // eBraille详细信息
                url = url + "GetEBrailleDetail" + param;
                break;
            case 3: // eBraille内容信息
                url = url + "GetChapterContent" + param;
                break;
            // Uses the same list endpoint as type 1; only the search parameters built in
            // getJsonFromList differ.
            case 5:    // 标题搜索
                url = url + "GetEBrailleDataList" + param;
                break;
            // Any type not listed above, such as 4, yields a null URL.
            default:
                url = null;
                break;
        }
        return url;
    }

}
