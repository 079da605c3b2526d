/*
 * Tests the collection tab of the main screen against the test server's state. It covers the count
 * header and the hash line, the grid rows and their status badges, and the logged-out, empty and
 * error views. It also checks which screen a row opens, depending on the item's status. Rows are
 * found by their name text through row, which waits until they are laid out. Server state is
 * changed through state() before or during a test to produce each case, and some tests log in or
 * out partway, then re-enter the tab so it reloads.
 */
package com.cysalix.mita.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cysalix.mita.R;
import com.cysalix.mita.business.collectiondetail.CollectionDetailActivity;
import com.cysalix.mita.business.collectiondetail.TransferAirdropActivity;
import com.cysalix.mita.business.dialog.NoticDialog;
import com.cysalix.mita.business.login.AccountManager;
import com.cysalix.mita.business.login.ui.PhoneLoginActivity;
import com.cysalix.mita.business.main.MainActivity;
import com.cysalix.mita.entity.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;

/**
 * The collection tab: count and hash, the grid with its badges, the empty, login and error
 * views, and where a row leads.
 */
public class CollectionTabTest extends CollectionsBase {

    @Test
    public void tabShowsCountHashAndOpensRowsByStatus() {
        View tab = collectionTab(OWNER);
        View owned = row(tab, R.id.collection_name_number, "寒江雪");
        // The header counts the owner's items, three in this state.
        assertEquals("我的藏品（3）", text(tab, R.id.collection_count));
        // Only the start of the hash line is fixed; the rest is not checked.
        assertTrue(text(tab, R.id.product_introduction).startsWith("哈希：5d1e3a9c"));
        assertEquals("12/1000", text(owned, R.id.collection_number));
        // An owned item in its normal status shows no tip.
        assertEquals(View.GONE, owned.findViewById(R.id.collection_status_tip).getVisibility());

        owned.performClick();
        Intent detail = nextStartedActivity();
        assertEquals(CollectionDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail gets the item id and state 1 for an owned item.
        assertEquals("5001", detail.getStringExtra("id"));
        assertEquals(1, detail.getIntExtra("state", -1));

        row(tab, R.id.collection_name_number, "山海经·应龙").performClick();
        Intent airdrop = nextStartedActivity();
        assertEquals(TransferAirdropActivity.class.getName(), airdrop.getComponent().getClassName());
        // A row waiting to be received opens the airdrop screen with type 2 instead of the detail.
        assertEquals("5003", airdrop.getStringExtra("id"));
        assertEquals(2, airdrop.getIntExtra("type", -1));

        // an item being given opens nothing
        row(tab, R.id.collection_name_number, "千里江山").performClick();
        // A fixed 300 ms wait gives any late start time to be recorded before the null check.
        idleUntil(() -> false, 300);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void everyStatusHasItsBadgeAndTimedOutNoticeIsConfirmed() {
        // Each case is {product id, status, dialogStatus, expected tip}. For example, product 105
        // with status 1 and dialogStatus 2 must show the fourth tip.
        String[][] cases = {{"101", "0", "0", "排队中"}, {"102", "4", "0", "被退回"}, {"103", "5", "0", "超时退回"},
                {"105", "1", "2", "已超时"}};
        for (int i = 0; i < cases.length; i++) {
            State.Item item = new State.Item();
            // Ids 900 to 903 keep the added items apart from the seeded ones; 903 is the timed-out
            // item confirmed below.
            item.id = "90" + i;
            item.userId = "1";
            item.productId = cases[i][0];
            item.number = i + "/10";
            item.time = "2020-01-0" + (i + 1) + " 10:00:00";
            item.status = Integer.parseInt(cases[i][1]);
            item.dialogStatus = Integer.parseInt(cases[i][2]);
            state().items.add(item);
        }
        View root = collectionTab(OWNER);
        // Waiting for a seeded row first makes sure the list has loaded before the loop reads the
        // new rows.
        row(root, R.id.collection_name_number, "寒江雪");
        for (int i = 0; i < cases.length; i++) {
            View row = row(root, R.id.collection_name_number, state().product(cases[i][0]).productName);
            assertEquals(View.VISIBLE, row.findViewById(R.id.collection_status_icon).getVisibility());
            assertEquals(cases[i][3], text(row, R.id.collection_status_tip));
        }
        // Two seeded items also carry tips: the one being given, and the one waiting to be
        // received.
        assertEquals("转赠中", text(row(root, R.id.collection_name_number, "千里江山"), R.id.collection_status_tip));
        assertEquals("待接收", text(row(root, R.id.collection_name_number, "山海经·应龙"), R.id.collection_status_tip));

        String timedOut = state().product("105").productName;
        row(root, R.id.collection_name_number, timedOut).performClick();
        NoticDialog notice = (NoticDialog) ShadowDialog.getLatestDialog();
        assertEquals("您发起转赠的" + timedOut + "藏品超过24小时未被接收，藏品已退回至您的账号", text(notice.getWindow().getDecorView(), R.id.dialog_content));
        // Confirming the notice clears dialogStatus on the server, and after the reload the tip is
        // gone. Both conditions are waited for together.
        notice.findViewById(R.id.common_iknow).performClick();
        idleUntil(() -> state().item("903").dialogStatus == 0 && row(root, R.id.collection_name_number, timedOut)
                .findViewById(R.id.collection_status_tip).getVisibility() == View.GONE, 10000);
        assertEquals(0, state().item("903").dialogStatus);
        assertEquals(View.GONE, row(root, R.id.collection_name_number, timedOut).findViewById(R.id.collection_status_tip).getVisibility());
    }

    @Test
    public void loggedOutTabAsksToLogInAndShowsTheHashAfterIt() {
        View tab = collectionTab(startFromSplash());
        View empty = tab.findViewById(R.id.empty_view);
        idleUntil(() -> empty.getVisibility() == View.VISIBLE, 10000);
        assertTrue(texts(empty).contains("您还没有登录"));
        // With no user, the hash line is empty.
        assertEquals("", text(tab, R.id.product_introduction));
        empty.findViewById(R.id.empty_btn).performClick();
        assertEquals(PhoneLoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        // The login screen covers the main screen and, once logged in, goes back to it (singleTask).
        mainScreen.pause().stop();
        idleUntil(() -> false, 500);
        UserInfo user = loginAs(OWNER);
        mainScreen.restart().start().resume();
        // The hash line is the collection_hash string formatted with the logged-in user's memHash.
        assertEquals(tab.getContext().getString(R.string.collection_hash, user.memHash), text(tab, R.id.product_introduction));
    }

    @Test
    public void emptyAndErrorViews() {
        MainActivity main = startFromSplash();
        loginAs(VERIFIED);
        View tab = collectionTab(main);
        View empty = tab.findViewById(R.id.empty_view);
        idleUntil(() -> texts(empty).contains("您还没有数字藏品"), 10000);
        // The empty view for a logged-in user with no items has no button.
        assertEquals(View.GONE, empty.findViewById(R.id.empty_btn).getVisibility());

        // a gift whose item the server has lost makes the list request fail
        State.Give broken = new State.Give();
        broken.itemId = "lost";
        broken.toUserId = "3";
        broken.status = 1;
        state().gives.add(broken);
        // Leaving the tab and coming back makes it request the list again.
        main.findViewById(R.id.tab_home).performClick();
        collectionTab(main);
        idleUntil(() -> texts(empty).contains("重试"), 10000);
        assertTrue(texts(empty).contains("网络错误,请检查网络后重试"));

        // Pointing the give at a real item lets the retry succeed, after which the tab holds one
        // row.
        broken.itemId = "5001";
        empty.findViewById(R.id.empty_btn).performClick();
        row(tab, R.id.collection_name_number, "寒江雪");
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("我的藏品（1）", text(tab, R.id.collection_count));

        // Logged out, the rows go with the account: only the load-more row stays.
        AccountManager.getInstance().userLogout();
        // Logout takes effect asynchronously, so the test waits for hasLogin to turn false before
        // reloading.
        idleUntil(() -> !AccountManager.getInstance().hasLogin(), 5000);
        main.findViewById(R.id.tab_home).performClick();
        collectionTab(main);
        RecyclerView list = tab.findViewById(R.id.common_recycler_view);
        // After logout the adapter holds a single item, the load-more row, while the empty view
        // offers login.
        idleUntil(() -> texts(empty).contains("去登录") && list.getAdapter().getItemCount() == 1, 10000);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
