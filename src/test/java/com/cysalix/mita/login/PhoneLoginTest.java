/*
 * Tests login on the phone login screen: SMS login started from the home screen's login button,
 * the order of input checks and the resend countdown, and one-key login from the device's own
 * number. A successful login is checked in AccountManager, in the server's user record and in the
 * user stored in Room. Login codes are read from the server state under type "2" for the mobile.
 */
package com.cysalix.mita.login;

import static com.cysalix.mita.login.LoginTests.className;
import static com.cysalix.mita.login.LoginTests.click;
import static com.cysalix.mita.login.LoginTests.clickExpectToast;
import static com.cysalix.mita.login.LoginTests.open;
import static com.cysalix.mita.login.LoginTests.serverUser;
import static com.cysalix.mita.login.LoginTests.smsCode;
import static com.cysalix.mita.login.LoginTests.storedUser;
import static com.cysalix.mita.login.LoginTests.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.cysalix.mita.AppTestBase;
import com.cysalix.mita.R;
import com.cysalix.mita.business.login.AccountManager;
import com.cysalix.mita.business.login.ui.PhoneLoginActivity;
import com.cysalix.mita.business.main.MainActivity;
import com.cysalix.mita.util.MMkvUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** SMS login and one-key login on "/login/phone". */
public class PhoneLoginTest extends AppTestBase {

    private static final String NEW_MOBILE = "13900000001";

    @Test
    public void smsLoginMakesTheUserStoresItAndOpensHome() throws Exception {
        // Clearing Umeng's isInit flag makes the splash start run its setup again; the device
        // token checked at the end depends on that.
        LoginTests.newProcess();
        MainActivity main = startFromSplash();
        main.findViewById(R.id.btn_login).performClick();
        ActivityController<PhoneLoginActivity> c = Robolectric.buildActivity(PhoneLoginActivity.class, nextStartedActivity()).setup();
        View v = c.get().getWindow().getDecorView();
        TextView send = v.findViewById(R.id.login_get_verify_code);
        // The agreement box is ticked first, because a code request without it only gives a toast.
        click(v, R.id.login_check_box);
        type(c.get(), R.id.login_edit_phone, NEW_MOBILE);
        click(v, R.id.login_get_verify_code);
        // Waits until the server has stored the code and the countdown has also begun.
        idleUntil(() -> smsCode(NEW_MOBILE, "2") != null && !send.isClickable(), 5000);
        // The label reads 60 or 59 depending on whether one tick passed during the wait.
        assertTrue(send.getText().toString().matches("(60|59)s后重新获取"));

        type(c.get(), R.id.login_edit_verify_code, smsCode(NEW_MOBILE, "2"));
        click(v, R.id.login_verify_login);
        // On success the screen starts MainActivity and finishes itself.
        assertEquals(MainActivity.class.getName(), className(nextStartedActivity()));
        assertTrue(c.get().isFinishing());
        assertEquals(NEW_MOBILE, AccountManager.getInstance().getUser().mobile);
        assertTrue(AccountManager.getInstance().hasLogin());
        assertEquals(serverUser(NEW_MOBILE).id, AccountManager.getInstance().getUserId());
        // The token held in memory must equal the token stored in Room.
        assertEquals(AccountManager.getInstance().getToken(), storedUser().token);
        // The push stand-in's device token went along with the login.
        assertFalse(MMkvUtils.getInstants().getDeviceToken().isEmpty());
        // The server user created by the login holds the device token that the app keeps in MMKV.
        assertEquals(MMkvUtils.getInstants().getDeviceToken(), serverUser(NEW_MOBILE).deviceToken);
        finished(c);
    }

    @Test
    public void checksWrongCodeAndCountdownEnd() {
        PhoneLoginActivity a = launch(PhoneLoginActivity.class, open("/login/phone"));
        View v = a.getWindow().getDecorView();
        TextView send = v.findViewById(R.id.login_get_verify_code);
        // Both the send and login buttons check the agreement box before anything else.
        clickExpectToast(v, R.id.login_get_verify_code, a.getString(R.string.login_toast_check_box));
        clickExpectToast(v, R.id.login_verify_login, a.getString(R.string.login_toast_check_box));
        click(v, R.id.login_check_box);
        clickExpectToast(v, R.id.login_get_verify_code, a.getString(R.string.login_toast_input_phone_number));
        // Seven digits fail the local format check, and the button stays clickable because no
        // countdown started.
        type(a, R.id.login_edit_phone, "1390000");
        clickExpectToast(v, R.id.login_get_verify_code, "手机号格式不正确");
        assertTrue(send.isClickable());

        type(a, R.id.login_edit_phone, NEW_MOBILE);
        click(v, R.id.login_get_verify_code);
        idleUntil(() -> !send.isClickable(), 5000);
        clickExpectToast(v, R.id.login_verify_login, a.getString(R.string.login_toast_input_verify_code));
        String code = smsCode(NEW_MOBILE, "2");
        // The typed code always differs from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(a, R.id.login_edit_verify_code, code.equals("000000") ? "111111" : "000000");
        clickExpectToast(v, R.id.login_verify_login, "手机验证码无效");
        assertFalse(AccountManager.getInstance().hasLogin());
        // A rejected code leaves no server user for the new number.
        assertNull(serverUser(NEW_MOBILE));

        // Advancing the main looper by 61 seconds runs out the countdown, so the button becomes
        // clickable again and shows its default label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(send.isClickable());
        assertEquals(a.getString(R.string.login_verify_code), send.getText().toString());
    }

    @Test
    public void oneKeyLoginUsesThisDevicesNumber() {
        startFromSplash();
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The device number is set before the screen is built, and the screen then logs in at once
        // with no typing or clicking.
        shadowOf(phone).setLine1Number(NEW_MOBILE);
        ActivityController<PhoneLoginActivity> c = Robolectric.buildActivity(PhoneLoginActivity.class, open("/login/phone")).setup();

        assertEquals(MainActivity.class.getName(), className(nextStartedActivity()));
        assertTrue(c.get().isFinishing());
        assertEquals(NEW_MOBILE, AccountManager.getInstance().getUser().mobile);
        assertTrue(AccountManager.getInstance().hasLogin());
        finished(c);
    }
}
