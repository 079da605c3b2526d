package com.cysalix.mita.login;

import static com.cysalix.mita.login.LoginTests.className;
import static com.cysalix.mita.login.LoginTests.open;
import static org.junit.Assert.assertEquals;

import com.cysalix.mita.AppTestBase;
import com.cysalix.mita.business.login.ui.PhoneLoginActivity;

import org.junit.Test;

/** J24: the login gate (LoginInterceptor) on the routes that need an account. */
public class LoginGateTest extends AppTestBase {

    private static final String[] GATED = {"/mine/account"};
    private static final String[] SCREENS = {"com.cysalix.mita.business.account.AccountSafetyActivity"};

    @Test
    public void loggedOutOpensLoginInstead() {
        for (String path : GATED) {
            assertEquals(path, PhoneLoginActivity.class.getName(), className(open(path)));
        }
    }

    @Test
    public void loggedInOpensTheScreens() {
        loginAs("13800000001");
        for (int i = 0; i < GATED.length; i++) {
            assertEquals(GATED[i], SCREENS[i], className(open(GATED[i])));
        }
    }
}
