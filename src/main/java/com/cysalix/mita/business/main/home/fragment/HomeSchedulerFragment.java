/*
 * Shows the home page's scheduled list: one header row with subscribe and share buttons above
 * calendar title rows and product rows. The header's subscribe state comes first from
 * AccountManager's cached user, then from each non-null userInfoLiveData emission. Subscribe sends
 * users who are not logged in to phone login, and sends logged-in users who are not subscribed to
 * the view model's subscribe. That result goes back to AccountManager. Refresh and load-more
 * follow the same state handling as the other home tabs.
 */
package com.cysalix.mita.business.main.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.cysalix.mita.R;
import com.cysalix.mita.business.login.AccountManager;
import com.cysalix.mita.business.main.home.adapter.ScheduledAdapterFactory;
import com.cysalix.mita.business.main.home.viewholder.ScheduledHeaderViewHolder;
import com.cysalix.mita.business.main.home.vm.HomeScheduledViewModel;
import com.cysalix.mita.business.share.ShareDialogFragment;
import com.cysalix.mita.commonui.adapter.ILoadMoreDelegate;
import com.cysalix.mita.commonui.adapter.JMultiTypeHLAdapter;
import com.cysalix.mita.commonui.adapter.LoadMoreScrollListener;
import com.cysalix.mita.entity.ScheduledHeaderBean;
import com.cysalix.mita.entity.ScheduledListBase;
import com.cysalix.mita.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 首页 会场预告
 */
public class HomeSchedulerFragment extends Fragment {

    /**
     * Scoped to this fragment and created in onCreate, before the view callbacks use it.
     */
    private HomeScheduledViewModel mViewModel;
    private RecyclerView mRecyclerView;
    private JMultiTypeHLAdapter<ScheduledHeaderBean, ScheduledListBase> mAdapter;
    private SmartRefreshLayout mRefreshLayout;

    public static HomeSchedulerFragment newInstance() {
        return new HomeSchedulerFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(HomeScheduledViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scheduled, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.common_recycler_view);
        mRefreshLayout = view.findViewById(R.id.common_refresh_layout);

        // Set before autoRefresh so the automatic first load reaches the view model.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> mViewModel.refresh());
        mRefreshLayout.autoRefresh();

        // Reads mAdapter lazily; it is assigned below, before any scroll can call this.
        ILoadMoreDelegate loadMoreDelegate = new ILoadMoreDelegate() {
            @Override
            public boolean canLoadMore() {
                return mAdapter.canLoadMore();
            }

            @Override
            public void onLoadMore() {
                mAdapter.onLoadMore();
                // The adapter shows its loading state before the request; the result comes back
                // through loadMoreStateLiveData.
                mViewModel.loadMore();
            }
        };

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addOnScrollListener(new LoadMoreScrollListener(loadMoreDelegate));

        // The first two callbacks do nothing here. The last receives header holders and casts them
        // to ScheduledHeaderViewHolder, which matches ScheduledAdapterFactory.headHolderOf because
        // it returns only that type.
        mAdapter = new JMultiTypeHLAdapter<>(new ScheduledAdapterFactory(), (holder, info, position) -> {
        }, (holder, bean) -> {

        }, (holder, bean, position) -> {
            ScheduledHeaderViewHolder header = (ScheduledHeaderViewHolder) holder;
            // String concatenation gives the fixed text 订阅1, whatever the bean holds.
            header.subscribe.setText("订阅" + 1);
            header.subscribe.setOnClickListener(v -> {
                //尝试预约,如果未登录则提示去登录

                UserInfo userInfo = AccountManager.getInstance().getUser();
                if (!AccountManager.getInstance().hasLogin()) {
                    // Not logged in: open the phone login route and make no subscribe request.
                    ARouter.getInstance().build("/login/phone").navigation();

                } else {
                    // 已登录校验预约状态
                    if (!userInfo.subscribeStatus) {
                        // Reached only when logged in and not yet subscribed. It reads userInfo
                        // fetched above, so it relies on getUser returning a user whenever
                        // hasLogin is true; an already subscribed user gets no action.
                        mViewModel.subscribe();
                    }
                }
            });
            header.share.setOnClickListener(v -> {
                // Opens the share dialog with an empty first argument and a fixed text, shown
                // through the parent fragment manager.
                ShareDialogFragment.newInstance("", "觅塔").show(getParentFragmentManager(), "");//调起分享框
            });
        });
        mRecyclerView.setAdapter(mAdapter);
        // The header is added once, when the view is created, from the cached user; with no user
        // it starts unsubscribed. The userInfoLiveData observer below replaces it later.
        UserInfo userInfo = AccountManager.getInstance().getUser();
        if (userInfo != null) {
            mAdapter.addHeader(new ScheduledHeaderBean(userInfo.subscribeStatus));
        } else {
            mAdapter.addHeader(new ScheduledHeaderBean(false));//未登陆的情况
        }

        mViewModel.scheduledLiveData.observe(getViewLifecycleOwner(), scheduledListBases -> {
            mAdapter.addRefreshData(scheduledListBases);
        });

        // The subscribe result is not applied to the header here; it goes to AccountManager, and
        // the header changes only when userInfoLiveData emits.
        mViewModel.subscribeResult.observe(getViewLifecycleOwner(), success -> {
            AccountManager.getInstance().subscribeStatusChange(success);
        });
        AccountManager.getInstance().userInfoLiveData.observe(getViewLifecycleOwner(), user -> {
            // A null emission leaves the current header as it is. A non-null user replaces it with
            // a one-element list built from that user's subscribeStatus.
            if (user != null) {
                List<ScheduledHeaderBean> data = new ArrayList<>();
                data.add(new ScheduledHeaderBean(user.subscribeStatus));
                mAdapter.setHeader(data);
            }

        });

        mViewModel.loadMoreStateLiveData.observe(getViewLifecycleOwner(), loadMoreState -> {
            // Each load-more state maps to one adapter call. LOADING repeats the onLoadMore that
            // the delegate already made.
            switch (loadMoreState){
                case NONE:
                    mAdapter.clearFinishFlag();
                    break;
                case LOADING:
                    mAdapter.onLoadMore();
                    break;
                case NO_MORE:
                    mAdapter.noMore();
                    break;
                case LOAD_ERROR:
                    mAdapter.loadError();
                    break;
                case FINISH:
                    mAdapter.finishLoadMore();
                    break;
                case DISABLE:
                    mAdapter.disableLoadMore();
                    break;
            }
        });

        mViewModel.refreshStateLiveData.observe(getViewLifecycleOwner(), refreshState -> {
            switch (refreshState){
                case NONE:
                    mRefreshLayout.setEnableRefresh(true);
                    break;
                case REFRESHING:
                    mRefreshLayout.setEnableRefresh(true);
                    // Starts the spinner only if a pull has not already started it, so the refresh
                    // is not triggered twice.
                    if(!mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.autoRefresh();
                    }
                    break;
                // EMPTY falls through to SUCCESS, so an empty result ends the refresh as
                // successful.
                case EMPTY:

                case SUCCESS:
                    mRefreshLayout.setEnableRefresh(true);
                    mRefreshLayout.finishRefresh(true);

                    break;
                // Ends the spinner as failed with pulling still enabled; no error view is shown.
                case ERROR:
                    mRefreshLayout.setEnableRefresh(true);
                    mRefreshLayout.finishRefresh(false);
                    break;
                case DISABLE:
                    // Blocks pulling; any other refresh state enables it again.
                    mRefreshLayout.setEnableRefresh(false);
                    break;
            }
        });
    }

}
