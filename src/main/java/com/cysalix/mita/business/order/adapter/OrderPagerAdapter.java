package com.cysalix.mita.business.order.adapter;

import androidx.fragment.app.FragmentManager;

import com.cysalix.mita.business.main.home.adapter.HomeFragmentAdapter;

/**
 * Pages of the order list's tabs. Built with the old behaviour, so each page still gets
 * setUserVisibleHint when it is selected and reloads its list then.
 */
public class OrderPagerAdapter extends HomeFragmentAdapter {

    public OrderPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }
}
