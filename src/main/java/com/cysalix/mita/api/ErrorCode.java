/*
 * Holds the numeric result codes the server puts in its response body, compared by the
 * interceptors and callers.
 */
package com.cysalix.mita.api;

public class ErrorCode {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_VERIFY_CODE_VALID = 12006;  //手机验证码无效
    public static final int CODE_NOT_VERIFY = 12002; //您的手机号码未通过验证
    public static final int CODE_TOKEN_EXPIRE = 11401; //token失效
    public static final int CODE_ACCOUNT_NOUSE = 12014; //账号已被关闭
    public static final int CODE_ACCOUNT_LOGOUT = 12015; //账号注销中
    public static final int CODE_USER_LOGIN = 11403; //非法用户，请重新登录


    //异常信息
    public static String exceptionToMsg(Throwable throwable) {
        // Ignores the throwable, so every exception maps to the same generic message.
        return "未知错误";
    }

}
