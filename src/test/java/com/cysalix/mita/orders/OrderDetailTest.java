/*
 * Exercises the order-detail screen. `open` routes "/detail/order" with the order id, builds the
 * activity from the recorded intent and waits until the loaded order number appears, so later
 * checks see server data. Orders are placed straight into the server state with Orders.add. Tests
 * then change that state behind the open screen (marking paid, removing) to reach the server's
 * refusals. The status drives the title, which fields and buttons show, and whether the shared
 * cancel button cancels or deletes. Pay hands a product parcel to the create-order screen, which
 * is then built from that intent.
 */
package com.cysalix.mita.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysalix.mita.AppTestBase;
import com.cysalix.mita.R;
import com.cysalix.mita.business.dialog.SelectDialog;
import com.cysalix.mita.business.order.CreateOrderActivity;
import com.cysalix.mita.business.order.OrderDetailActivity;
import com.cysalix.mita.entity.DigitalCollectionInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/**
 * Order detail "/detail/order": fields and buttons by status, copy, cancel, delete, pay.
 */
public class OrderDetailTest extends AppTestBase {

    private static final String MOBILE = "13800000001";

    /** Opens "/detail/order" for the order as the order list does, once the order has loaded. */
    private ActivityController<OrderDetailActivity> open(State.Order o) {
        ARouter.getInstance().build("/detail/order").withString("id", o.orderId)
                .navigation(RuntimeEnvironment.getApplication());
        ActivityController<OrderDetailActivity> c = Robolectric.buildActivity(OrderDetailActivity.class, nextStartedActivity()).setup();
        idleUntil(() -> o.orderId.equals(text(c, R.id.order_number)), 5000);
        return c;
    }

