/*
 * Paged list of system notices backed by SystemMessageViewModel. Pull-to-refresh, and an automatic
 * refresh when the screen opens, call refresh, while LoadMoreScrollListener calls loadMore as the
 * list is scrolled. The ViewModel posts items through messagesLiveData and progress through
 * refreshStateLiveData and loadMoreStateLiveData. The observers map these onto the refresh layout,
 * the adapter's load-more state and the empty view. Tapping a notice that has a link marks it read
 * and opens the link through the /other/h5 route, and a positive read result starts another
 * refresh.
 */
package com.cysalix.mita.business.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.cysalix.mita.R;
import com.cysalix.mita.commonui.EmptyView;
import com.cysalix.mita.commonui.activity.BaseDarkImmersiveActivity;
import com.cysalix.mita.commonui.adapter.ILoadMoreDelegate;
import com.cysalix.mita.commonui.adapter.JMultiTypeAdapter;
import com.cysalix.mita.commonui.adapter.LoadMoreScrollListener;
import com.cysalix.mita.entity.SystemInfo;

@Route(path = "/mine/message")
public class SystemMessageActivity extends BaseDarkImmersiveActivity {

    private SystemMessageViewModel mViewModel;
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private JMultiTypeAdapter<SystemInfo> mAdapter;
    private EmptyView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        mViewModel = new ViewModelProvider(this).get(SystemMessageViewModel.class);
        mRecyclerView = findViewById(R.id.common_recycler_view);
        mRefreshLayout = findViewById(R.id.common_refresh_layout);
        findViewById(R.id.common_back).setOnClickListener(view -> {
            finish();
        });
        emptyView = findViewById(R.id.empty_view);

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mViewModel.refresh();
            }
        });

        // This runs before the adapter and observers below exist. The observers still get the
        // latest value LiveData holds once the activity starts, so results are not lost.
        mRefreshLayout.autoRefresh();

        final ILoadMoreDelegate loadMoreDelegate = new ILoadMoreDelegate() {
            @Override
            public boolean canLoadMore() {
                // The adapter keeps the load-more state that the loadMoreState observer below
                // sets, so scrolling asks it whether another page may be requested.
                return mAdapter.canLoadMore();
            }

            @Override
            public void onLoadMore() {
                // The adapter is marked as loading first, then the ViewModel is asked for the next
                // page.
                mAdapter.onLoadMore();
                mViewModel.loadMore();
            }
        };

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addOnScrollListener(new LoadMoreScrollListener(loadMoreDelegate));
        // The bind callback gets the holder, its item and position, and sets a fresh click
        // listener each time a row is bound.
        mAdapter = new JMultiTypeAdapter<>(new SystemMessageAdapterFactory(), (holder, info, index) -> {
            holder.itemView.setOnClickListener(v -> {
                // Notices without openUrl ignore taps and are not reported as read.
                if (!TextUtils.isEmpty(info.openUrl)) {
                    mViewModel.noticeSystemRead(info.id);
                    ARouter.getInstance().build("/other/h5").withString("url", info.openUrl).navigation();
                }

            });
        });
        mRecyclerView.setAdapter(mAdapter);

        mViewModel.messagesLiveData.observe(this, systemInfo -> {
            // Every list the ViewModel posts goes to addRefreshData.
            mAdapter.addRefreshData(systemInfo);
        });

        mViewModel.systemNotice.observe(this, result -> {
            // result is a pair, and only its first value is checked. When it is true, the list
            // refreshes so the read markers update.
            if (result.first) {
                if (mRefreshLayout != null) {
                    mRefreshLayout.autoRefresh();
                }
            }
        });

        mViewModel.loadMoreStateLiveData.observe(this, loadMoreState -> {
            // Each load-more state calls the adapter method that shows the matching footer state.
            switch (loadMoreState) {
                case NONE:
                    mAdapter.clearFinishFlag();
                    break;
                case LOADING:
                    mAdapter.onLoadMore();
                    break;
                case DISABLE:
                    mAdapter.disableLoadMore();
                    break;
                case FINISH:
                    mAdapter.finishLoadMore();
                    break;
                case NO_MORE:
                    mAdapter.noMore();
                    break;
                case LOAD_ERROR:
                    mAdapter.loadError();
                    break;
            }
        });

        mViewModel.refreshStateLiveData.observe(this, refreshState -> {
            switch (refreshState) {
                case NONE:
                    mRefreshLayout.setEnableRefresh(true);
                    break;
                case REFRESHING:
                    mRefreshLayout.setEnableRefresh(true);
                    // Without this check, autoRefresh would fire onRefresh again, calling
                    // mViewModel.refresh() while a refresh is already running.
                    if (!mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.autoRefresh();
                    }
                    break;
                case ERROR:
                    mRefreshLayout.setEnableRefresh(true);
                    // finishRefresh(false) ends the spinner as failed and leaves the list and
                    // empty view as they were.
                    mRefreshLayout.finishRefresh(false);
                    break;
                case SUCCESS:
                    // A successful refresh hides an empty view that an earlier EMPTY state showed.
                    emptyView.setVisibility(View.GONE);
                    mRefreshLayout.setEnableRefresh(true);
                    mRefreshLayout.finishRefresh(true);
                    break;
                case DISABLE:
                    mRefreshLayout.setEnableRefresh(false);
                    break;
                case EMPTY:
                    // An empty result shows the placeholder but still ends the spinner as a
                    // success.
                    empty();
                    mRefreshLayout.setEnableRefresh(true);
                    mRefreshLayout.finishRefresh(true);
                    break;
            }
        });
    }

    private void empty() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showEmptyBtn(R.drawable.img_collection_empty, "您还没有系统公告");
    }
}
