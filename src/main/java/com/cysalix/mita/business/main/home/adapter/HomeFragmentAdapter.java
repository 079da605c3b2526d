package com.cysalix.mita.business.main.home.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cysalix.mita.business.main.home.fragment.GradientTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the home screen's sub-tabs. notifyDataSetChanged removes every page and adds it again,
 * so each page runs onCreate anew, gets a new view model and reloads its list when the login
 * state flips. A page that leaves the pager's range is removed the same way.
 */
public class HomeFragmentAdapter extends FragmentStatePagerAdapter implements GradientTabLayout.IPageAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private String[] titles = new String[0];

    public HomeFragmentAdapter(FragmentManager fm) {
        this(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    protected HomeFragmentAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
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

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
