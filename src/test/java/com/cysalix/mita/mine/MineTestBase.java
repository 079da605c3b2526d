package com.cysalix.mita.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.cysalix.mita.AppTestBase;
import com.cysalix.mita.R;
import com.cysalix.mita.business.main.MainActivity;
import com.cysalix.mita.business.main.mine.MainMineContentFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared steps of the mine tests: start the app, log in, open the mine tab, follow the screen it
 * starts.
 */
abstract class MineTestBase extends AppTestBase {

    static final String USER1 = "13800000001";
    static final String USER2 = "13800000002";

    /**
     * Starts the app, logs mobile in and opens the mine tab; returns the fragment the tab shows
     * once it is the one of the given class.
     */
    static Fragment openMineTab(String mobile, Class<? extends Fragment> shown) {
        MainActivity main = startFromSplash();
        loginAs(mobile);
        main.findViewById(R.id.tab_mine).performClick();
        Fragment content = main.getSupportFragmentManager().findFragmentByTag(MainMineContentFragment.class.getName());
        Fragment[] child = new Fragment[1];
        idleUntil(() -> {
            child[0] = content.getChildFragmentManager().findFragmentById(R.id.constraint);
            return shown.isInstance(child[0]) && child[0].isResumed();
        }, 5000);
        return child[0];
    }

    /** Clicks the view and opens the screen the app starts for it. */
    static ActivityController<Activity> click(View v) throws Exception {
        v.performClick();
        return open(nextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    static ActivityController<Activity> open(Intent intent) throws Exception {
        Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        idleUntil(() -> false, 100);
        return controller;
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    static boolean toasted(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
