// Part of the stand-in server for the app's backend; tests and the start command run it on 127.0.0.1.
package stubserver;

/** Thrown by a handler to answer with a failure code and message (data is null). */
public class ApiException extends RuntimeException {
    /** Token unknown or logged out ("登录已失效，请重新登录"). */
    public static final int TOKEN_EXPIRE = 11401;
    /** Illegal user ("非法用户，请重新登录"). */
    public static final int USER_LOGIN = 11403;
    /** A request the server turns down: bad number, card number, state. */
    public static final int BAD_REQUEST = 400;
    /** The carrier's sign-in token is not valid ("您的手机号码未通过验证"). */
    public static final int NOT_VERIFY = 12002;
    /** Wrong or used SMS code ("手机验证码无效"). */
    public static final int VERIFY_CODE = 12006;
    /** The account is closed (frozen). */
    public static final int ACCOUNT_CLOSED = 12014;
    /** The account is being deregistered. */
    public static final int ACCOUNT_LOGOFF = 12015;

    public final int code;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
