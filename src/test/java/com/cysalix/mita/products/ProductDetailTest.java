package com.cysalix.mita.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysalix.mita.R;
import com.cysalix.mita.business.login.ui.PhoneLoginActivity;
import com.cysalix.mita.business.main.MainActivity;
import com.cysalix.mita.business.productdetail.ProductDetailActivity;
import com.cysalix.mita.business.share.ShareDialogFragment;
import com.cysalix.mita.entity.DigitalCollectionInfo;
import com.cysalix.mita.util.TimeConvertUtil;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import stubserver.State;

/**
 * Product detail, draw lot and buy.
 */
public class ProductDetailTest extends ProductsTestBase {

    /**
     * Holds every controller that open builds, in order. closeScreens tears down all of them,
     * including the several opens of one product within a single test.
     */
    private final ArrayList<ActivityController<ProductDetailActivity>> opened = new ArrayList<>();

    /** Opens the detail as the app's rows do: "/detail/product" with the product's id. */
    private ProductDetailActivity open(String productId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
        return open(intent.putExtra("id", productId));
    }

    /**
     * setup runs create, start and resume. The wait of up to 10000 for a non-empty product name
     * marks the point where the detail has loaded, so callers can read any other field as soon as
     * this returns.
     */
    private ProductDetailActivity open(Intent intent) {
        ActivityController<ProductDetailActivity> c = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup();
        opened.add(c);
        ProductDetailActivity a = c.get();
        idleUntil(() -> !text(a, R.id.product_name).isEmpty(), 10000);
        return a;
    }

    /** Timers and players stop with their screens. */
    @After
    public void closeScreens() {
        for (ActivityController<ProductDetailActivity> c : opened) {
            // Runs the lifecycle down in the order a closing screen goes through it, so teardown
            // in onPause, onStop and onDestroy all runs.
            c.pause().stop().destroy();
        }
    }

    /**
     * Returns the buy label or, when that is hidden, the countdown label. The countdown label is
     * the one showing while a sale is about to start, as in countdownEndsWhenSaleStarts.
     */
    private static String state(ProductDetailActivity a) {
        return a.findViewById(R.id.tv_buy_state).isShown() ? text(a, R.id.tv_buy_state) : text(a, R.id.tv_buy_count_down);
    }

