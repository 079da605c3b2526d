/*
 * Tests how the app reacts to server answers about the session. A frozen account is logged out on
 * the next start, with a toast, and the stored user is removed. An unknown token logs out with no
 * toast, while an account that is logging off logs out with a toast. Bodies without a code field
 * pass unchanged through the default OkHttpStore client.
 */
package com.cysalix.mita.login;

import static com.cysalix.mita.login.LoginTests.expectToast;
import static com.cysalix.mita.login.LoginTests.open;
import static com.cysalix.mita.login.LoginTests.serverUser;
import static com.cysalix.mita.login.LoginTests.storedUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.cysalix.mita.AppTestBase;
import com.cysalix.mita.business.login.AccountManager;
import com.cysalix.mita.business.main.MainActivity;
import com.cysalix.mita.store.OkHttpStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import okhttp3.Request;
import okhttp3.Response;

import stubserver.State;

/** A session the server no longer accepts logs the user out; other answers pass the check. */
public class TokenExpiryTest extends AppTestBase {

    private static final String MOBILE = "13800000001";

    @Test
    public void frozenAccountIsLoggedOutOnNextStart() throws Exception {
        loginAs(MOBILE);
        // The status changes on the server after login, so only requests from the next start see
        // it.
        serverUser(MOBILE).accountStatus = State.User.FROZEN;
        startFromSplash();
        idleUntil(() -> !AccountManager.getInstance().hasLogin(), 5000);
        assertFalse(AccountManager.getInstance().hasLogin());
        expectToast("账号已经冻结");
        // This idles for 300 ms so the Room delete can finish before storedUser reads it.
        idleUntil(() -> false, 300);
        assertNull(storedUser());
    }

    @Test
    public void unknownTokenAndLogoffLogOutFromHome() {
        loginAs(MOBILE);
        server.state().tokens.clear();
        launch(MainActivity.class, open("/main/home"));
        idleUntil(() -> !AccountManager.getInstance().hasLogin(), 5000);
        assertFalse(AccountManager.getInstance().hasLogin());
        // An unknown token logs the user out without showing any toast.
        assertEquals(0, ShadowToast.shownToastCount());

        // The same test logs in again to check the logging-off status on a fresh session.
        loginAs(MOBILE);
        serverUser(MOBILE).accountStatus = State.User.LOGGING_OFF;
        launch(MainActivity.class, open("/main/home"));
        idleUntil(() -> !AccountManager.getInstance().hasLogin(), 5000);
        expectToast("账号已经注销");
    }

    @Test
    public void bodiesWithoutACodePassThroughTheCheck() throws Exception {
        // A gateway's HTML error page and a JSON object with no code reach the caller unchanged.
        for (String body : new String[]{"<html><body>502 Bad Gateway</body></html>", "{\"msg\":\"busy\"}"}) {
            // putFile serves raw bytes at a server URL, and the request goes through the app's
            // default client.
            String url = server.putFile("page.txt", body.getBytes(StandardCharsets.UTF_8));
            try (Response response = OkHttpStore.getDefault().newCall(new Request.Builder().url(url).build()).execute()) {
                // The body must come back byte for byte, so no check in the client rewrote or
                // rejected it.
                assertEquals(body, response.body().string());
            }
        }
    }
}
