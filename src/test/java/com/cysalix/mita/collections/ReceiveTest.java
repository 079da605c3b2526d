/*
 * Tests the screen that accepts or returns an item sent to a user, either an airdrop or a gift,
 * opened from a row on that user's collection tab. receive opens the screen from the row, giveBack
 * returns the item through a confirm dialog, and done waits for the completion toast. After each
 * step the test reads the server state for the item's owner and status, and for the status of the
 * airdrop or give record.
 */
package com.cysalix.mita.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.cysalix.mita.R;
import com.cysalix.mita.business.collectiondetail.TransferAirdropActivity;
import com.cysalix.mita.business.dialog.NoticDialog;
import com.cysalix.mita.business.dialog.SelectDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/**
 * Accepting or returning an airdrop or a gift, and the notice the giver sees on a returned
 * gift.
 */
public class ReceiveTest extends CollectionsBase {

    /** Opens the row named name on the tab, which must lead to the airdrop or gift screen. */
    static ActivityController<TransferAirdropActivity> receive(View tab, String name) throws Exception {
        row(tab, R.id.collection_name_number, name).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(TransferAirdropActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<TransferAirdropActivity> screen = open(intent);
        // The test waits for the loaded name, then clears toasts so done only sees the toast this
        // screen produces.
        idleUntil(() -> name.equals(text(screen.get(), R.id.collection_name)), 10000);
        ShadowToast.reset();
        return screen;
    }

    /** Returns the item on the screen through the confirm dialog. */
    static void giveBack(ActivityController<TransferAirdropActivity> screen) {
        // The cancel button returns the item once the confirm dialog is answered.
        screen.get().findViewById(R.id.cancel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof SelectDialog);
        assertEquals("确定要退回藏品么？", text(confirm.getWindow().getDecorView(), R.id.dialog_content));
        confirm.findViewById(R.id.determine).performClick();
        done(screen);
    }

    static void done(ActivityController<TransferAirdropActivity> screen) {
        assertTrue(toasted("操作完成"));
        finished(screen);
    }

    @Test
    public void airdropIsAcceptedOrReturned() throws Exception {
        // This adds a second airdropped item, 5004 of product 105 with status 3 and dataType 2,
        // plus its airdrop record 7002, so it can be returned after the seeded airdrop is
        // accepted.
        State.Item second = new State.Item();
        second.id = "5004";
        second.userId = "1";
        second.productId = "105";
        second.time = State.now();
        second.status = 3;
        second.dataType = 2;
        state().items.add(second);
        State.Airdrop airdrop = new State.Airdrop();
        airdrop.id = "7002";
        airdrop.itemId = "5004";
        airdrop.userId = "1";
        state().airdrops.add(airdrop);
        View tab = collectionTab(OWNER);

        ActivityController<TransferAirdropActivity> screen = receive(tab, "山海经·应龙");
        assertEquals("接收空投", text(screen.get(), R.id.title));
        screen.get().findViewById(R.id.conform_transfer).performClick();
        done(screen);
        // Accepting sets the item's status to 1 and the first airdrop record's status to 1.
        assertEquals(1, state().item("5003").status);
        assertEquals(1, state().airdrops.get(0).status);

        giveBack(receive(tab, state().product("105").productName));
        // Returning an airdrop clears the item's owner and sets its airdrop record to 2.
        assertNull(state().item("5004").userId);
        assertEquals(2, airdrop.status);
    }

    @Test
    public void giftIsAcceptedWithItsTexts() throws Exception {
        ActivityController<TransferAirdropActivity> screen = receive(collectionTab(FRIEND), "千里江山");
        assertEquals("接收转赠", text(screen.get(), R.id.title));
        assertEquals("您收到一份转赠藏品", text(screen.get(), R.id.tv_title));
        assertEquals("超过24小时未接收，将自动退还", text(screen.get(), R.id.conform_air_transfer_tip));
        assertEquals("收藏者：藏家小林", text(screen.get(), R.id.product_collector));
        screen.get().findViewById(R.id.conform_transfer).performClick();
        done(screen);
        State.Item item = state().item("5002");
        // Accepting a gift moves the item to user 2 with status 1 and dataType 3, and sets the
        // give record to 2.
        assertEquals("2", item.userId);
        assertEquals(1, item.status);
        assertEquals(3, item.dataType);
        assertEquals(2, state().gives.get(0).status);
    }

    @Test
    public void returnedGiftGoesBackToTheGiverWithANotice() throws Exception {
        giveBack(receive(collectionTab(FRIEND), "千里江山"));
        State.Item item = state().item("5002");
        // A returned gift goes back to user 1 in status 1, and the give record reads 3.
        assertEquals("1", item.userId);
        assertEquals(1, item.status);
        assertEquals(3, state().gives.get(0).status);

        // The giver logs in on the same app; the row shows the returned tip until the notice is
        // confirmed.
        View tab = switchUser(OWNER);
        View row = row(tab, R.id.collection_name_number, "千里江山");
        assertEquals("被退回", text(row, R.id.collection_status_tip));
        row.performClick();
        NoticDialog notice = (NoticDialog) ShadowDialog.getLatestDialog();
        assertEquals("受赠人拒绝了您发起的千里江山转赠申请，藏品已退回至您的账号", text(notice.getWindow().getDecorView(), R.id.dialog_content));
        // Confirming the notice sets the item's dialogStatus to 0, after which the row's tip is
        // hidden.
        notice.findViewById(R.id.common_iknow).performClick();
        idleUntil(() -> row(tab, R.id.collection_name_number, "千里江山").findViewById(R.id.collection_status_tip).getVisibility() == View.GONE, 10000);
        assertEquals(0, item.dialogStatus);
        assertEquals(View.GONE, row(tab, R.id.collection_name_number, "千里江山").findViewById(R.id.collection_status_tip).getVisibility());
    }
}
