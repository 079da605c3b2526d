/*
 * Lists the user's transfer records in a paged RecyclerView with pull-to-refresh.
 * TransferRecordViewModel does the loading: a pull or autoRefresh calls refresh(), and scrolling
 * calls loadMore() through LoadMoreScrollListener. The view model reports back records plus
 * separate refresh and load-more states, which drive the SmartRefreshLayout, the adapter's
 * load-more flags and the empty view.
 */
package com.cysalix.mita.business.order;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.cysalix.mita.R;
import com.cysalix.mita.business.order.adapter.TransferRecordAdapterFactory;
import com.cysalix.mita.business.order.vm.TransferRecordViewModel;
import com.cysalix.mita.commonui.EmptyView;
import com.cysalix.mita.commonui.activity.BaseDarkImmersiveActivity;
import com.cysalix.mita.commonui.adapter.ILoadMoreDelegate;
import com.cysalix.mita.commonui.adapter.JMultiTypeLAdapter;
import com.cysalix.mita.commonui.adapter.LoadMoreScrollListener;
import com.cysalix.mita.entity.TransferRecordInfo;

@Route(path = "/transfer/list")
public class TransferRecordActivity extends BaseDarkImmersiveActivity {

    private SmartRefreshLayout mRefreshLayout;
    private EmptyView emptyView;
    private RecyclerView mRecyclerView;
    private JMultiTypeLAdapter<TransferRecordInfo> mAdapter;

    private TransferRecordViewModel mViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_record);
        findViewById(R.id.common_back).setOnClickListener(v -> finish());

        mRecyclerView = findViewById(R.id.common_recycler_view);
        mRefreshLayout = findViewById(R.id.common_refresh_layout);

        emptyView = findViewById(R.id.empty_view);
        mViewModel = new ViewModelProvider(this).get(TransferRecordViewModel.class);
        // The listener is set before autoRefresh, so the automatic refresh reaches the view model.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            mViewModel.refresh();
        });
        mRefreshLayout.autoRefresh();

        // canLoadMore leaves the decision to the adapter's load-more flags, which the
        // loadMoreState observer below sets. mAdapter is assigned further down in onCreate.
        ILoadMoreDelegate loadMoreDelegate = new ILoadMoreDelegate() {
            @Override
            public boolean canLoadMore() {
                return mAdapter.canLoadMore();
            }

            @Override
            public void onLoadMore() {
                // The adapter is put into its loading state first, then the next page is
                // requested.
                mAdapter.onLoadMore();
                mViewModel.loadMore();
            }
        };

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addOnScrollListener(new LoadMoreScrollListener(loadMoreDelegate));

        // Both callbacks passed here do nothing.
        mAdapter = new JMultiTypeLAdapter<>(new TransferRecordAdapterFactory(), (holder, item, position) -> {
        }, (holder, loadMoreBean) -> {
        });
        mRecyclerView.setAdapter(mAdapter);

        // Every emission goes to addRefreshData, whether it came from refresh() or loadMore().
        mViewModel.recordLiveData.observe(this, transferRecordInfos -> mAdapter.addRefreshData(transferRecordInfos));

        mViewModel.loadMoreStateLiveData.observe(this, loadMoreState -> {
            // Each load-more state maps to one adapter call; LOADING repeats the onLoadMore call
            // that the delegate makes when it starts a load.
            switch (loadMoreState) {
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

        // Refresh stays enabled in every state except DISABLE. EMPTY and ERROR both show the empty
        // view, SUCCESS hides it again, and ERROR ends the refresh as failed.
        mViewModel.refreshStateLiveData.observe(this, refreshState -> {
            switch (refreshState) {
                case DISABLE:
                    mRefreshLayout.setEnableRefresh(false);
                    break;
                case REFRESHING:
                    mRefreshLayout.setEnableRefresh(true);
                    // autoRefresh fires the refresh listener, which calls refresh() again, so it
                    // is only started when the layout is not already refreshing.
                    if (!mRefreshLayout.isRefreshing())
                        mRefreshLayout.autoRefresh();
                    break;
                case SUCCESS:
                    emptyView.setVisibility(View.GONE);
                    mRefreshLayout.setEnableRefresh(true);
                    mRefreshLayout.finishRefresh(true);
                    break;
                case EMPTY:
                    empty();
                    mRefreshLayout.setEnableRefresh(true);
                    mRefreshLayout.finishRefresh(true);
                    break;
                case ERROR:
                    empty();
                    mRefreshLayout.setEnableRefresh(true);
                    mRefreshLayout.finishRefresh(false);
                    break;
                case NONE:
                    mRefreshLayout.setEnableRefresh(true);
                    break;
            }
        });

        mRefreshLayout.autoRefresh();
    }

    /**
     * Shared by the EMPTY and ERROR states, so a failed first load looks the same as having no
     * records; the SUCCESS state hides the view again.
     */
    private void empty() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showEmptyBtn(R.drawable.img_collection_empty, "您还没有转赠记录");
    }
}
