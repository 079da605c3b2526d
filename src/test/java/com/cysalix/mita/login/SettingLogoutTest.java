/*
 * Tests the logout button on the settings screen. With a session, confirming the dialog ends the
 * session in the app, removes the token from the server state and closes the screen. If the server
 * no longer knows the token, logout fails with a toast and the screen stays open. Without a
 * session, the button is hidden.
 */
package com.cysalix.mita.login;

import static com.cysalix.mita.login.LoginTests.click;
import static com.cysalix.mita.login.LoginTests.clickExpectToast;
import static com.cysalix.mita.login.LoginTests.dialog;
import static com.cysalix.mita.login.LoginTests.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;

import com.cysalix.mita.AppTestBase;
import com.cysalix.mita.R;
import com.cysalix.mita.business.login.AccountManager;
import com.cysalix.mita.business.setting.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Logout from the settings screen. */
public class SettingLogoutTest extends AppTestBase {

    @Test
    public void logoutAfterConfirmEndsTheSessionAndCloses() {
        // The token is kept so the test can check that the server dropped it.
        String token = loginAs("13800000001").token;
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class, open("/mine/setting")).setup();
        SettingActivity setting = c.get();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.btn_logout).getVisibility());

        click(setting.getWindow().getDecorView(), R.id.btn_logout);
        // The logout button only opens a confirm dialog; the logout itself runs when determine is
        // clicked.
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm.getWindow().getDecorView(), R.id.determine);
        assertFalse(confirm.isShowing());
        idleUntil(setting::isFinishing, 5000);
        assertFalse(AccountManager.getInstance().hasLogin());
        assertFalse(server.state().tokens.containsKey(token));
        finished(c);
    }

    @Test
    public void serverRefusingLogoutShowsFailure() {
        loginAs("13800000001");
        SettingActivity setting = launch(SettingActivity.class, open("/mine/setting"));
        // Clearing the server's tokens makes the logout request fail.
        server.state().tokens.clear();

        click(setting.getWindow().getDecorView(), R.id.btn_logout);
        clickExpectToast(dialog(), R.id.determine, "退出登陆失败");
        assertFalse(setting.isFinishing());
    }

    @Test
    public void loggedOutHidesLogout() {
        // No loginAs here, so the screen opens with no session.
        SettingActivity setting = launch(SettingActivity.class, open("/mine/setting"));
        assertEquals(View.GONE, setting.findViewById(R.id.btn_logout).getVisibility());
    }
}
