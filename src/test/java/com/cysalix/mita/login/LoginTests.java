package com.cysalix.mita.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysalix.mita.AppTestBase;
import com.cysalix.mita.entity.UserInfo;
import com.cysalix.mita.store.DbStore;
import com.cysalix.mita.util.UmengUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;

import stubserver.State;
import stubserver.StubServer;

/** Small shared steps for the login and account tests. */
final class LoginTests {
    private LoginTests() {
    }

    /** Opens a route as the app does and returns the intent it started. */
    static Intent open(String path) {
        ARouter.getInstance().build(path).navigation(RuntimeEnvironment.getApplication());
        return AppTestBase.nextStartedActivity();
    }

    static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** The code the stand-in server last sent to mobile for type. */
    static String smsCode(String mobile, String type) {
        return StubServer.get().state().smsCodes.get(State.smsKey(mobile, type));
    }

    static State.User serverUser(String mobile) {
        return StubServer.get().state().userByMobile(mobile);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The latest dialog's views. */
    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** Clicks, then expects this toast (waiting for a server answer if one is needed). */
    static void clickExpectToast(View root, int id, String toast) {
        int before = ShadowToast.shownToastCount();
        root.findViewById(id).performClick();
        AppTestBase.idleUntil(() -> ShadowToast.shownToastCount() > before, 5000);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    static void expectToast(String toast) {
        AppTestBase.idleUntil(() -> ShadowToast.showedToast(toast), 5000);
        assertTrue("no toast " + toast, ShadowToast.showedToast(toast));
    }

    /** The user stored in Room (read off the main thread, as Room requires). */
    static UserInfo storedUser() throws Exception {
        return Executors.newSingleThreadExecutor().submit(() -> DbStore.getDb().createUserDao().getUser()).get();
    }

    /** A new process: the Umeng helper is set up again (push registration, one-key login). */
    static void newProcess() throws Exception {
        Field init = UmengUtils.class.getDeclaredField("isInit");
        init.setAccessible(true);
        init.setBoolean(UmengUtils.getInstance(), false);
    }
}
