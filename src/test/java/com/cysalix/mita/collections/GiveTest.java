/*
 * Tests giving an item from the detail screen. The number dialog is filled in and confirmed, and
 * the app either opens the confirm screen or refuses with a toast or a notice. The server state
 * then shows the item's status and whether a give record exists. give is the shared step and
 * expects a detail already loaded through CollectionDetailTest.detail.
 */
package com.cysalix.mita.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.cysalix.mita.R;
import com.cysalix.mita.business.collectiondetail.CollectionDetailActivity;
import com.cysalix.mita.business.collectiondetail.TransferCollectionActivity;
import com.cysalix.mita.business.dialog.NoticDialog;
import com.cysalix.mita.business.dialog.TransferCollectionDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/**
 * Giving an item to another user by mobile: the checks, the number dialog, the confirm screen,
 * and the receiver holding it as a gift.
 */
public class GiveTest extends CollectionsBase {

    /** Taps give on the detail and types mobile into the number dialog. */
    static void give(CollectionDetailActivity detail, String mobile) {
        detail.findViewById(R.id.collection_send_container).performClick();
        // The dialog may open only after a server round trip, so the test waits until it is both
        // the latest dialog and showing.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TransferCollectionDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_transfer_mobile)).setText(mobile);
        dialog.findViewById(R.id.common_conform).performClick();
    }

    @Test
    public void giveToAVerifiedUserWhoThenHoldsAGift() throws Exception {
        CollectionDetailActivity detail = CollectionDetailTest.detail().get();
        give(detail, VERIFIED);
        Intent intent = nextStartedActivity();
        assertEquals(TransferCollectionActivity.class.getName(), intent.getComponent().getClassName());
        // The confirm screen receives the typed mobile as its mobile extra.
        assertEquals(VERIFIED, intent.getStringExtra("mobile"));

        ActivityController<TransferCollectionActivity> confirm = open(intent);
        assertEquals("寒江雪", text(confirm.get(), R.id.collection_name));
        assertEquals("收藏者：藏家小林", text(confirm.get(), R.id.product_collector));
        confirm.get().findViewById(R.id.conform_transfer).performClick();
        assertTrue(toasted("转赠成功"));
        finished(confirm);
        // After a successful give, the item's status on the server is 2.
        assertEquals(2, state().item("5001").status);

        // The receiver, logged in on the same running app, sees the item with the
        // waiting-to-receive tip.
        assertEquals("待接收", text(row(switchUser(VERIFIED), R.id.collection_name_number, "寒江雪"), R.id.collection_status_tip));
    }

    @Test
    public void giveChecksRefuse() throws Exception {
        CollectionDetailActivity detail = CollectionDetailTest.detail().get();
        // Each pair is the mobile typed in and the toast expected: first an empty field, then a
        // number the server does not know.
        String[][] refusals = {{"", "请输入受赠人手机号"}, {"13900000000", "该手机号未注册"}};
        for (String[] refusal : refusals) {
            // Toasts are reset each time, so an earlier refusal cannot satisfy the next wait.
            ShadowToast.reset();
            give(detail, refusal[0]);
            assertTrue(refusal[1], toasted(refusal[1]));
        }

        // held for less than 90 days
        state().item("5001").time = State.now();
        // With the time set to now, tapping give shows a notice mentioning 90 days instead of the
        // number dialog.
        detail.findViewById(R.id.collection_send_container).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof NoticDialog, 10000);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("温馨提示", text(notice.getWindow().getDecorView(), R.id.dialog_title));
        assertTrue(text(notice.getWindow().getDecorView(), R.id.dialog_content).contains("90天"));
        // The server is left unchanged: the status stays 1 and no give record names 5001.
        assertEquals(1, state().item("5001").status);
        assertFalse(state().gives.stream().anyMatch(g -> "5001".equals(g.itemId)));
    }
}
