/*
 * Carries the result of placing a payment, including signing fields such as nonceStr, timeStamp,
 * packageValue and paySign, and lets it travel between Android components as a Parcel. Every
 * field, status included, is a String, so each one is parcelled with writeString and readString in
 * one fixed order.
 */
package com.cysalix.mita.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PayInfo implements Parcelable {

    /**
     * resultCode : 0
     * resultMessage : 成功
     * signType : MD5
     * status : 3
     *
     0-待付款  1-待支付  3-支付中
     */

    public String appId;
    public String attachResponse;
    public String channelTradeId;
    public String nonceStr;
    public String orderId;
    public String packageValue;
    public String payDate;
    public String paySign;
    public String productId;
    public String resultCode;
    public String resultMessage;
    public String signType;
    /**
     * status is a String, so compare it as text, for example "3" rather than 3; the doc comment
     * above lists 0, 1 and 3.
     */
    public String status;
    public String timeStamp;
    public String tradeId;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The fifteen strings are read back by position, not by name, so this order must match the
     * Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appId);
        dest.writeString(this.attachResponse);
        dest.writeString(this.channelTradeId);
        dest.writeString(this.nonceStr);
        dest.writeString(this.orderId);
        dest.writeString(this.packageValue);
        dest.writeString(this.payDate);
        dest.writeString(this.paySign);
        dest.writeString(this.productId);
        dest.writeString(this.resultCode);
        dest.writeString(this.resultMessage);
        dest.writeString(this.signType);
        dest.writeString(this.status);
        dest.writeString(this.timeStamp);
        dest.writeString(this.tradeId);
    }

    public PayInfo() {
    }

    /**
     * Reads in write order; for example, status is the thirteenth string because it was written
     * thirteenth.
     */
    protected PayInfo(Parcel in) {
        this.appId = in.readString();
        this.attachResponse = in.readString();
        this.channelTradeId = in.readString();
        this.nonceStr = in.readString();
        this.orderId = in.readString();
        this.packageValue = in.readString();
        this.payDate = in.readString();
        this.paySign = in.readString();
        this.productId = in.readString();
        this.resultCode = in.readString();
        this.resultMessage = in.readString();
        this.signType = in.readString();
        this.status = in.readString();
        this.timeStamp = in.readString();
        this.tradeId = in.readString();
    }

    /**
     * The framework uses this to rebuild PayInfo from a Parcel; newArray only allocates an empty
     * array.
     */
    public static final Parcelable.Creator<PayInfo> CREATOR = new Parcelable.Creator<PayInfo>() {
        @Override
        public PayInfo createFromParcel(Parcel source) {
            return new PayInfo(source);
        }

        @Override
        public PayInfo[] newArray(int size) {
            return new PayInfo[size];
        }
    };
}
