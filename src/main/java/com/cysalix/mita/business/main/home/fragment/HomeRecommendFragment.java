/*
 * Shows the home page's recommendation list, using the same refresh and load-more flow as the
 * other home tabs. A pull or the first automatic refresh calls the view model's refresh, and
 * scrolling near the end calls loadMore. Item lists, load-more states and refresh states come back
 * as LiveData and drive the adapter and spinner. Tapping a row opens the recommendation detail
 * route with the row's id and its product id list.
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
import com.cysalix.mita.business.main.home.adapter.RecommendAdapterFactory;
import com.cysalix.mita.business.main.home.vm.HomeRecommendViewModel;
import com.cysalix.mita.commonui.adapter.ILoadMoreDelegate;
import com.cysalix.mita.commonui.adapter.JMultiTypeLAdapter;
import com.cysalix.mita.commonui.adapter.LoadMoreScrollListener;
import com.cysalix.mita.entity.RecommendInfo;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * @Description: 首页 推荐
 */
public class HomeRecommendFragment extends Fragment {

    /**
     * Scoped to this fragment by ViewModelProvider and created in onCreate, before onViewCreated
     * uses it.
     */
    private HomeRecommendViewModel mViewModel;
    private RecyclerView mRecyclerView;
    private JMultiTypeLAdapter<RecommendInfo> mAdapter;
    private SmartRefreshLayout mRefreshLayout;

    public static HomeRecommendFragment newInstance() {
        return new HomeRecommendFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(HomeRecommendViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recommend, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.common_recycler_view);
        mRefreshLayout = view.findViewById(R.id.common_refresh_layout);

        // Set before autoRefresh so the automatic first refresh reaches the view model.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> mViewModel.refresh());
        mRefreshLayout.autoRefresh();

        // Uses mAdapter lazily; it is assigned below, before scrolling can call this delegate.
        ILoadMoreDelegate loadMoreDelegate = new ILoadMoreDelegate() {
            @Override
            public boolean canLoadMore() {
                return mAdapter.canLoadMore();
            }

            @Override
            public void onLoadMore() {
                // The adapter shows its loading state first; the result arrives through
                // loadMoreStateLiveData.
                mAdapter.onLoadMore();
                mViewModel.loadMore();
            }
        };

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addOnScrollListener(new LoadMoreScrollListener(loadMoreDelegate));

        mAdapter = new JMultiTypeLAdapter<>(new RecommendAdapterFactory(), (holder, info, position) -> {
            holder.itemView.setOnClickListener(itemView -> {
                String[] productIdList = info.productIdList;
                // A null array becomes an empty list, so the route always gets a productIds extra;
                // for example {"a","b"} becomes [a, b]. The copy into a new ArrayList is needed
                // because withStringArrayList takes an ArrayList and Arrays.asList returns a
                // fixed-size list of another type.
                ArrayList<String> idsArray = productIdList != null ? new ArrayList<>(Arrays.asList(productIdList)) : new ArrayList<>();

                ARouter.getInstance().build("/detail/recommend")
                        .withString("id", info.id)
                        .withStringArrayList("productIds", idsArray)
                        .navigation(getContext());
            });
        }, (holder, bean) -> {

        });
        mRecyclerView.setAdapter(mAdapter);

        // Bound to the view lifecycle, so the observer goes away with the view and is added again
        // when the view is recreated.
        mViewModel.mRecommendLiveData.observe(getViewLifecycleOwner(), recommendInfos -> {
            mAdapter.addRefreshData(recommendInfos);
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
                // successful with no extra view.
                case EMPTY:

                case SUCCESS:
                    mRefreshLayout.setEnableRefresh(true);
                    mRefreshLayout.finishRefresh(true);

                    break;
                // Ends the spinner as failed and keeps pulling enabled. No error view exists on
                // this screen.
                case ERROR:
                    mRefreshLayout.setEnableRefresh(true);
                    mRefreshLayout.finishRefresh(false);
                    break;
                case DISABLE:
                    // Blocks pulling; any other refresh state turns it back on.
                    mRefreshLayout.setEnableRefresh(false);
                    break;
            }
        });
    }

}
