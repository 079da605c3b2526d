/*
 * Drives the main screen from the splash and checks each home page against the test server's
 * state: the banner, the message card logged out, unverified and verified, and the collections
 * list with paging and its error view. It also covers the release calendar with subscribe and
 * share, and the recommendations with their detail screen. Tests change server state, such as the
 * products list, a subscription or the logged-in user, then poll until the screen reflects it.
 * Clicks are checked by the intent they start, whose extras carry ids and URLs from the same
 * state.
 */
package com.cysalix.mita.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cysalix.mita.R;
import com.cysalix.mita.business.h5.WebActivity;
import com.cysalix.mita.business.login.ui.PhoneLoginActivity;
import com.cysalix.mita.business.main.MainActivity;
import com.cysalix.mita.business.main.home.fragment.MainHomeFragment;
import com.cysalix.mita.business.productdetail.ProductDetailActivity;
import com.cysalix.mita.business.recommenddetail.RecommendDetailActivity;
import com.cysalix.mita.business.share.ShareDialogFragment;
import com.cysalix.mita.entity.BannerBean;
import com.youth.banner.Banner;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import stubserver.State;
import stubserver.StubServer;

/**
 * Banner, message card, digital collections, release calendar and recommendations,
 * from the main screen.
 */
public class HomeTest extends ProductsTestBase {

    @Test
    public void bannerPageOpensItsLink() {
        MainActivity main = startFromSplash();
        Banner<?, ?> banner = main.findViewById(R.id.home_banner);
        // The banner fills from a network call, so its real item count is polled until all three
        // banners arrive.
        idleUntil(() -> banner.getRealCount() == 3, 10000);
        // ViewPager2 keeps its pages in a RecyclerView that is its first child.
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        idleUntil(() -> pages.getChildCount() > 0, 5000);
        View page = pages.getChildAt(0);
        // The banner adapter loops, so the page's adapter position is first mapped to a real
        // index; the click must open that banner's link.
        BannerBean bean = (BannerBean) banner.getAdapter().getData(banner.getAdapter().getRealPosition(
                pages.getChildAdapterPosition(page)));
        page.performClick();

        Intent web = nextStartedActivity();
        assertStarted(WebActivity.class, web);
        assertEquals(bean.linkUrl, web.getStringExtra("url"));
    }

