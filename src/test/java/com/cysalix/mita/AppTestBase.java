package com.cysalix.mita;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.cysalix.mita.business.login.AccountManager;
import com.cysalix.mita.business.main.MainActivity;
import com.cysalix.mita.business.splash.SplashActivity;
import com.cysalix.mita.entity.UserInfo;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stand-in server on 127.0.0.1 (stubs/server), which
 * is started once and reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final StubServer server = StubServer.get();

    /** The main screen that startFromSplash opened, to take it behind another screen and back. */
    protected static ActivityController<MainActivity> mainScreen;

    static {
        System.setProperty("mita.base.url", server.apiUrl());
    }

    @Before
    public void resetApp() throws Exception {
        server.reset();
        // ARouter initialises once per class loader, while Robolectric makes a new application for
        // each test: hand the new one to ARouter and to its interceptors, as a new process would.
        Application app = RuntimeEnvironment.getApplication();
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, app);
        Field interceptors = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("interceptors");
        interceptors.setAccessible(true);
        for (Object interceptor : (List<?>) interceptors.get(null)) {
            ((IInterceptor) interceptor).init(app);
        }
        // The account holder outlives a test: start each one logged out, before any stored user
        // was read.
        AccountManager.getInstance().userLogout();
        AccountManager.getInstance().userInfoLiveData = new MutableLiveData<>();
    }

    /**
     * Idles the main looper, letting background work (network, database) run, until cond holds.
     */
    public static void idleUntil(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The next activity the app starts, as its intent (ARouter navigates asynchronously). The
     * system's permission prompts are passed over.
     */
    public static Intent nextStartedActivity() {
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next[0].getAction());
        }, 10000);
        assertNotNull("no activity was started", next[0]);
        return next[0];
    }

    /**
     * Logs in the server's user with this mobile (created on first use) as a finished login does:
     * the token and user/info/v2's answer handed to AccountManager.
     */
    public static UserInfo loginAs(String mobile) {
        String token = server.state().issueToken(mobile);
        UserInfo user = StubServer.GSON.fromJson(server.state().userByMobile(mobile).info(token), UserInfo.class);
        AccountManager.getInstance().refreshToken(token);
        AccountManager.getInstance().userLogin(user);
        idleUntil(() -> AccountManager.getInstance().hasLogin(), 5000);
        return user;
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Starts the app from its launcher as a first-time user does: agree to the privacy dialog,
     * grant the phone-state permission, and follow the splash to the main screen.
     */
    public static MainActivity startFromSplash() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.common_iknow).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        controller.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent main = nextStartedActivity();
        finished(controller);
        mainScreen = Robolectric.buildActivity(MainActivity.class, main).setup();
        return mainScreen.get();
    }

    /**
     * Takes a finished activity through the rest of its lifecycle, as the system would.
     */
    public static void finished(ActivityController<?> controller) {
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }
}
