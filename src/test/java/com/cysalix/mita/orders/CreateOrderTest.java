/*
 * Drives the order-creation screen under Robolectric. `open` builds the product parcel from an
 * order in the test server's state, routes it through ARouter and starts the activity from the
 * intent that routing recorded. The tests then check the countdown and order fields, the
 * pay-method rules, the hand-off of a submit to the web pay page, and the server's refusal once
 * the order has closed. WebPayTest reuses `open` to reach the pay page, so the parcel fields set
 * here must match what the screen reads.
 */
package com.cysalix.mita.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysalix.mita.AppTestBase;
import com.cysalix.mita.R;
import com.cysalix.mita.business.h5.WebActivity;
import com.cysalix.mita.business.order.CreateOrderActivity;
import com.cysalix.mita.entity.DigitalCollectionInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/**
 * Create order "/create/order": countdown, pay choice, submit to the pay page.
 */
public class CreateOrderTest extends AppTestBase {

    /**
     * The user every test logs in as; Orders.add looks the user up by this number, so the orders
     * belong to this user.
     */
    private static final String MOBILE = "13800000001";

    /** Opens "/create/order" with the product parcel of the order, as the order screens do. */
    static ActivityController<CreateOrderActivity> open(State.Order o, long expireTime) {
        // Name, publisher and cover come from the server's product record, while amount, count and
        // close time come from the order, so the screen gets what the order screens would pass.
        State.Product p = server.state().product(o.productId);
        DigitalCollectionInfo product = new DigitalCollectionInfo();
        product.productId = o.productId;
        product.productName = p.productName;
        product.publishProvideName = p.publishProvideName;
        product.coverUrl = p.coverUrl;
        product.buyIntroduce = "限购<br/>不可退换";
        product.amount = o.amount;
        product.count = o.count;
        product.closeTime = o.closeTime;
        // expireTime is passed apart from closeTime and seeds the countdown: 600 shows 600 seconds
        // left at the first tick, and 0 shows the closed text at once, as the last test checks.
        product.expireTime = expireTime;
        // Navigation only records the started intent; nextStartedActivity takes it back, so the
        // activity is built with the same extras routing delivers.
        ARouter.getInstance().build("/create/order").withParcelable("product", product)
                .navigation(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(CreateOrderActivity.class, nextStartedActivity()).setup();
    }

    /**
     * Reads a TextView's current text by id; a view of another type would fail the cast.
     */
    private static String text(ActivityController<?> c, int id) {
        return ((TextView) c.get().findViewById(id)).getText().toString();
    }

    @Test
    public void weChatSubmitOpensPayPageWithOrderAndCloses() {
        loginAs(MOBILE);
        State.Order o = Orders.add(MOBILE, "101", 2, 1, 600);
        ActivityController<CreateOrderActivity> c = open(o, 600);
        // The timer ticks on its own thread; its first tick reaches the screen through the looper.
        idleUntil(() -> !text(c, R.id.order_count_down).isEmpty(), 3000);
        assertEquals("剩600秒关闭订单", text(c, R.id.order_count_down));
        assertEquals("青瓷·初雪", text(c, R.id.order_name));
        // Product 101 costs 9.90, so a count of 2 gives the 19.80 amount that Orders.add stored.
        assertEquals("¥ 19.80", text(c, R.id.order_price));
        assertEquals("x2", text(c, R.id.order_num));
        // The intro's <br/> is shown as a line break.
        assertEquals("限购\n不可退换", text(c, R.id.order_introduction));

        c.get().findViewById(R.id.order_wechat_checkbox).performClick();
        c.get().findViewById(R.id.order_submit).performClick();
        Intent web = nextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The pay page gets the order id and a javascript: URL that points the web view at the
        // server's pay file for that order.
        assertEquals(o.orderId, web.getStringExtra("orderId"));
        assertEquals("javascript:window.location.href='" + server.baseUrl() + "files/pay-" + o.orderId + ".html'",
                web.getStringExtra("url"));
        // Submitting does not pay: the order stays at status 1 until something marks it paid.
        assertEquals(1, o.status);
        finished(c);
    }

    @Test
    public void payChoiceNoneOrBothToastsAndStays() {
        loginAs(MOBILE);
        ActivityController<CreateOrderActivity> c = open(Orders.add(MOBILE, "101", 1, 1, 600), 600);
        c.get().findViewById(R.id.order_submit).performClick();
        // With neither method selected, the submit only toasts.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        // Taps keep one choice at a time; both can only be set on the views themselves.
        c.get().findViewById(R.id.order_wechat_checkbox).performClick();
        c.get().findViewById(R.id.order_ali_checkbox).performClick();
        assertFalse(c.get().findViewById(R.id.order_wechat_checkbox).isSelected());
        c.get().findViewById(R.id.order_wechat_checkbox).setSelected(true);
        c.get().findViewById(R.id.order_submit).performClick();
        assertEquals("只能选择一种支付方式", ShadowToast.getTextOfLatestToast());
        // A condition that never holds lets the looper run the full 300 ms, so a late finish would
        // be caught by the next assertion.
        idleUntil(() -> false, 300);
        assertFalse(c.get().isFinishing());
    }

    @Test
    public void countdownEndClosesAndServerRefusesPay() {
        loginAs(MOBILE);
        // The order closes 2 seconds from now and the screen counts down from 2, so the closed
        // text should appear well within the 5-second wait.
        State.Order o = Orders.add(MOBILE, "102", 1, 1, 2);
        ActivityController<CreateOrderActivity> c = open(o, 2);
        idleUntil(() -> "订单关闭".equals(text(c, R.id.order_count_down)), 5000);
        assertEquals("订单关闭", text(c, R.id.order_count_down));

        // Idling another 1.5 s makes sure the server's closeTime has also passed before paying,
        // since the screen's countdown may end slightly ahead of it.
        idleUntil(() -> false, 1500);
        c.get().findViewById(R.id.order_ali_checkbox).performClick();
        c.get().findViewById(R.id.order_submit).performClick();
        idleUntil(() -> "订单已关闭".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("订单已关闭", ShadowToast.getTextOfLatestToast());
        // The refused pay leaves the order at status 6, the status the server gives orders whose
        // time ran out. The screen stays open.
        assertEquals(6, o.status);
        assertFalse(c.get().isFinishing());

        // Reopening with an expireTime of 0 shows the closed text right after setup, with no tick
        // needed.
        ActivityController<CreateOrderActivity> none = open(o, 0);
        assertEquals("订单关闭", text(none, R.id.order_count_down));
    }
}