    @Test
    public void messageCardAsksLoginThenRealName() {
        MainActivity main = startFromSplash();
        View login = main.findViewById(R.id.login_container);
        View realName = main.findViewById(R.id.real_name_container);
        assertTrue(login.isShown());
        // Logged out, the collections list opens with product 101 first.
        RecyclerView before = list(homePage(main, 0), 9);
        assertEquals("青瓷·初雪", text(row(before, 0), R.id.digital_collection_name));
        main.findViewById(R.id.btn_login).performClick();
        assertStarted(PhoneLoginActivity.class, nextStartedActivity());

        // A product added on the server before the login shows once the login reloads the lists.
        State.Product added = StubServer.GSON.fromJson(StubServer.GSON.toJson(server.state().products.get(0)), State.Product.class);
        added.productId = "199";
        added.productName = "新品";
        // Inserted at index 0, the new product heads the list only once something reloads it.
        server.state().products.add(0, added);
        loginAs("13800000002");
        // This user is logged in but not verified, so the card switches from the login prompt to
        // the real-name prompt.
        idleUntil(realName::isShown, 5000);
        assertFalse(login.isShown());
        RecyclerView after = list(homePage(main, 0), 9);
        assertEquals("新品", text(row(after, 0), R.id.digital_collection_name));
        main.findViewById(R.id.btn_real_name).performClick();
        // The real-name button opens the account authorize screen.
        assertEquals("com.cysalix.mita.business.account.AccountAuthorizeActivity",
                nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void verifiedUserSeesNoticesOneByOne() {
        // Logging in before the splash means home loads with a verified user, whose card shows
        // notices instead of prompts.
        loginAs("13800000001");
        MainActivity main = startFromSplash();
        View marquee = main.findViewById(R.id.tv_system_message);
        List<State.Notice> notices = server.state().homeNotices;
        idleUntil(() -> text(main, R.id.tv_system_message).equals(notices.get(0).title), 10000);
        assertTrue(marquee.isShown());
        assertFalse(main.findViewById(R.id.login_container).isShown());

        marquee.performClick();
        Intent web = nextStartedActivity();
        assertStarted(WebActivity.class, web);
        // A click opens the shown notice's link and moves the marquee on to the next notice.
        assertEquals(notices.get(0).openUrl, web.getStringExtra("url"));
        assertEquals(notices.get(1).title, text(main, R.id.tv_system_message));

        // The last notice has no link: it only goes away, and the card with it.
        marquee.performClick();
        idleUntil(() -> false, 300);
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
        assertFalse(main.findViewById(R.id.message_card).isShown());
    }

    @Test
    public void collectionsLoadByTenUntilNoMoreAndRowOpensDetail() {
        MainActivity main = startFromSplash();
        RecyclerView rv = list(homePage(main, 0), 9);
        // 10 rows and the load-more footer.
        assertEquals(11, rv.getAdapter().getItemCount());
        // Scrolling far past the end reaches the footer and loads the next page.
        rv.scrollBy(0, 100000);
        idleUntil(() -> rv.getAdapter().getItemCount() == 15, 10000);
        // The second page brings the list to 14 rows plus the footer.
        assertEquals(15, rv.getAdapter().getItemCount());
        rv.scrollBy(0, 100000);
        idleUntil(() -> false, 1000);
        // Another scroll finds no more data: the footer at index 14 reads as no more, and the
        // count stays at 15.
        assertEquals("没有更多了", text(row(rv, 14), R.id.load_more_text));
        assertEquals(15, rv.getAdapter().getItemCount());

        View first = row(rv, 0);
        assertEquals("青瓷·初雪", text(first, R.id.digital_collection_name));
        // Product 101 costs 9.90, the unit price behind the order tests' amounts.
        assertEquals("¥ 9.90", text(first, R.id.digital_collection_price));
        first.performClick();
        Intent detail = nextStartedActivity();
        assertStarted(ProductDetailActivity.class, detail);
        // The row opens the product detail with the product id.
        assertEquals("101", detail.getStringExtra("id"));
    }

    @Test
    public void errorViewRetriesAndGoesAwayOnSuccess() {
        List<State.Product> products = server.state().products;
        // With the products list null the server cannot answer the list request, so the page shows
        // its error view.
        server.state().products = null;
        MainActivity main = startFromSplash();
        Fragment page = homePage(main, 0);
        View error = page.getView().findViewById(R.id.empty_view);
        idleUntil(error::isShown, 10000);
        // The message text is the error view's second child.
        assertEquals("网络错误,请检查网络后重试", ((TextView) ((ViewGroup) error).getChildAt(1)).getText().toString());

        // Still failing: the error view stays.
        error.findViewById(R.id.empty_btn).performClick();
        idleUntil(() -> false, 1000);
        assertTrue(error.isShown());

        // Restoring the list lets the next retry succeed, which hides the error view and fills ten
        // rows plus the footer.
        server.state().products = products;
        error.findViewById(R.id.empty_btn).performClick();
        RecyclerView rv = list(page, 9);
        idleUntil(() -> !error.isShown(), 5000);
        assertFalse(error.isShown());
        assertEquals(11, rv.getAdapter().getItemCount());
    }

    @Test
    public void calendarListsDaysAndSubscribes() {
        MainActivity main = startFromSplash();
        Fragment page = homePage(main, 1);
        RecyclerView rv = list(page, 3);
        List<State.SaleDay> days = server.state().saleDays();
        // Row 0 is the header with subscribe and share, row 1 the first day's date, then that
        // day's products.
        View header = row(rv, 0);
        assertEquals("订阅", text(header, R.id.scheduled_subscribe));
        assertEquals(days.get(0).calendar, text(row(rv, 1), R.id.scheduled_calendar));
        assertEquals(days.get(0).productList.get(0).productName, text(row(rv, 2), R.id.scheduled_product_name));
        // The second day's date row comes after the header, the first date row and each product of
        // the first day: with three products it sits at index 5.
        int secondDay = 2 + days.get(0).productList.size();
        assertEquals(days.get(1).calendar, text(row(rv, secondDay), R.id.scheduled_calendar));

        header.findViewById(R.id.scheduled_subscribe).performClick();
        // Logged out, subscribe asks for a login first.
        assertStarted(PhoneLoginActivity.class, nextStartedActivity());

        // Logging in reloads the home pages.
        loginAs("13800000002");
        RecyclerView reloaded = list(homePage(main, 1), 3);
        assertEquals("订阅", text(row(reloaded, 0), R.id.scheduled_subscribe));
        row(reloaded, 0).findViewById(R.id.scheduled_subscribe).performClick();
        // Subscribe sets the user's flag on the server; the extra 300 ms lets the button text
        // update.
        idleUntil(() -> server.state().userByMobile("13800000002").subscribeStatus, 5000);
        idleUntil(() -> false, 300);
        assertEquals("已订阅", text(row(reloaded, 0), R.id.scheduled_subscribe));
        assertTrue(server.state().userByMobile("13800000002").subscribeStatus);

        row(reloaded, 0).findViewById(R.id.scheduled_share).performClick();
        idleUntil(() -> false, 300);
        // The share dialog is added as a child fragment of the home fragment, found by its
        // class-name tag.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag(MainHomeFragment.class.getName());
        assertTrue(home.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ShareDialogFragment));
    }

    @Test
    public void recommendationOpensDetailWithRelatedProducts() {
        MainActivity main = startFromSplash();
        RecyclerView rv = list(homePage(main, 2), 2);
        State.Recommend best = server.state().recommends.get(0);
        View first = row(rv, 0);
        assertEquals(best.title, text(first, R.id.digital_collection_name));
        first.performClick();
        Intent intent = nextStartedActivity();
        assertStarted(RecommendDetailActivity.class, intent);
        assertEquals(best.id, intent.getStringExtra("id"));
        // The intent carries the recommendation id and its product id list, which the detail
        // screen loads.
        assertEquals(best.productIdList, intent.getStringArrayListExtra("productIds"));

        RecommendDetailActivity detail = launch(RecommendDetailActivity.class, intent);
        RecyclerView related = detail.findViewById(R.id.common_recycler_view);
        // The header, three products and the footer.
        idleUntil(() -> related.getAdapter().getItemCount() == 5, 10000);
        WebView header = row(related, 0).findViewById(R.id.recommend_header_webview);
        // The header web view is filled with loadDataWithBaseURL, and its HTML must contain the
        // recommendation's text.
        assertTrue(shadowOf(header).getLastLoadDataWithBaseURL().data.contains("宋韵青瓷"));
        List<String> names = Arrays.asList(text(row(related, 1), R.id.recommend_collection_name),
                text(row(related, 2), R.id.recommend_collection_name), text(row(related, 3), R.id.recommend_collection_name));
        assertEquals(Arrays.asList("青瓷·初雪", "寒江雪", "兰亭"), names);
        // The product count shows with its unit after the number.
        assertEquals("1000份", text(row(related, 1), R.id.scheduled_product_count));

        row(related, 2).performClick();
        Intent product = nextStartedActivity();
        assertStarted(ProductDetailActivity.class, product);
        // The second related product opens the product detail with id 110.
        assertEquals("110", product.getStringExtra("id"));
    }
}
