// Part of the stand-in server for the app's backend; tests and the start command run it on 127.0.0.1.
package stubserver;

import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Account endpoints (UserService): SMS codes, login, logout, identity, mobile change and log-off.
 * A code is made per send and kept in smsCodes under smsKey(mobile, type) until it is used; the
 * types are the app's "2" (login) and "3" (new number), and CHANGE_MOBILE and LOGOFF for the codes
 * sent to the account's own number. The SMS gateway is not rebuilt: the code is printed instead.
 */
class UserRoutes {
    static final String LOGIN = "2";
    static final String NEW_MOBILE = "3";
    static final String CHANGE_MOBILE = "changemobile";
    static final String LOGOFF = "logoff";

    static void register(StubServer s) {
        s.route("GET", "user/info/v2", c -> c.user().info(c.token()));
        // The sale reminder is kept on the account.
        s.route("POST", "product/subscribe", c -> {
            c.user().subscribeStatus = true;
            return null;
        });
        s.route("POST", "product/unsubscribe", c -> {
            c.user().subscribeStatus = false;
            return null;
        });

        s.route("POST", "mobile/sendvercode", c -> {
            String mobile = c.form("mobile");
            if (NEW_MOBILE.equals(c.form("type")) && mobile != null && c.state().userByMobile(mobile) != null) {
                throw new ApiException(ApiException.BAD_REQUEST, "该手机号已被注册");
            }
            return sendCode(c, mobile, c.form("type"));
        });
        // Users are made on their first login (State.issueToken); the token is checked on later calls.
        s.route("POST", "login/mobile/code/v2", c -> {
            String mobile = c.body("phone");
            useCode(c, mobile, LOGIN, c.body("code"));
            return login(c, mobile);
        });
        // The carrier's sign-in token names this device's number: "operator-<number>".
        s.route("POST", "login/operator", c -> {
            String token = c.body("token");
            String mobile = token == null ? "" : token.replaceFirst("^operator-", "");
            if (mobile.equals(token) || !mobile.matches("1\\d{10}")) {
                throw new ApiException(ApiException.NOT_VERIFY, "您的手机号码未通过验证");
            }
            return login(c, mobile);
        });
        s.route("POST", "user/logout", c -> {
            c.user();
            c.state().tokens.remove(c.token());
            return null;
        });

        s.route("POST", "user/identity/apply", c -> {
            State.User u = c.user();
            String realName = c.body("realName");
            String cardNo = c.body("cardNo");
            if (u.identityStatus == 1) {
                throw new ApiException(ApiException.BAD_REQUEST, "已实名认证");
            }
            if (cardNo == null || !cardNo.matches("\\d{17}[\\dXx]")) {
                throw new ApiException(ApiException.BAD_REQUEST, "身份证号格式不正确");
            }
            if (realName == null || realName.trim().isEmpty()) {
                throw new ApiException(ApiException.BAD_REQUEST, "请输入真实姓名");
            }
            u.realName = realName.trim();
            u.cardNo = cardNo.toUpperCase();
            u.identityStatus = 1;
            return null;
        });

        // Changing the number: a code to the current number first, then one to the new number.
        s.route("POST", "mobile/sendvercode/changemobile", c -> sendCode(c, c.user().mobile, CHANGE_MOBILE));
        s.route("POST", "user/modify/mobile/old/v2", c -> {
            State.User u = c.user();
            useCode(c, u.mobile, CHANGE_MOBILE, c.body("verCode"));
            u.oldMobileChecked = true;
            return null;
        });
        s.route("POST", "user/modify/mobile/new/v2", c -> {
            State.User u = c.user();
            String mobile = c.body("mobile");
            if (!u.oldMobileChecked) {
                throw new ApiException(ApiException.BAD_REQUEST, "请先验证原手机号");
            }
            if (c.state().userByMobile(mobile) != null) {
                throw new ApiException(ApiException.BAD_REQUEST, "该手机号已被注册");
            }
            useCode(c, mobile, NEW_MOBILE, c.body("verCode"));
            u.mobile = mobile;
            u.oldMobileChecked = false;
            return null;
        });

        // Log-off: the account stays, being deregistered; its sessions answer 12015 until it logs in again.
        s.route("POST", "mobile/sendvercode/logoff", c -> sendCode(c, c.user().mobile, LOGOFF));
        s.route("POST", "user/logoff/v2", c -> {
            State.User u = c.user();
            String cardNo = c.body("idCardNo");
            if (u.identityStatus != 1 || !Objects.equals(u.realName, c.body("realName"))
                    || cardNo == null || !cardNo.equalsIgnoreCase(u.cardNo)) {
                throw new ApiException(ApiException.BAD_REQUEST, "身份信息不一致");
            }
            useCode(c, u.mobile, LOGOFF, c.body("verCode"));
            u.accountStatus = State.User.LOGGING_OFF;
            return null;
        });
    }

    /** Makes a new 6-digit code for mobile and type, replacing any earlier one. */
    private static Object sendCode(Call c, String mobile, String type) {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw new ApiException(ApiException.BAD_REQUEST, "手机号格式不正确");
        }
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        c.state().smsCodes.put(State.smsKey(mobile, type), code);
        System.out.println("SMS code for " + mobile + " (" + type + "): " + code);
        return null;
    }

    /** Checks the code last sent to mobile for type, which is then used up. */
    private static void useCode(Call c, String mobile, String type, String code) {
        String key = State.smsKey(mobile, type);
        if (code == null || !code.equals(c.state().smsCodes.get(key))) {
            throw new ApiException(ApiException.VERIFY_CODE, "手机验证码无效");
        }
        c.state().smsCodes.remove(key);
    }

    /**
     * A fresh token for mobile (the user is made if new), noting the push token sent along. A
     * frozen account is refused; logging in withdraws a log-off, as the app's log-off notice says.
     */
    private static String login(Call c, String mobile) {
        State.User u = c.state().userByMobile(mobile);
        if (u != null) {
            if (u.accountStatus == State.User.LOGGING_OFF) {
                u.accountStatus = State.User.ACTIVE;
            }
            u.checkActive();
        }
        String token = c.state().issueToken(mobile);
        c.state().userByMobile(mobile).deviceToken = c.body("deviceToken");
        return token;
    }
}
