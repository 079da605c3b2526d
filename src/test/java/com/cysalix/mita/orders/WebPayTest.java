/*
 * Tests the web screen that hosts the pay page. `payPage` pays an order with Alipay on the
 * create-order screen and builds the web activity from the intent that submit starts.
 * `backFromPayApp` replays the lifecycle of leaving for the pay app and coming back. Each return
 * makes the screen check the order's pay state on the server, so the tests change that state in
 * between: the page stays, opens the detail or toasts an error. The last test calls interceptUrl
 * directly to see which links leave the page.
 */
package com.cysalix.mita.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.cysalix.mita.AppTestBase;
import com.cysalix.mita.R;
import com.cysalix.mita.business.h5.WebActivity;
import com.cysalix.mita.business.h5.WebFunctionProvider;
import com.cysalix.mita.business.order.CreateOrderActivity;
import com.cysalix.mita.business.order.OrderDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/**
 * Web page "/other/h5": the pay page, the pay state on each return, links of other apps.
 */
public class WebPayTest extends AppTestBase {

    private static final String MOBILE = "13800000001";

    /** Pays the order with Alipay on the create-order screen and opens the page it starts. */
    private static ActivityController<WebActivity> payPage(State.Order o) {
        // Reuses CreateOrderTest.open with 600 seconds left; the create screen finishes after the
        // submit.
        ActivityController<CreateOrderActivity> create = CreateOrderTest.open(o, 600);
        create.get().findViewById(R.id.order_ali_checkbox).performClick();
        create.get().findViewById(R.id.order_submit).performClick();
        Intent page = nextStartedActivity();
        finished(create);
        return Robolectric.buildActivity(WebActivity.class, page).setup();
    }

    /** The user leaves for the pay app and comes back to the page. */
    private static void backFromPayApp(ActivityController<WebActivity> web) {
        // Pause, stop, restart, start, resume is the order Android runs when another app covers
        // the activity and the user comes back.
        web.pause().stop().restart().start().resume();
    }

    @Test
    public void payPageStaysWhileUnpaidAndOpensDetailOncePaid() {
        loginAs(MOBILE);
        State.Order o = Orders.add(MOBILE, "103", 1, 1, 600);
        ActivityController<WebActivity> web = payPage(o);
        WebView view = web.get().findViewById(R.id.web_view);
        // The page loads the plain address of the pay file, not the javascript: string the create
        // screen put in the extra.
        assertEquals(server.baseUrl() + "files/pay-" + o.orderId + ".html", shadowOf(view).getLastLoadedUrl());

        backFromPayApp(web);
        // With the order still at status 1, the check after the return keeps the page open.
        idleUntil(() -> false, 500);
        assertFalse(web.get().isFinishing());
        assertEquals(1, o.status);

        // Once the order is paid, the next return starts the detail for this order and closes the
        // page.
        Orders.markPaid(o);
        backFromPayApp(web);
        Intent detail = nextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(o.orderId, detail.getStringExtra("id"));
        finished(web);
    }

    @Test
    public void payStateErrorToastsAndPageClosesFromScript() {
        loginAs(MOBILE);
        State.Order o = Orders.add(MOBILE, "103", 1, 1, 600);
        ActivityController<WebActivity> web = payPage(o);
        // Removing the order makes the pay-state check fail with a not-found toast; the page
        // stays.
        server.state().orders.remove(o);
        backFromPayApp(web);
        idleUntil(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(web.get().isFinishing());

        WebView view = web.get().findViewById(R.id.web_view);
        ((WebFunctionProvider) shadowOf(view).getJavascriptInterface("android")).closeWebView("");
        assertTrue(web.get().isFinishing());
        finished(web);
    }

    @Test
    public void otherAppsLinksLeaveThePage() {
        Intent page = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", server.baseUrl());
        WebActivity web = launch(WebActivity.class, page);
        WebView view = web.findViewById(R.id.web_view);
        // An https link returns false, so the web view loads it itself.
        assertFalse(web.interceptUrl(view, "https://example.org/"));

        // An alipays: link is handled here: it returns true and is started as an ACTION_VIEW
        // intent with the link as its data.
        assertTrue(web.interceptUrl(view, "alipays://platformapi/startApp"));
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals(Uri.parse("alipays://platformapi/startApp"), pay.getData());

        // With checkActivities on, Robolectric throws when no activity can handle a started
        // intent, so the WeChat link finds no app and the screen toasts instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(web.interceptUrl(view, "weixin://wap/pay?x=1"));
        assertEquals("未安装可以打开该链接的应用", ShadowToast.getTextOfLatestToast());
    }
}
