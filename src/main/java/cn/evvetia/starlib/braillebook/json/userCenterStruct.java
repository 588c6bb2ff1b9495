/*
 * Plain holder for profile values that registerJson.setUserData fills in from a reply.
 */
package cn.evvetia.starlib.braillebook.json;

// 用户中心信息数据
public class userCenterStruct {
    public String nickName;
    public String userName;
    public String userPhone;
    public String password;
}
