/*
 * Checks the order list reached from the Mine tab or by routing "/order/list". `pageList` asks the
 * ViewPager's adapter for a tab's fragment and reads its RecyclerView. `rows` turns the laid-out
 * rows into "name status" strings, and `row` finds a row by product name. Tests seed orders of
 * several statuses straight into the server state, switch tabs by clicking the indicator's
 * children and poll until the lists show what the server returns. Cancel and delete go through a
 * SelectDialog, after which the all tab and the to-pay tab both reload.
 */
package com.cysalix.mita.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysalix.mita.AppTestBase;
import com.cysalix.mita.R;
import com.cysalix.mita.business.dialog.SelectDialog;
import com.cysalix.mita.business.main.MainActivity;
import com.cysalix.mita.business.order.CreateOrderActivity;
import com.cysalix.mita.business.order.OrderDetailActivity;
import com.cysalix.mita.business.order.OrderListActivity;
import com.cysalix.mita.entity.DigitalCollectionInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.State;

/**
 * Order list "/order/list": tabs by status, cancel and go-pay on to-pay rows, delete on
 * cancelled ones, row to detail.
 */
public class OrderListTest extends AppTestBase {

    private static final String MOBILE = "13800000001";

    /** The list of the tab's page. */
    private static RecyclerView pageList(OrderListActivity list, int tab) {
        ViewPager pager = list.findViewById(R.id.order_view_pager);
        // requireView throws if the page has no view yet, so a tab's page must exist before its
        // rows are read.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).requireView().findViewById(R.id.common_recycler_view);
    }

