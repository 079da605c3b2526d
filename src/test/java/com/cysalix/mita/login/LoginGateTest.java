/*
 * Checks that routes needing an account go to the phone login screen when nobody is logged in, and
 * to their own screens otherwise. GATED and SCREENS are paired by index, so both arrays must keep
 * the same length and order. When logged out, the mine tab's account card also leads to login.
 */
package com.cysalix.mita.login;

import static com.cysalix.mita.login.LoginTests.className;
import static com.cysalix.mita.login.LoginTests.open;
import static org.junit.Assert.assertEquals;

import com.cysalix.mita.AppTestBase;
import com.cysalix.mita.R;
import com.cysalix.mita.business.login.ui.PhoneLoginActivity;
import com.cysalix.mita.business.main.MainActivity;

import org.junit.Test;

/** The login gate (LoginInterceptor) on the routes that need an account. */
public class LoginGateTest extends AppTestBase {

    /**
     * Each route here pairs with the activity class at the same index in SCREENS.
     */
    private static final String[] GATED = {"/mine/personal", "/mine/account", "/order/list", "/transfer/list",
            "/invitation/invitefriend"};
    private static final String[] SCREENS = {"com.cysalix.mita.business.profile.ProfileActivity",
            "com.cysalix.mita.business.account.AccountSafetyActivity",
            "com.cysalix.mita.business.order.OrderListActivity",
            "com.cysalix.mita.business.order.TransferRecordActivity",
            "com.cysalix.mita.business.invitation.ui.InviteFriendActivity"};

    @Test
    public void loggedOutOpensLoginInstead() {
        MainActivity main = startFromSplash();
        main.findViewById(R.id.tab_mine).performClick();
        // The account card exists only once the mine fragment has been inflated.
        idleUntil(() -> main.findViewById(R.id.mine_account_card) != null, 2000);
        main.findViewById(R.id.mine_account_card).performClick();
        assertEquals(PhoneLoginActivity.class.getName(), className(nextStartedActivity()));
        for (String path : GATED) {
            // The route is the assertion message, so a failure names the route that slipped
            // through.
            assertEquals(path, PhoneLoginActivity.class.getName(), className(open(path)));
        }
    }

    @Test
    public void loggedInOpensTheScreens() {
        // No splash start is needed: routes are opened with ARouter from the application context.
        loginAs("13800000001");
        for (int i = 0; i < GATED.length; i++) {
            assertEquals(GATED[i], SCREENS[i], className(open(GATED[i])));
        }
    }
}
