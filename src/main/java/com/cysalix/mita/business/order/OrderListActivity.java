/*
 * Hosts four OrderListFragment pages in a ViewPager under a GradientTabLayout, one page per tab
 * title. The pages are, in order: all orders (created with -1), then STATUS_TO_PAY, STATUS_PAID
 * and STATUS_CANCEL. The titles and fragments go to setViewPager together in matching order, so
 * TAB_TITLES and list must keep the same length and order.
 */
package com.cysalix.mita.business.order;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cysalix.mita.R;
import com.cysalix.mita.business.main.home.fragment.GradientTabLayout;
import com.cysalix.mita.business.order.adapter.OrderPagerAdapter;
import com.cysalix.mita.business.order.fragment.OrderListFragment;
import com.cysalix.mita.commonui.activity.BaseDarkImmersiveActivity;
import com.cysalix.mita.entity.OrderInfo;

import java.util.ArrayList;

@Route(path = "/order/list")
public class OrderListActivity extends BaseDarkImmersiveActivity {

    private static final String[] TAB_TITLES = new String[]{"全部订单", "待付款", "已完成", "已取消"};
    private GradientTabLayout mTabLayout;
    private ViewPager mViewPager;
    private ArrayList<Fragment> list;

    private OrderListFragment orderListFragment_all;
    private OrderListFragment orderListFragment_wait;
    private OrderListFragment orderListFragment_already;
    private OrderListFragment orderListFragment_cancel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        findViewById(R.id.common_back).setOnClickListener(v -> finish());

        mTabLayout = findViewById(R.id.order_indicator);
        mViewPager = findViewById(R.id.order_view_pager);

        // The adapter is set on the pager before the fragment list exists; the fragments
        // themselves reach the tab layout through setViewPager below.
        OrderPagerAdapter orderPagerAdapter = new OrderPagerAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(orderPagerAdapter);

        list = new ArrayList<>();
        // -1 is the value passed for the all-orders tab, in place of a status constant.
        list.add(orderListFragment_all = OrderListFragment.newInstance(-1));
        list.add(orderListFragment_wait =OrderListFragment.newInstance(OrderInfo.STATUS_TO_PAY));
        list.add(orderListFragment_already =OrderListFragment.newInstance(OrderInfo.STATUS_PAID));
        list.add(orderListFragment_cancel =OrderListFragment.newInstance(OrderInfo.STATUS_CANCEL));
        mTabLayout.setViewPager(mViewPager, TAB_TITLES, this, list);
    }

}
