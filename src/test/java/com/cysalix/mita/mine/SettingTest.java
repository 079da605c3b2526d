/*
 * Checks the settings screen opened from user 1's mine tab. The sale reminder switch turns
 * subscribeStatus off and on both in the stub server and in the signed-in user held by
 * AccountManager. The permission rows report the runtime permissions granted before the screen
 * opened. The write-storage row opens the system app-details settings for the app's package.
 */
package com.cysalix.mita.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Switch;
import android.widget.TextView;

import com.cysalix.mita.R;
import com.cysalix.mita.business.login.AccountManager;
import com.cysalix.mita.business.main.mine.MainMineFragment;

import org.junit.Test;

import stubserver.State;

/**
 * Settings: the sale reminder switch and the permission rows.
 */
public class SettingTest extends MineTestBase {

    @Test
    public void reminderSwitchAndPermissionRows() throws Exception {
        // Only read storage is granted, and this happens before the screen opens, so the rows show
        // one granted and one missing storage permission.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity setting = click(openMineTab(USER1, MainMineFragment.class).requireView()
                .findViewById(R.id.view_setting_click)).get();
        State.User user = server.state().userByMobile(USER1);
        Switch reminder = setting.findViewById(R.id.swh_status);
        // The seeded user starts subscribed, so the switch starts checked.
        assertTrue(reminder.isChecked());

        reminder.performClick();
        // The wait is on the local user's flag; the server's copy is asserted right after.
        idleUntil(() -> !AccountManager.getInstance().getUser().subscribeStatus, 5000);
        assertFalse(user.subscribeStatus);
        assertFalse(AccountManager.getInstance().getUser().subscribeStatus);
        // A second click subscribes the user again, which shows that the switch works in both
        // directions.
        reminder.performClick();
        idleUntil(() -> AccountManager.getInstance().getUser().subscribeStatus, 5000);
        assertTrue(user.subscribeStatus);

        // Read storage was granted, write storage not; phone state was granted at the start.
        assertEquals("已开启", text(setting, R.id.tv_file));
        assertEquals("未开启", text(setting, R.id.tv_read_file));
        assertEquals("已开启", text(setting, R.id.tv_state));
        // Tapping the missing write row sends the user to this app's details page in system
        // settings, addressed by a package: URI.
        setting.findViewById(R.id.rl_write_file).performClick();
        Intent details = nextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:com.cysalix.mita"), details.getData());
    }

    /**
     * Returns the text of a TextView found by id in the activity.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
