/*
 * One order as returned for order lists, with the status codes named by the constants below.
 */
package com.cysalix.mita.entity;

public class OrderInfo {

    /**
     * createTime : 2019-05-14 11:44:49
     * payTime : 2019-05-14 11:44:56
     * status : 9
     * statusName : 已支付
     */

    public String createTime;
    public String makeProvideName;
    public String orderId;
    public String payTime;
    public String productCode;
    public String productCoverUrl;
    public String productName;
    public int status;
    public String statusName;
    public String buyIntroduce;
    public long expireTime;
    public int count;
    public String closeTime;
    public int exchangeCount;
    public String productId;
    public String userProductCode;
    public String amount;
    /**
     *  0-待付款 5-已取消 6-交易关闭 9-已支付
     */
    public static final int STATUS_TO_PAY = 0;
    public static final int STATUS_CANCEL = 5;
    public static final int STATUS_CLOSE = 6;
    public static final int STATUS_PAID =  9;

}
