/*
 * Builds the home screen: a collapsing header with an image banner and a message card above a
 * three-tab pager. Login and identity status from AccountManager decide which row of the message
 * card is shown. The user-info live data re-runs that choice whenever the account changes. The
 * view model supplies banner items and system messages through live data observed with the view
 * lifecycle, and system messages are fetched on resume only in state 2. Banner autoplay follows
 * onStart and onStop, and the banner is destroyed in onDestroy.
 */
package com.cysalix.mita.business.main.home.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.cysalix.mita.R;
import com.cysalix.mita.business.login.AccountManager;
import com.cysalix.mita.business.main.home.adapter.HomeBannerAdapter;
import com.cysalix.mita.business.main.home.adapter.HomeFragmentAdapter;
import com.cysalix.mita.business.main.home.vm.HomeViewModel;
import com.cysalix.mita.entity.BannerBean;
import com.cysalix.mita.entity.SystemInfo;
import com.cysalix.mita.util.GlobalUtils;
import com.cysalix.mita.util.MarqueeTextView;

import java.util.ArrayList;
import java.util.List;

public class MainHomeFragment extends Fragment {

    private AppBarLayout mAppbarLayout;
    private CollapsingToolbarLayout mCollapsingLayout;
    private GradientTabLayout mTabLayout;
    private ViewPager mViewPager;
    private HomeViewModel mViewModel;
    private Banner<BannerBean, HomeBannerAdapter> mBanner;
    private MarqueeTextView mSystemMessageView;
    private TextView mLogingBtn;
    private TextView mRealNameBtn;
    private LinearLayout mMessageCard;
    private ConstraintLayout mLoginView;
    private ConstraintLayout mRealNameView;
    /**
     * Messages still waiting to be shown; the head item is the one on screen, and each tap removes
     * it.
     */
    List<SystemInfo> systemInfoList;
    private ArrayList<Fragment> fragments;
    private HomeFragmentAdapter homeFragmentAdapter;
    private HomeDigitalCollectionFragment homeDigitalCollectionFragment;
    private HomeSchedulerFragment homeSchedulerFragment;
    private HomeRecommendFragment homeRecommendFragment;
    /**
     * Which message-card row is showing, set by stateMessage: 0 when logged out (login prompt), 1
     * when logged in with identityStatus 0 (real-name prompt), 2 otherwise (system messages).
     */
    int state;

