/*
 * Drives the app from the splash screen with Robolectric. It covers the first-launch privacy
 * dialog and both of its buttons, the phone-state permission request, and the hand-off to the main
 * screen. It also covers a relaunch that restores the stored user without showing any dialog, and
 * switching between the main screen's bottom tabs. Each test builds its activities itself, then
 * reads the shown dialogs, the started intents and the fragment manager to check the result.
 */
package com.cysalix.mita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cysalix.mita.business.dialog.PrivateInfoDialog;
import com.cysalix.mita.business.dialog.SelectDialog;
import com.cysalix.mita.business.login.AccountManager;
import com.cysalix.mita.business.main.MainActivity;
import com.cysalix.mita.business.main.collection.MainCollectionFragment;
import com.cysalix.mita.business.main.home.fragment.MainHomeFragment;
import com.cysalix.mita.business.main.mine.MainMineContentFragment;
import com.cysalix.mita.business.main.mine.MainMineUnAuthorizedFragment;
import com.cysalix.mita.business.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Start from the launcher and the main screen's tabs.
 */
public class StartTest extends AppTestBase {

    @Test
    public void firstLaunchAgreeAsksPhoneStateAndOpensMainScreen() {
        // setup() runs create, start and resume, so the first-launch dialog is already showing
        // when this returns.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof PrivateInfoDialog);
        // Back presses and outside taps cannot dismiss the dialog, so only its buttons close it.
        assertFalse(shadowOf(privacy).isCancelable());

        privacy.findViewById(R.id.common_iknow).performClick();
        assertFalse(privacy.isShowing());
        // Agreeing closes the dialog and goes straight to the runtime request, which names phone
        // state as its first permission.
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);

        // The permission result is delivered by hand with request code 1 and a denial, which shows
        // the main screen opens even when the permission is refused.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        Intent main = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        finished(controller);
    }

    @Test
    public void noAgreeShowsExitPrompt() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // Refusing does not leave the app; it brings up a two-button prompt on top.
        privacy.findViewById(R.id.common_noagree).performClick();

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof SelectDialog);
        assertEquals("退出应用", ((TextView) prompt.findViewById(R.id.cancel)).getText().toString());
        assertEquals("再次查看", ((TextView) prompt.findViewById(R.id.determine)).getText().toString());
        // The determine button leads back to the privacy text: the prompt closes and the first
        // dialog is still showing.
        prompt.findViewById(R.id.determine).performClick();
        assertFalse(prompt.isShowing());
        assertTrue(privacy.isShowing());
    }

    @Test
    public void laterLaunchSkipsDialogAndReadsStoredUser() {
        startFromSplash();
        loginAs("13800000001");

        // A new process: the account holder starts empty again.
        AccountManager.getInstance().userInfoLiveData = new androidx.lifecycle.MutableLiveData<>();
        // The shown-dialog count is taken before the relaunch, so the equality check below proves
        // a later launch adds no dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        finished(controller);
        // The user here comes from what loginAs stored, because the live data holding it was
        // replaced empty above.
        assertEquals("13800000001", AccountManager.getInstance().getUser().mobile);
        assertTrue(AccountManager.getInstance().hasLogin());
    }

    @Test
    public void tabsShowTheirFragmentsAndKeepHiddenOnes() {
        MainActivity main = startFromSplash();
        FragmentManager fm = main.getSupportFragmentManager();
        // Fragments are tagged with their class name, so each one can be looked up without keeping
        // a reference.
        Fragment home = fm.findFragmentByTag(MainHomeFragment.class.getName());
        assertNotNull(home);
        assertTrue(home.isVisible());
        assertTrue(main.findViewById(R.id.tab_home).isSelected());

        main.findViewById(R.id.tab_collection).performClick();
        Fragment collection = fm.findFragmentByTag(MainCollectionFragment.class.getName());
        assertTrue(collection.isVisible());
        // Switching tabs hides the previous fragment instead of removing it.
        assertTrue(home.isHidden());
        // Tapping the already-selected tab must not add a fragment, so the count before and after
        // the second tap must match.
        int count = fm.getFragments().size();
        main.findViewById(R.id.tab_collection).performClick();
        assertEquals(count, fm.getFragments().size());
        assertTrue(collection.isVisible());

        main.findViewById(R.id.tab_mine).performClick();
        // The condition never holds, so this only waits out the 200 ms for the tab's work to
        // finish.
        idleUntil(() -> false, 200);
        Fragment mine = fm.findFragmentByTag(MainMineContentFragment.class.getName());
        assertTrue(mine.isVisible());
        // With no one logged in, the content fragment's first child is the unauthorized view.
        assertTrue(mine.getChildFragmentManager().getFragments().get(0) instanceof MainMineUnAuthorizedFragment);

        main.findViewById(R.id.tab_home).performClick();
        // assertSame shows the home fragment is the instance kept while hidden, not a rebuilt one.
        assertSame(home, fm.findFragmentByTag(MainHomeFragment.class.getName()));
        assertTrue(home.isVisible());
        assertTrue(collection.isHidden());
        // The mine tab registers its fragment under the content class's tag; nothing is found
        // under this other name.
        assertNull(fm.findFragmentByTag("com.cysalix.mita.business.main.mine.MainMineFragment"));
    }
}
