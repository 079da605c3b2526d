/*
 * Generic envelope for server responses: Gson fills the code, the message from the "msg" key, the
 * server's current time and a typed data payload.
 */
package com.cysalix.mita.entity;

import com.cysalix.mita.api.ErrorCode;
import com.google.gson.annotations.SerializedName;

public class Result<T> {

    /**
     * code : 0
     * data : 用户已存在
     * message : null
     */

    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String message;
    /**
     * 服务端当前时间
     */
    @SerializedName("currentTime")
    public long currentTime;
    @SerializedName("data")
    public T data;

    /**
     * Success depends only on code matching ErrorCode.CODE_SUCCESS; data and message are not
     * checked.
     */
    public boolean isSuccess(){
        return code == ErrorCode.CODE_SUCCESS;
    }

    public Result(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