    public MainHomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the fragment rather than its view, so the view model and its live data outlive
        // a view being destroyed and recreated.
        mViewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        // User info is requested only when an account is logged in.
        if (AccountManager.getInstance().hasLogin()) {
            mViewModel.getUserInfo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        mAppbarLayout = view.findViewById(R.id.appbar_layout);
        mCollapsingLayout = view.findViewById(R.id.common_collapsing_layout);
        mTabLayout = view.findViewById(R.id.common_tab_layout);
        mViewPager = view.findViewById(R.id.common_view_pager);
        mBanner = view.findViewById(R.id.home_banner);
        homeFragmentAdapter = new HomeFragmentAdapter(getChildFragmentManager());
        mViewPager.setAdapter(homeFragmentAdapter);
        // 登录状态
        LoginState = AccountManager.getInstance().hasLogin();
        //清理消息
        GlobalUtils.getInstance().endAnimation();
        GlobalUtils.getInstance().clearMsg();
        mMessageCard = view.findViewById(R.id.message_card);
        mLoginView = view.findViewById(R.id.login_container);
        mRealNameView = view.findViewById(R.id.real_name_container);
        mSystemMessageView = view.findViewById(R.id.tv_system_message);
        // Copies the current params to set a 40-pixel top margin, then rebuilds them as
        // LinearLayout params so a weight of 1 can be applied.
        ViewGroup.MarginLayoutParams oldLayoutParams = new ViewGroup.MarginLayoutParams(mSystemMessageView.getLayoutParams());
        oldLayoutParams.setMargins(0, 40, 0, 0);
        //转换为weight布局类型的layoutparams
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(oldLayoutParams);
        layoutParams.weight = 1;
        mSystemMessageView.setLayoutParams(layoutParams);
        mSystemMessageView.setScrollWidth(600);
        mSystemMessageView.setCurrentPosition(0f);
        mSystemMessageView.setSpeed(2);
        // The marquee starts stopped; the system-message observer restarts it once a title has
        // been set.
        mSystemMessageView.setmStopMarquee(true);
        mLogingBtn = view.findViewById(R.id.btn_login);
        mRealNameBtn = view.findViewById(R.id.btn_real_name);
        mLogingBtn.setOnClickListener(v -> ARouter.getInstance().build("/login/phone").navigation());
        mRealNameBtn.setOnClickListener(v -> ARouter.getInstance().build("/mine/account/authorized").navigation());
        // Runs on every user-info change. When login status differs from the cached LoginState,
        // the pager adapter is notified and the cache is updated; then the card row is chosen
        // again. For example, logging in flips LoginState from false to true once, while later
        // profile updates only refresh the card.
        AccountManager.getInstance().userInfoLiveData.observe(getViewLifecycleOwner(), userInfo -> {
            if (LoginState != AccountManager.getInstance().hasLogin()) {
                homeFragmentAdapter.notifyDataSetChanged();
                LoginState = AccountManager.getInstance().hasLogin();
            }
            stateMessage();
        });

        stateMessage();
        // init
        String[] tabs = {"数字藏品", "发售日历", "内容精选"};
        fragments = new ArrayList<>();
        fragments.add(homeDigitalCollectionFragment = HomeDigitalCollectionFragment.newInstance());
        fragments.add(homeSchedulerFragment = HomeSchedulerFragment.newInstance());
        fragments.add(homeRecommendFragment = HomeRecommendFragment.newInstance());
        // The three titles pair with the three fragments by index.
        mTabLayout.setViewPager(mViewPager, tabs, getActivity(), fragments);
        // Requested before observing; LiveData still hands the latest value to the observer once
        // it registers.
        mViewModel.getBannerList();
        mViewModel.mBannerListLiveData.observe(getViewLifecycleOwner(), this::setupBanner);

        mAppbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // Offsets run from 0 when fully expanded down to minus this range when fully
                // collapsed.
                final int totalScrollRange = appBarLayout.getTotalScrollRange();

                // The banner fades linearly as the header collapses: alpha = 1 - |offset| / range.
                // With a range of 400, offset -100 gives 0.75 and -400 gives 0, fully transparent.
                if (verticalOffset == 0) {
                    // 移到顶端，完全显示
                    mBanner.setAlpha(1);
                } else {
                    // 在滚动中
                    float scale = (float) Math.abs(verticalOffset) / totalScrollRange;
                    mBanner.setAlpha(1 - scale);
                }
            }
        });


        //系统消息
        mViewModel.mSystemListLiveData.observe(getViewLifecycleOwner(), systemInfo -> {
            // Null or empty lists are ignored, so the card keeps its previous state. Otherwise the
            // list is kept, the card is shown, and the first title is shown with the marquee
            // running.
            if (systemInfo != null && systemInfo.size() > 0) {
                this.systemInfoList = systemInfo;
                mMessageCard.setVisibility(View.VISIBLE);
                if (systemInfo.get(0) != null) {
                    mSystemMessageView.setText(systemInfo.get(0).title);
                    mSystemMessageView.setVisibility(View.VISIBLE);
                    mSystemMessageView.setmStopMarquee(false);

                }
            }
        });
        // Each tap uses up the head message. If its openUrl is not empty, it opens in the web page
        // route; then the message is removed and the next title is shown. With three messages, the
        // first tap leaves two and shows the second; after the last one, the marquee and card are
        // hidden and the text is cleared.
        mSystemMessageView.setOnClickListener(v -> {
            if (systemInfoList != null && systemInfoList.size() > 0) {
                if (!TextUtils.isEmpty(systemInfoList.get(0).openUrl)) {
                    ARouter.getInstance().build("/other/h5").withString("url", systemInfoList.get(0).openUrl).navigation();
                }

                systemInfoList.remove(0);
                if (systemInfoList.size() > 0) {
                    mSystemMessageView.setText(systemInfoList.get(0).title);
                } else {
                    mSystemMessageView.setVisibility(View.GONE);
                    mMessageCard.setVisibility(View.GONE);
                    mSystemMessageView.setText("");
                }
            } else {
                // A tap with nothing held just hides the card and clears the text.
                mSystemMessageView.setVisibility(View.GONE);
                mMessageCard.setVisibility(View.GONE);
                mSystemMessageView.setText("");
            }
        });

    }

    // 状态类别
    private void stateMessage() {
        // The card is hidden unless the previous state was 2, then shown for states 0 and 1. In
        // state 2 it keeps its previous visibility: a card opened by system messages stays open,
        // while one coming from state 0 or 1 stays hidden until messages arrive. Since state is
        // always 0, 1 or 2, exactly one of the three rows ends up visible.
        if (state != 2) {
            mMessageCard.setVisibility(View.GONE);
        }
        if (!AccountManager.getInstance().hasLogin()) {
            state = 0;
            mMessageCard.setVisibility(View.VISIBLE);
        } else {
            if (AccountManager.getInstance().getUser().identityStatus == 0) {
                state = 1;
                mMessageCard.setVisibility(View.VISIBLE);
            } else {
                state = 2;
            }
        }

        mLoginView.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        mRealNameView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        mSystemMessageView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // mBanner is assigned only in onViewCreated, hence the null checks in these lifecycle
        // callbacks.
        if (mBanner != null) {
            mBanner.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mBanner != null) {
            mBanner.stop();
        }
    }

    /**
     * Login status seen at the last check; each user-info update compares against it to detect a
     * login or logout.
     */
    public boolean LoginState;

    @Override
    public void onResume() {
        super.onResume();

        if (mViewModel != null) {
            // Messages are fetched only in state 2 and only when none are held, so returning to
            // the screen does not replace messages still waiting.
            if (state == 2) {
                if (systemInfoList == null || systemInfoList.size() == 0) {
                    mViewModel.getHomeSystem();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBanner != null) {
            mBanner.destroy();
        }
    }

    /**
     * Called for every banner list emitted. Each call installs a new adapter over the given items,
     * ties the banner to the view lifecycle and sets a circle indicator.
     */
    private void setupBanner(List<BannerBean> bannerBeans) {


        mBanner.addBannerLifecycleObserver(getViewLifecycleOwner())
                .setAdapter(new HomeBannerAdapter(bannerBeans))
                .setIndicator(new CircleIndicator(getContext()));
        // A tap opens the banner's link in the web page.
        mBanner.setOnBannerListener((data, position) -> ARouter.getInstance().build("/other/h5").withString("url", data.linkUrl).navigation());
    }

}
