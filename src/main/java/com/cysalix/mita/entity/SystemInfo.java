package com.cysalix.mita.entity;

/**
 * System message from the server. GlobalMsgBean copies title and openUrl from it.
 */
public class SystemInfo {

    /**
     * id : 656
     * msgContent :
     * openType : 1
     0：正常弹窗
     1：嵌入互动页面弹窗
     * readFlag : false
     * sendTime : 2019-10-31
     * title : 新年快乐
     */

    public String id;
    public String msgContent;
    public int openType;
    public String openUrl;
    public boolean readFlag;
    public String sendTime;
    public String title;
}
