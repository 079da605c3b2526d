package com.cysalix.mita.business.order.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cysalix.mita.business.main.home.fragment.GradientTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the order list's tabs. Built with the old behaviour, so each page still gets
 * setUserVisibleHint when it is selected and reloads its list then.
 */
public class OrderPagerAdapter extends FragmentPagerAdapter implements GradientTabLayout.IPageAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private String[] titles = new String[0];

    public OrderPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    @Override
    public void setPages(List<Fragment> fragments, String[] titles) {
        this.fragments.clear();
        this.fragments.addAll(fragments);
        this.titles = titles;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
