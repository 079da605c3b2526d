/*
 * Holds one record of a product passing between two users: both user ids and names, the codes,
 * product details, and the creation and payment times as preformatted strings. The ids and the
 * number arrive as strings, while status and type are ints.
 */
package com.cysalix.mita.entity;

public class TransferRecordInfo {

    /**
     * code : ECG6FHYF
     * createTimeStr : 2018-12-26 09:22:53
     * fromUserId : 1
     * id : 10
     * number : 100
     * orderCode : 123123
     * payTimeStr : 2018-12-26 09:22:53
     * productId : 13403
     * publishProvideName :
     * status : 1
     * toUserId : 2
     * type : 2
     */

    public String code;
    public String createTimeStr;
    public String fromUserId;
    public String fromUserName;
    public String id;
    public String number;
    public String orderCode;
    public String payTimeStr;
    public String productCoverUrl;
    public String productId;
    public String productName;
    public String publishProvideName;
    public int status;
    public String toUserId;
    public String toUserName;
    public int type; // type：1：转赠记录，2：获得记录
}
