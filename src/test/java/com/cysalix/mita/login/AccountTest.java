/*
 * Drives four account screens: account safety, real-name verification, change of mobile and
 * unregistering. Each test logs in as one of two seed mobiles, builds the screen from the intent
 * its route starts, types into fields and clicks buttons. It then checks toasts, started intents,
 * the server's user record and, where needed, the user stored on the device. Validation is tested
 * in the order the screens apply it, and every failing click must raise exactly one new toast. SMS
 * codes are read back from the server state by mobile and purpose key.
 */
package com.cysalix.mita.login;

import static com.cysalix.mita.login.LoginTests.className;
import static com.cysalix.mita.login.LoginTests.click;
import static com.cysalix.mita.login.LoginTests.clickExpectToast;
import static com.cysalix.mita.login.LoginTests.dialog;
import static com.cysalix.mita.login.LoginTests.open;
import static com.cysalix.mita.login.LoginTests.serverUser;
import static com.cysalix.mita.login.LoginTests.smsCode;
import static com.cysalix.mita.login.LoginTests.storedUser;
import static com.cysalix.mita.login.LoginTests.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cysalix.mita.AppTestBase;
import com.cysalix.mita.R;
import com.cysalix.mita.business.account.AccountAuthorizeActivity;
import com.cysalix.mita.business.account.AccountMobileActivity;
import com.cysalix.mita.business.account.AccountSafetyActivity;
import com.cysalix.mita.business.account.AccountUnregisterActivity;
import com.cysalix.mita.business.account.ChangePhoneFragment;
import com.cysalix.mita.business.login.AccountManager;
import com.cysalix.mita.business.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.State;

/** Account safety, real name, change mobile, unregister. */
public class AccountTest extends AppTestBase {

    /** Seed users: 1 is verified (林晓), 2 is not. */
    private static final String VERIFIED = "13800000001";
    private static final String UNVERIFIED = "13800000002";

    /**
     * The click helpers search a view tree, so activity views are reached through the decor view,
     * while dialogs use their own tree.
     */
    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * Assumes the id belongs to a TextView; any other view type throws a ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void accountSafetyShowsTheUserAndGatesItsRows() {
        loginAs(UNVERIFIED);
        // setup() takes the activity through create, start and resume, so its views are bound
        // before any click. The controller is kept so finished(c) can tear it down.
        ActivityController<AccountSafetyActivity> c = Robolectric.buildActivity(AccountSafetyActivity.class, open("/mine/account")).setup();
        AccountSafetyActivity a = c.get();
        assertEquals(UNVERIFIED, text(a, R.id.account_mobile));
        assertEquals("未认证", text(a, R.id.account_identity_status));
        // While the user is unverified, the mobile row only toasts, and logoff opens a dialog
        // whose confirm button only toasts; the identity row opens the real-name screen.
        clickExpectToast(root(a), R.id.account_mobile_panel, "请先实名认证");
        click(root(a), R.id.rl_logoff);
        clickExpectToast(dialog(), R.id.common_iknow, "您暂未实名认证无法注销");
        click(root(a), R.id.account_identity_panel);
        assertEquals(AccountAuthorizeActivity.class.getName(), className(nextStartedActivity()));

        // The status is changed through AccountManager, not the server, and the screen picks up
        // the change on its own, so the label is polled.
        AccountManager.getInstance().updateUserIdentityStatus(1);
        idleUntil(() -> text(a, R.id.account_identity_status).equals("已认证"), 2000);
        // Once verified, the identity row only toasts, while the mobile and logoff rows now
        // navigate.
        clickExpectToast(root(a), R.id.account_identity_panel, "已实名");
        click(root(a), R.id.account_mobile_panel);
        assertEquals(AccountMobileActivity.class.getName(), className(nextStartedActivity()));
        click(root(a), R.id.rl_logoff);
        click(dialog(), R.id.common_iknow);
        assertEquals(AccountUnregisterActivity.class.getName(), className(nextStartedActivity()));

        // Logged out elsewhere: the screen closes.
        AccountManager.getInstance().userLogout();
        // Logging out through the manager makes the open screen finish by itself.
        idleUntil(a::isFinishing, 2000);
        finished(c);
    }

    @Test
    public void realNameChecksInOrderThenVerifiesTheAccount() {
        loginAs(UNVERIFIED);
        ActivityController<AccountAuthorizeActivity> c = Robolectric.buildActivity(AccountAuthorizeActivity.class, open("/mine/account/authorized")).setup();
        AccountAuthorizeActivity a = c.get();
        assertEquals(UNVERIFIED, text(a, R.id.identity_edit_mobile));
        // The mobile field is filled from the logged-in user and cannot be edited.
        assertFalse(a.findViewById(R.id.identity_edit_mobile).isEnabled());
        type(a, R.id.identity_edit_realName, "王芳");
        // The agreement box is checked first: with a name typed but the box unticked, the checkbox
        // toast wins.
        clickExpectToast(root(a), R.id.btn_authorize, a.getString(R.string.login_toast_check_box));
        click(root(a), R.id.login_check_box);
        // The ID number is checked before the name. Clearing the name and typing a number is what
        // reaches the name check next.
        clickExpectToast(root(a), R.id.btn_authorize, a.getString(R.string.login_toast_input_persion_code));
        type(a, R.id.identity_edit_realName, "");
        type(a, R.id.identity_edit_cardNo, "11010119900101");
        clickExpectToast(root(a), R.id.btn_authorize, a.getString(R.string.login_toast_input_persion_name));
        type(a, R.id.identity_edit_realName, "王芳");
        // With both filled, the 14-character number fails the format check and the screen stays
        // open.
        clickExpectToast(root(a), R.id.btn_authorize, "身份证号格式不正确");
        assertFalse(a.isFinishing());

        // A valid 18-character number ending in a lower-case x; the server stores it with the
        // check letter upper-cased, as the assertions below show.
        type(a, R.id.identity_edit_cardNo, "11010119920202123x");
        click(root(a), R.id.btn_authorize);
        idleUntil(a::isFinishing, 5000);
        assertTrue(AccountManager.getInstance().getIdentityStatus());
        State.User u = serverUser(UNVERIFIED);
        assertEquals(1, u.identityStatus);
        assertEquals("王芳", u.realName);
        assertEquals("11010119920202123X", u.cardNo);
        finished(c);
    }

