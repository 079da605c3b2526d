/*
 * Checks what the mine tab shows for each account. Verified USER1 gets MainMineFragment with name,
 * mobile, an unread badge and entries that start activities. Unverified USER2 gets
 * MainMineUnAuthorizedFragment with its own smaller set of entries. assertOpens clicks a view and
 * compares the class name of the next started intent. The badge test marks every stub notice read
 * by id "1" before the tab opens, so no unread notice remains.
 */
package com.cysalix.mita.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cysalix.mita.R;
import com.cysalix.mita.business.invitation.ui.InviteFriendActivity;
import com.cysalix.mita.business.main.mine.MainMineFragment;
import com.cysalix.mita.business.main.mine.MainMineUnAuthorizedFragment;
import com.cysalix.mita.business.profile.ProfileActivity;
import com.cysalix.mita.business.setting.AboutActivity;
import com.cysalix.mita.business.setting.ServiceActivity;
import com.cysalix.mita.business.setting.SystemMessageActivity;
import com.cysalix.mita.business.share.ShareDialogFragment;

import org.junit.Test;

import stubserver.State;

/**
 * The mine tab: header, unread badge, entries.
 */
public class MineTabTest extends MineTestBase {

    @Test
    public void verifiedUserSeesHeaderBadgeAndEntries() throws Exception {
        // User 1 has two unread system notices.
        Fragment mine = openMineTab(USER1, MainMineFragment.class);
        // The root view is held in a local so the wait lambda below can read it.
        View v = mine.requireView();
        assertEquals("藏家小林", ((TextView) v.findViewById(R.id.mine_name)).getText().toString());
        assertEquals("手机号：13800000001", ((TextView) v.findViewById(R.id.mine_mobile)).getText().toString());
        // The badge appears only after the unread query answers, so the test waits up to 5000 ms
        // for it.
        idleUntil(() -> v.findViewById(R.id.read).getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, v.findViewById(R.id.read).getVisibility());

        // Each entry is checked by its started intent only; the activity is never created, so
        // every entry can be clicked in turn on the same view.
        assertOpens(v, R.id.mine_info_click_delegate, ProfileActivity.class.getName());
        assertOpens(v, R.id.view_message_click, SystemMessageActivity.class.getName());
        assertOpens(v, R.id.mine_service_card, ServiceActivity.class.getName());
        assertOpens(v, R.id.mine_about_card, AboutActivity.class.getName());
        assertOpens(v, R.id.invite, InviteFriendActivity.class.getName());
        assertOpens(v, R.id.view_setting_click, "com.cysalix.mita.business.setting.SettingActivity");
        assertOpens(v, R.id.mine_account_card, "com.cysalix.mita.business.account.AccountSafetyActivity");
        assertOpens(v, R.id.view_order_click, "com.cysalix.mita.business.order.OrderListActivity");
        assertOpens(v, R.id.view_transfer_click, "com.cysalix.mita.business.order.TransferRecordActivity");

        // The share card adds a dialog fragment instead of starting an activity. The condition
        // never holds, so the wait only lets 200 ms of queued work run before the fragment list is
        // searched.
        v.findViewById(R.id.mine_share_card).performClick();
        idleUntil(() -> false, 200);
        assertTrue(mine.getParentFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ShareDialogFragment));
    }

    @Test
    public void badgeHiddenWhenEveryNoticeIsRead() {
        // Adding user id "1" to every notice's readBy leaves user 1 with no unread notice.
        for (State.Notice n : server.state().systemNotices) {
            n.readBy.add("1");
        }
        Fragment mine = openMineTab(USER1, MainMineFragment.class);
        // The condition never holds, so this waits the full 500 ms and gives the unread query time
        // to finish before GONE is checked.
        idleUntil(() -> false, 500);
        assertEquals(View.GONE, mine.requireView().findViewById(R.id.read).getVisibility());
    }

    @Test
    public void unverifiedUserSeesUnauthorizedEntries() throws Exception {
        Fragment mine = openMineTab(USER2, MainMineUnAuthorizedFragment.class);
        assertOpens(mine.requireView(), R.id.mine_message_iv, SystemMessageActivity.class.getName());
        assertOpens(mine.requireView(), R.id.mine_account_card, "com.cysalix.mita.business.account.AccountSafetyActivity");
        assertOpens(mine.requireView(), R.id.mine_account_container, "com.cysalix.mita.business.account.AccountAuthorizeActivity");
    }

    /**
     * Fails if the next started intent names a different class; because it reads only the intent,
     * a caller may click several entries one after another.
     */
    private static void assertOpens(View root, int id, String className) throws Exception {
        root.findViewById(id).performClick();
        assertEquals(className, nextStartedActivity().getComponent().getClassName());
    }
}