    /** The rows the tab's list shows, as "name status". */
    private static List<String> rows(OrderListActivity list, int tab) {
        RecyclerView rv = pageList(list, tab);
        List<String> rows = new ArrayList<>();
        // Only children attached to the RecyclerView are read, so rows not laid out are missed;
        // children with no order-name view are skipped.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(R.id.order_name);
            if (name != null) {
                rows.add(name.getText() + " " + ((TextView) rv.getChildAt(i).findViewById(R.id.order_status)).getText());
            }
        }
        return rows;
    }

    /** The row of the current tab that shows this product. */
    private static View row(OrderListActivity list, int tab, String name) {
        RecyclerView rv = pageList(list, tab);
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Returns the first matching child, or null when none shows the name; callers poll on
            // that null while the list loads.
            if (name.equals(((TextView) rv.getChildAt(i).findViewById(R.id.order_name)).getText().toString())) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    private static ActivityController<OrderListActivity> open() {
        ARouter.getInstance().build("/order/list").navigation(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(OrderListActivity.class, nextStartedActivity()).setup();
    }

    private static void tab(OrderListActivity list, int tab) {
        ((ViewGroup) list.findViewById(R.id.order_indicator)).getChildAt(tab).performClick();
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void mineOpensListWhoseTabsFilterByStatus() {
        MainActivity main = startFromSplash();
        loginAs(MOBILE);
        Orders.add(MOBILE, "101", 1, 1, 600);
        Orders.markPaid(Orders.add(MOBILE, "102", 1, 1, 600));
        Orders.add(MOBILE, "103", 1, 5, 600);
        Orders.add(MOBILE, "104", 1, 1, -5);
        // This order belongs to another user, so the list of MOBILE's user shows four rows, not
        // five.
        Orders.add("13800000002", "105", 1, 1, 600);

        main.findViewById(R.id.tab_mine).performClick();
        // The Mine page's order entry appears after the tab switch, so the test polls for it
        // before clicking.
        idleUntil(() -> main.findViewById(R.id.view_order_click) != null, 3000);
        main.findViewById(R.id.view_order_click).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), intent.getComponent().getClassName());
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
        ViewGroup tabs = list.findViewById(R.id.order_indicator);
        assertEquals("全部订单", ((TextView) tabs.getChildAt(0)).getText().toString());

        idleUntil(() -> rows(list, 0).size() == 4, 5000);
        // Newest first; the order whose time ran out is closed.
        assertEquals(List.of("山海经·应龙 交易关闭", "星河漫游 已取消", "墨竹图 已支付", "青瓷·初雪 待付款"), rows(list, 0));
        // Only the to-pay row has a go-pay button; the paid row has none.
        assertNotNull(row(list, 0, "青瓷·初雪").findViewById(R.id.order_go_pay));
        assertNull(row(list, 0, "墨竹图").findViewById(R.id.order_go_pay));
        // Index 0 is left empty because tab 0 was checked above. Tabs 1 to 3 hold the to-pay
        // order, the paid order, and the closed plus cancelled orders, newest first.
        String[][] expected = {{}, {"青瓷·初雪 待付款"}, {"墨竹图 已支付"}, {"山海经·应龙 交易关闭", "星河漫游 已取消"}};
        for (int t = 1; t <= 3; t++) {
            tab(list, t);
            // The lambda needs an effectively final copy of the loop index.
            int i = t;
            idleUntil(() -> rows(list, i).equals(List.of(expected[i])), 5000);
            assertEquals(List.of(expected[t]), rows(list, t));
        }

        row(list, 3, "星河漫游").performClick();
        Intent detail = nextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // orders.get(2) is the third order added, the cancelled product 103, whose row was clicked
        // on tab 3.
        assertEquals(server.state().orders.get(2).orderId, detail.getStringExtra("id"));
    }

    @Test
    public void cancelThenDeleteFromRowsConfirmAndListsReload() {
        loginAs(MOBILE);
        State.Order o = Orders.add(MOBILE, "101", 1, 1, 600);
        OrderListActivity list = open().get();
        // Waiting for the to-pay tab's row makes sure the list has loaded before the cancel.
        idleUntil(() -> rows(list, 1).size() == 1, 5000);

        row(list, 0, "青瓷·初雪").findViewById(R.id.order_cancel).performClick();
        SelectDialog confirm = (SelectDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要取消订单么？", ((TextView) confirm.findViewById(R.id.dialog_content)).getText().toString());
        confirm.findViewById(R.id.determine).performClick();
        // One cancel updates both tabs: the all tab shows the row as cancelled and the to-pay tab
        // empties, so both are polled together.
        idleUntil(() -> rows(list, 0).equals(List.of("青瓷·初雪 已取消")) && rows(list, 1).isEmpty(), 5000);
        assertEquals(5, o.status);
        assertEquals(List.of("青瓷·初雪 已取消"), rows(list, 0));
        assertTrue(rows(list, 1).isEmpty());

        // A cancelled row offers delete in place of cancel.
        row(list, 0, "青瓷·初雪").findViewById(R.id.order_delete).performClick();
        confirm = (SelectDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要删除订单么？", ((TextView) confirm.findViewById(R.id.dialog_content)).getText().toString());
        confirm.findViewById(R.id.determine).performClick();
        idleUntil(() -> rows(list, 0).isEmpty(), 5000);
        assertTrue(rows(list, 0).isEmpty());
        // The delete removes this very order object from the server state, leaving the all tab
        // empty.
        assertFalse(server.state().orders.contains(o));
    }

    @Test
    public void goPayFromRowCarriesTheTimeLeft() {
        loginAs(MOBILE);
        // Three of product 102 at 19.90 gives the 59.70 checked on the create screen.
        State.Order o = Orders.add(MOBILE, "102", 3, 1, 600);
        OrderListActivity list = open().get();
        idleUntil(() -> row(list, 0, "墨竹图") != null, 5000);

        row(list, 0, "墨竹图").findViewById(R.id.order_go_pay).performClick();
        Intent pay = nextStartedActivity();
        DigitalCollectionInfo product = pay.getParcelableExtra("product");
        // The parcel carries the order's closeTime string unchanged. The create screen's countdown
        // from it lands in the 500s: 600 seconds less the time elapsed.
        assertEquals(o.closeTime, product.closeTime);
        ActivityController<CreateOrderActivity> create = Robolectric.buildActivity(CreateOrderActivity.class, pay).setup();
        TextView countDownView = create.get().findViewById(R.id.order_count_down);
        idleUntil(() -> countDownView.getText().length() > 0, 3000);
        String countDown = countDownView.getText().toString();
        assertTrue(countDown, countDown.matches("剩5\\d\\d秒关闭订单"));
        assertEquals("¥ 59.70", ((TextView) create.get().findViewById(R.id.order_price)).getText().toString());
        create.get().finish();
        finished(create);
    }
}