    private static String text(ActivityController<?> c, int id) {
        return ((TextView) c.get().findViewById(id)).getText().toString();
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private static boolean shown(ActivityController<?> c, int id) {
        return c.get().findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void toPayOrderCountsDownCopiesAndGoesToPay() {
        loginAs(MOBILE);
        State.Order o = Orders.add(MOBILE, "102", 2, 1, 600);
        ActivityController<OrderDetailActivity> c = open(o);

        assertEquals("待付款", text(c, R.id.common_title));
        assertEquals("墨竹图", text(c, R.id.order_name));
        // Product 102 costs 19.90 (59.70 for three in OrderListTest), so a count of 2 gives 39.80.
        assertEquals("¥ 39.80", text(c, R.id.order_price));
        assertEquals("x2", text(c, R.id.order_num));
        // createTime is the string Orders.add formatted one minute back, and the screen must show
        // it as is.
        assertEquals(o.createTime, text(c, R.id.order_time));
        // The time left comes from closeTime and still reaches the cancel and pay buttons.
        idleUntil(() -> text(c, R.id.order_count_down).matches("剩5\\d\\d秒关闭订单"), 3000);
        // The pattern accepts any count from 500 to 599, so the seconds lost between adding the
        // order with 600 left and the first tick still match.
        assertTrue(text(c, R.id.order_count_down), text(c, R.id.order_count_down).matches("剩5\\d\\d秒关闭订单"));
        assertEquals("取消订单", text(c, R.id.order_cancel));
        assertTrue(shown(c, R.id.order_cancel) && shown(c, R.id.order_pay));

        // Copy puts the order id on the system clipboard and toasts.
        c.get().findViewById(R.id.order_number_copy).performClick();
        ClipboardManager cm = (ClipboardManager) c.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(o.orderId, cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        c.get().findViewById(R.id.order_pay).performClick();
        Intent pay = nextStartedActivity();
        DigitalCollectionInfo product = pay.getParcelableExtra("product");
        assertEquals("102", product.productId);
        // expireTime carries the seconds left from closeTime, about 600 less the time elapsed;
        // more than 500 shows it was carried, not reset.
        assertTrue(product.expireTime > 500);
        // The create screen is built from the very intent the detail started, so the parcel alone
        // must supply its price and countdown.
        ActivityController<CreateOrderActivity> create = Robolectric.buildActivity(CreateOrderActivity.class, pay).setup();
        assertEquals("¥ 39.80", text(create, R.id.order_price));
        idleUntil(() -> text(create, R.id.order_count_down).startsWith("剩"), 3000);
        assertTrue(text(create, R.id.order_count_down).startsWith("剩"));
        // The create screen is closed by hand, since nothing in this test submits it.
        create.get().finish();
        finished(create);
    }

    @Test
    public void cancelThenDeleteTheCancelledOrder() {
        loginAs(MOBILE);
        State.Order o = Orders.add(MOBILE, "101", 1, 1, 600);
        ActivityController<OrderDetailActivity> c = open(o);

        c.get().findViewById(R.id.order_cancel).performClick();
        // The latest dialog is the confirmation the cancel button opened; determine is its confirm
        // button.
        SelectDialog confirm = (SelectDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要取消订单么？", ((TextView) confirm.findViewById(R.id.dialog_content)).getText().toString());
        confirm.findViewById(R.id.determine).performClick();
        // Cancel success reloads the detail: status 5 and the cancelled title. The same button now
        // reads as delete, while pay and countdown hide.
        idleUntil(() -> "已取消".equals(text(c, R.id.common_title)), 5000);
        assertEquals(5, o.status);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals("删除订单", text(c, R.id.order_cancel));
        assertTrue(shown(c, R.id.order_cancel));
        assertFalse(shown(c, R.id.order_pay) || shown(c, R.id.order_count_down));

        c.get().findViewById(R.id.order_cancel).performClick();
        SelectDialog delete = (SelectDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要删除订单么？", ((TextView) delete.findViewById(R.id.dialog_content)).getText().toString());
        delete.findViewById(R.id.determine).performClick();
        // A confirmed delete removes the order from the server and closes the screen; the stream
        // search finds no order with that id left.
        idleUntil(() -> c.get().isFinishing(), 5000);
        assertNull(server.state().orders.stream().filter(x -> x.orderId.equals(o.orderId)).findFirst().orElse(null));
        finished(c);
    }

    @Test
    public void paidAndTimedOutOrdersShowTheirFields() {
        loginAs(MOBILE);
        State.Order paid = Orders.add(MOBILE, "103", 1, 1, 600);
        // markPaid sets status 9 and a payTime. The detail shows the pay time with its title and
        // hides the whole operation container and the countdown.
        Orders.markPaid(paid);
        ActivityController<OrderDetailActivity> c = open(paid);
        assertEquals("已完成", text(c, R.id.common_title));
        assertEquals(paid.payTime, text(c, R.id.order_pay_time));
        assertTrue(shown(c, R.id.order_pay_time_title));
        assertFalse(shown(c, R.id.order_operation_container) || shown(c, R.id.order_count_down));

        // An order whose time ran out is closed by the server and reads as cancelled.
        State.Order late = Orders.add(MOBILE, "104", 1, 1, -5);
        ActivityController<OrderDetailActivity> closed = open(late);
        // The order whose close time passed 5 seconds ago is set to status 6 by the server when
        // the detail loads, yet it shows the cancelled title and delete button like a
        // user-cancelled order.
        assertEquals(6, late.status);
        assertEquals("已取消", text(closed, R.id.common_title));
        assertEquals("删除订单", text(closed, R.id.order_cancel));
        assertFalse(shown(closed, R.id.order_pay_time) || shown(closed, R.id.order_pay));
    }

    @Test
    public void cancelAndDeleteFailuresToastAndKeepTheScreen() {
        loginAs(MOBILE);
        State.Order o = Orders.add(MOBILE, "101", 1, 1, 600);
        ActivityController<OrderDetailActivity> c = open(o);
        // Paid elsewhere while the screen was open: the server refuses the cancel.
        Orders.markPaid(o);
        c.get().findViewById(R.id.order_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.determine).performClick();
        idleUntil(() -> "订单状态已变更，无法取消".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("订单状态已变更，无法取消", ShadowToast.getTextOfLatestToast());
        // After the refusal the screen keeps its loaded to-pay state; nothing reloads it.
        assertEquals("待付款", text(c, R.id.common_title));

        // Status 5 is cancelled, so this order's button is delete. Removing the order from the
        // server after the screen loaded makes that delete fail with a not-found toast instead of
        // closing.
        State.Order gone = Orders.add(MOBILE, "102", 1, 5, 600);
        ActivityController<OrderDetailActivity> d = open(gone);
        server.state().orders.remove(gone);
        d.get().findViewById(R.id.order_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.determine).performClick();
        idleUntil(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(d.get().isFinishing());
    }
}