    @Test
    public void rowOpensDetailWithProductFields() {
        MainActivity main = startFromSplash();
        // Waits until the first home page's list holds more than 9 rows before taking row 0.
        RecyclerView rv = list(homePage(main, 0), 9);
        row(rv, 0).performClick();
        // The row click only starts an intent. The activity is then built from that intent, so the
        // id extra comes from the row itself.
        ProductDetailActivity a = open(nextStartedActivity());

        assertEquals("青瓷·初雪", text(a, R.id.product_name));
        assertEquals("¥ 9.90", text(a, R.id.product_price));
        assertEquals("云栖数字文化", text(a, R.id.product_creator));
        assertEquals("青岚工作室", text(a, R.id.product_publisher));
        assertEquals("每人限购5份，售出后不可退换。", text(a, R.id.product_introduction));
        ViewGroup tags = a.findViewById(R.id.product_tag_container);
        ArrayList<String> tagTexts = new ArrayList<>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            tagTexts.add(((TextView) tags.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("图片", "艺术藏品", "1000份"), tagTexts);
        WebView content = a.findViewById(R.id.product_content);
        // The description reaches the WebView through loadDataWithBaseURL, so the shadow's last
        // call carries the raw text.
        assertEquals("以宋代青瓷为灵感的数字藏品。", shadowOf(content).getLastLoadDataWithBaseURL().data);
        assertFalse(a.findViewById(R.id.product_player).isShown());
        assertEquals("立即购买", state(a));
        assertEquals("数量（每人限购5份）", text(a, R.id.tv_buy_num));
        assertFalse(a.findViewById(R.id.tv_start_draw_time).isShown());

        a.findViewById(R.id.common_share).performClick();
        // The condition is never true, so this only lets queued work run for the whole 300 budget,
        // which gives the share dialog time to be added.
        idleUntil(() -> false, 300);
        // get(0) takes the share dialog to be the only fragment the activity holds at this point.
        assertTrue(a.getSupportFragmentManager().getFragments().get(0) instanceof ShareDialogFragment);
    }

    @Test
    public void videoProductPlaysInALoop() {
        // Product 103 is a video product. Its player must be visible and attached to a Player, and
        // the loop is checked through that player's repeat mode.
        ProductDetailActivity a = open("103");
        PlayerView player = a.findViewById(R.id.product_player);
        assertTrue(player.isShown());
        assertNotNull(player.getPlayer());
        assertEquals(Player.REPEAT_MODE_ALL, player.getPlayer().getRepeatMode());
    }

    @Test
    public void buttonFollowsSaleAndDrawState() {
        ProductDetailActivity soldOut = open("110");
        assertEquals("已售罄", state(soldOut));
        assertFalse(soldOut.findViewById(R.id.btn_buy).isEnabled());

        // State.Product objects are the live server data, so setting startTime here changes what
        // the next open fetches. With the start three days ahead, the screen shows 敬请期待 with the
        // start date; with it two minutes ahead, the countdown test sees a running countdown.
        State.Product later = server.state().product("106");
        later.startTime = fromNow(3 * 24 * 3600);
        ProductDetailActivity upcoming = open("106");
        assertEquals("敬请期待\n" + TimeConvertUtil.convertTimeWithoutSeconds(later.startTime) + " 开售", state(upcoming));
        assertFalse(upcoming.findViewById(R.id.btn_buy).isEnabled());

        State.Product draw = server.state().product("114");
        ProductDetailActivity drawOpen = open("114");
        assertEquals("抽取购买资格", state(drawOpen));
        assertTrue(drawOpen.findViewById(R.id.tv_start_draw_time).isShown());
        assertEquals(TimeConvertUtil.getDateInMonth(draw.drawlotStartTime), text(drawOpen, R.id.tv_start_draw_time));

        // The draw lists hold user ids. Logged in as 13800000001, the user is id 1, as
        // order.userId in buyCreatesUnpaidOrderAndOpensIt shows.
        loginAs("13800000001");
        server.state().drawlots.put("114", new ArrayList<>(Arrays.asList("2", "1")));
        // Each open fetches afresh, so reopening 114 is how the test sees the changed server
        // state. With the list ["2","1"] and the result not yet published, the user waits.
        assertEquals("等待公布结果", state(open("114")));

        // Drawn: the first two (count) entrants; the product went on sale since.
        draw.drawlotPubTime = fromNow(-60);
        draw.startTime = fromNow(-30);
        assertEquals("立即购买", state(open("114")));
        // Putting "3" at the head gives ["3","2","1"]. User 1 moves from second to third, outside
        // the first two, so the same user now has no right to buy.
        server.state().drawlots.get("114").add(0, "3");
        assertEquals("未获取购买资格", state(open("114")));
    }

    @Test
    public void countdownEndsWhenSaleStarts() {
        // The countdown's clock is the test's: two minutes pass in one step.
        TestScheduler clock = new TestScheduler();
        // Every computation scheduler that the app asks RxJava for is now the TestScheduler, which
        // moves only when advanceTimeBy is called.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            State.Product p = server.state().product("106");
            p.startTime = fromNow(120);
            ProductDetailActivity a = open("106");
            // Each poll advances the fake clock by one second. With the start 120 seconds ahead, a
            // tick takes the label below two minutes, into the 00:01: range.
            idleUntil(() -> {
                clock.advanceTimeBy(1, TimeUnit.SECONDS);
                return state(a).startsWith("即将开售\n00:01:");
            }, 5000);
            assertTrue(state(a).startsWith("即将开售\n00:01:"));
            assertFalse(a.findViewById(R.id.btn_buy).isEnabled());

            // The server now reports that the sale has started, and the two-minute jump runs the
            // countdown past zero. The wait of up to 10000 then lets the label turn to 立即购买, and
            // the product's displayStatus on the server is expected to be 2.
            p.startTime = fromNow(0);
            clock.advanceTimeBy(2, TimeUnit.MINUTES);
            idleUntil(() -> state(a).equals("立即购买"), 10000);
            assertEquals("立即购买", state(a));
            assertTrue(a.findViewById(R.id.btn_buy).isEnabled());
            assertEquals(2, p.displayStatus);
        } finally {
            // Resetting the handler in finally returns later tests to RxJava's default computation
            // scheduler, even when an assertion above fails.
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    @Test
    public void quantityStaysWithinOneAndAllowBuyCount() {
        // Product 102 caps the count at 3. A reduce at 1 stays at 1, three adds stop at 3 rather
        // than 4, and one more reduce gives 2.
        ProductDetailActivity a = open("102");
        View add = a.findViewById(R.id.buy_add), reduce = a.findViewById(R.id.buy_reduce);
        reduce.performClick();
        assertEquals("1", text(a, R.id.et_buy_num));
        for (int i = 0; i < 3; i++) {
            add.performClick();
        }
        assertEquals("3", text(a, R.id.et_buy_num));
        reduce.performClick();
        assertEquals("2", text(a, R.id.et_buy_num));
    }

    @Test
    public void drawLotEntersAndReloads() {
        loginAs("13800000001");
        ProductDetailActivity a = open("114");
        // For an open draw, the buy button enters the draw. The server list for 114 then holds
        // only user 1, and the screen turns to the waiting label.
        a.findViewById(R.id.btn_buy).performClick();
        idleUntil(() -> state(a).equals("等待公布结果"), 10000);
        assertEquals("已抽签请留意抽签结果", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("1"), server.state().drawlots.get("114"));
    }

    @Test
    public void buyNeedsLoginThenRealName() {
        ProductDetailActivity loggedOut = open("101");
        loggedOut.findViewById(R.id.btn_buy).performClick();
        // Logged out, the click starts the phone login instead of sending any request.
        assertStarted(PhoneLoginActivity.class, nextStartedActivity());

        // Back on the same screen after the login.
        loginAs("13800000002");
        // The same activity instance is clicked again, so the screen has to read the login state
        // at click time rather than at open.
        loggedOut.findViewById(R.id.btn_buy).performClick();
        assertEquals("请先实名认证", ShadowToast.getTextOfLatestToast());
        assertEquals("com.cysalix.mita.business.account.AccountAuthorizeActivity",
                nextStartedActivity().getComponent().getClassName());
        // Neither click reached order creation.
        assertTrue(server.state().orders.isEmpty());
    }

    @Test
    public void buyCreatesUnpaidOrderAndOpensIt() {
        loginAs("13800000001");
        ProductDetailActivity a = open("101");
        // One add makes the count 2, so the order's amount is 2 × 9.90 = 19.80.
        a.findViewById(R.id.buy_add).performClick();
        a.findViewById(R.id.btn_buy).performClick();
        idleUntil(() -> !server.state().orders.isEmpty(), 5000);
        State.Order order = server.state().orders.get(0);
        assertEquals("1", order.userId);
        assertEquals("101", order.productId);
        assertEquals(2, order.count);
        assertEquals("19.80", order.amount);
        // Status 1 is the unpaid state named in the test.
        assertEquals(1, order.status);

        Intent create = nextStartedActivity();
        assertEquals("com.cysalix.mita.business.order.CreateOrderActivity", create.getComponent().getClassName());
        DigitalCollectionInfo product = create.getParcelableExtra("product");
        assertEquals("101", product.productId);
        assertEquals("19.80", product.amount);
        assertEquals(2, product.count);
        // The product parcel handed to the order screen has to match the new server order on id,
        // amount, count and closeTime.
        assertEquals(order.closeTime, product.closeTime);
    }
}
