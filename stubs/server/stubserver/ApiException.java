// Part of the stand-in server for the app's backend; tests and the start command run it on 127.0.0.1.
package stubserver;

/** Thrown by a handler to answer with a failure code and message (data is null). */
public class ApiException extends RuntimeException {
    /** Token unknown or logged out ("登录已失效，请重新登录"). */
    public static final int TOKEN_EXPIRE = 11401;
    /** Illegal user ("非法用户，请重新登录"). */
    public static final int USER_LOGIN = 11403;

    public final int code;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
