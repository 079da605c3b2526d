/*
 * Tests the transfer-record screen, reached both from the mine tab and by its route. Each test
 * starts the app from the splash screen, logs in as a seeded user, and finds rows in the records
 * list by the title in their name view. recordsFromMineTab is the shared path: it clicks the mine
 * tab, waits for the transfer entry to be inflated, clicks it, checks the started intent and
 * builds the activity from that intent. The second test writes a gift straight into the server
 * state, then pulls to refresh to see the row appear and the empty view go.
 */
package com.cysalix.mita.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysalix.mita.R;
import com.cysalix.mita.business.main.MainActivity;
import com.cysalix.mita.business.order.TransferRecordActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.State;

/**
 * The transfer records, opened from the mine tab: both sides of a gift, and the empty view.
 */
public class TransferRecordTest extends CollectionsBase {

    /** The records screen as the mine tab opens it. */
    static TransferRecordActivity recordsFromMineTab(MainActivity main) throws Exception {
        main.findViewById(R.id.tab_mine).performClick();
        // The mine tab's views exist only after its fragment is shown, so the entry is polled for
        // up to five seconds before it is clicked.
        idleUntil(() -> main.findViewById(R.id.view_transfer_click) != null, 5000);
        main.findViewById(R.id.view_transfer_click).performClick();
        Intent intent = nextStartedActivity();
        // The target is checked before the activity is built, so a wrong route fails here rather
        // than inside open.
        assertEquals(TransferRecordActivity.class.getName(), intent.getComponent().getClassName());
        return CollectionsBase.<TransferRecordActivity>open(intent).get();
    }

    @Test
    public void bothSidesOfAGiftHaveTheirLabels() throws Exception {
        MainActivity main = startFromSplash();
        loginAs(OWNER);
        // For the owner, the gift row found by its title shows as outgoing, with sender, receiver
        // and edition number.
        View row = row(recordsFromMineTab(main).getWindow().getDecorView(), R.id.transfer_name, "千里江山");
        assertEquals("转赠中【转出】", text(row, R.id.transfer_status));
        assertEquals("藏家小林", text(row, R.id.transfer_sender));
        assertEquals("用户0002", text(row, R.id.transfer_receiver));
        assertEquals("3/50", text(row, R.id.transfer_number));

        // the receiver (not verified, so no mine entry) opens the records by their route
        loginAs(FRIEND);
        ARouter.getInstance().build("/transfer/list").navigation(RuntimeEnvironment.getApplication());
        TransferRecordActivity records = CollectionsBase.<TransferRecordActivity>open(nextStartedActivity()).get();
        // The receiver sees the same gift, labelled as incoming and waiting to be accepted.
        assertEquals("待接收【转入】", text(row(records.getWindow().getDecorView(), R.id.transfer_name, "千里江山"), R.id.transfer_status));
    }

    @Test
    public void emptyViewGoesOnceRecordsArrive() throws Exception {
        MainActivity main = startFromSplash();
        loginAs(VERIFIED);
        TransferRecordActivity records = recordsFromMineTab(main);
        View empty = records.findViewById(R.id.empty_view);
        // The empty text is set only after the first load answers with no records, so the test
        // waits for it.
        idleUntil(() -> texts(empty).contains("您还没有转赠记录"), 10000);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // The record goes into the server state directly; with status 1 and user "3" as receiver,
        // the next load must show it as a pending incoming row.
        State.Give give = new State.Give();
        give.id = "6002";
        give.itemId = "5001";
        give.fromUserId = "1";
        give.toUserId = "3";
        give.status = 1;
        give.createTime = State.now();
        state().gives.add(give);
        ((SmartRefreshLayout) records.findViewById(R.id.common_refresh_layout)).autoRefresh();
        assertEquals("待接收【转入】", text(row(records.getWindow().getDecorView(), R.id.transfer_name, "寒江雪"), R.id.transfer_status));
        // The empty view is hidden after the refreshed rows bind, so it is polled rather than
        // checked at once.
        idleUntil(() -> empty.getVisibility() == View.GONE, 5000);
        assertEquals(View.GONE, empty.getVisibility());
    }
}
