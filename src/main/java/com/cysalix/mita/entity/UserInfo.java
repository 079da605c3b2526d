package com.cysalix.mita.entity;

/**
 * Logged-in user profile parsed from JSON.
 */
public class UserInfo {

    /**
     * avatar : http://xxxx
     * birthday : 1990-01-01
     * gender : 0
     * id : 1
     * memHash : fefe232323232
     */

    public String id = ""; //用户信息
    public String avatar;
    public String birthday;
    public int gender; // 0 男 1, 1 女
    public String nickName;
    public String realName;
    public String mobile;
    public String memHash;
    public String token;
    public String cardNo;
    public int identityStatus; // 0 未认证   1 认证中 2 认证通过   3 认证失败
    public boolean subscribeStatus;
    public String posterImgUrl;
    public String memo;
    public int age;

}