    @Test
    public void changeMobileChecksTheOldNumberThenBindsTheNewOne() throws Exception {
        String newMobile = "13900000005";
        loginAs(VERIFIED);
        ActivityController<AccountMobileActivity> c = Robolectric.buildActivity(AccountMobileActivity.class, open("/mine/account/mobile")).setup();
        AccountMobileActivity a = c.get();
        assertEquals(VERIFIED, text(a, R.id.tv_mobile));
        // With no code typed, the confirm button toasts before any request is made.
        clickExpectToast(root(a), R.id.btn_authorize, a.getString(R.string.login_toast_input_verify_code));
        click(root(a), R.id.get_verify_code);
        // The send button stops being clickable once the countdown starts, which happens after the
        // request is answered.
        idleUntil(() -> !a.findViewById(R.id.get_verify_code).isClickable(), 5000);
        String oldCode = smsCode(VERIFIED, "changemobile");
        // The typed code is always different from the real one: 111111 if the real code happens to
        // be 000000, otherwise 000000.
        type(a, R.id.edit_verify_code, oldCode.equals("000000") ? "111111" : "000000");
        clickExpectToast(root(a), R.id.btn_authorize, "手机验证码无效");
        type(a, R.id.edit_verify_code, oldCode);
        click(root(a), R.id.btn_authorize);
        // Passing the old-number step swaps ChangePhoneFragment into the container. Its views
        // reuse the ids tv_mobile, get_verify_code, edit_verify_code and btn_authorize, so the
        // same lookups drive the second step.
        idleUntil(() -> a.getSupportFragmentManager().findFragmentById(R.id.framelayout) instanceof ChangePhoneFragment, 5000);

        // The second step shows the account's real name in this text.
        assertTrue(text(a, R.id.about_comment).contains("林晓"));
        clickExpectToast(root(a), R.id.get_verify_code, a.getString(R.string.login_toast_input_phone_number));
        type(a, R.id.tv_mobile, UNVERIFIED);
        // A number that already belongs to another seed user is refused with a toast.
        clickExpectToast(root(a), R.id.get_verify_code, "该手机号已被注册");
        type(a, R.id.tv_mobile, newMobile);
        click(root(a), R.id.get_verify_code);
        // The new number's code is filed under type "3", not the "changemobile" key used for the
        // old number.
        idleUntil(() -> smsCode(newMobile, "3") != null, 5000);
        type(a, R.id.edit_verify_code, smsCode(newMobile, "3"));
        click(root(a), R.id.btn_authorize);
        idleUntil(a::isFinishing, 5000);
        assertEquals(newMobile, AccountManager.getInstance().getUser().mobile);
        assertEquals(newMobile, serverUser(newMobile).mobile);
        // After the change, the old number no longer maps to any server user.
        assertNull(serverUser(VERIFIED));
        // The condition is never true, so this only idles for 300 ms, giving the Room write time
        // to finish before storedUser reads it.
        idleUntil(() -> false, 300);
        assertEquals(newMobile, storedUser().mobile);
        finished(c);
    }

    @Test
    public void unregisterChecksConfirmsAndLogsOut() {
        loginAs(VERIFIED);
        AccountUnregisterActivity a = launch(AccountUnregisterActivity.class, open("/mine/unregister"));
        assertEquals(VERIFIED, text(a, R.id.identity_edit_mobile));
        clickExpectToast(root(a), R.id.get_verify_code, a.getString(R.string.login_toast_check_box));
        click(root(a), R.id.login_check_box);
        click(root(a), R.id.get_verify_code);
        idleUntil(() -> !a.findViewById(R.id.get_verify_code).isClickable(), 5000);
        // With a code sent but no details typed, confirm gives the same toast as with a code and
        // card number but no name.
        clickExpectToast(root(a), R.id.btn_authorize, "请仔细核对个人信息");
        type(a, R.id.edit_verify_code, smsCode(VERIFIED, "logoff"));
        type(a, R.id.identity_edit_cardNo, "110101199001011234");
        clickExpectToast(root(a), R.id.btn_authorize, "请仔细核对个人信息");
        // A wrong name passes the local checks and opens a confirm dialog. The server's mismatch
        // answer then shows a toast and the user stays logged in.
        type(a, R.id.identity_edit_realName, "林小");
        click(root(a), R.id.btn_authorize);
        clickExpectToast(dialog(), R.id.determine, "身份信息不一致");
        assertTrue(AccountManager.getInstance().hasLogin());

        type(a, R.id.identity_edit_realName, "林晓");
        click(root(a), R.id.btn_authorize);
        // With the right name, confirming logs the user out, opens the main screen and marks the
        // server account as logging off.
        click(dialog(), R.id.determine);
        assertEquals(MainActivity.class.getName(), className(nextStartedActivity()));
        assertFalse(AccountManager.getInstance().hasLogin());
        assertEquals(State.User.LOGGING_OFF, serverUser(VERIFIED).accountStatus);
    }
}
