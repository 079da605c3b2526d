/*
 * Shows a collection list in a two-column grid with pull-to-refresh and scroll-triggered paging,
 * all fed by LiveData from MainCollectionViewModel. The view model is obtained in onCreate, and
 * the views and observers are wired in onViewCreated. From then on, refresh and load-more results
 * come back as list, count, refresh-state and load-more-state values, which the fragment maps onto
 * the SmartRefreshLayout, the adapter footer and the empty view. Tapping an item with a pending
 * return notice opens a dialog whose confirm calls confirmGive and, on success, reloads the list;
 * other taps navigate by item status. Showing the tab again, or resuming while not hidden, scrolls
 * or reloads from the first batch and updates the hash line.
 */
package com.cysalix.mita.business.main.collection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.cysalix.mita.R;
import com.cysalix.mita.business.dialog.NoticDialog;
import com.cysalix.mita.business.login.AccountManager;
import com.cysalix.mita.commonui.EmptyView;
import com.cysalix.mita.commonui.adapter.ILoadMoreDelegate;
import com.cysalix.mita.commonui.adapter.JMultiTypeLAdapter;
import com.cysalix.mita.commonui.adapter.LoadMoreScrollListener;
import com.cysalix.mita.entity.CollectionInfo;
import com.cysalix.mita.entity.UserInfo;
import com.cysalix.mita.util.ScreenUtils;
import com.cysalix.mita.util.ToastUtil;

public class MainCollectionFragment extends Fragment {
    /**
     * Scoped to this fragment through ViewModelProvider(this), so the same instance is used by
     * every observer and callback below.
     */
    private MainCollectionViewModel mViewModel;

    private RecyclerView mRecyclerView;
    private TextView mCollectionHash;
    private TextView mCollectionCount;
    private SmartRefreshLayout mRefreshLayout;
    private EmptyView emptyView;

    private JMultiTypeLAdapter<CollectionInfo> mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onViewCreated registers observers on its LiveData fields.
        mViewModel = new ViewModelProvider(this).get(MainCollectionViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_collection, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.common_recycler_view);
        mRefreshLayout = view.findViewById(R.id.common_refresh_layout);
        mCollectionHash = view.findViewById(R.id.product_introduction);
        mCollectionCount = view.findViewById(R.id.collection_count);
        emptyView = view.findViewById(R.id.empty_view);

        // Both the pull gesture and every autoRefresh call below end up here, so every reload goes
        // through refresh(), which resets the paging offset to 0.
        mRefreshLayout.setOnRefreshListener(
                refreshLayout -> mViewModel.refresh()
        );

        // Starts the first load through the same listener path; LiveData keeps the latest value,
        // so observers registered further down still receive results from this load.
        mRefreshLayout.autoRefresh();

        // The scroll listener asks canLoadMore before calling onLoadMore; onLoadMore marks the
        // adapter footer as loading and then requests the next batch. mAdapter is assigned further
        // down but before the scroll listener can fire.
        ILoadMoreDelegate loadMoreDelegate = new ILoadMoreDelegate() {
            @Override
            public boolean canLoadMore() {
                return mAdapter.canLoadMore();
            }

            @Override
            public void onLoadMore() {
                mAdapter.onLoadMore();
                mViewModel.loadMore();
            }
        };
        // Two columns, matching the span count of 2 passed to the item decoration together with
        // 8dp spacings.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mRecyclerView.addItemDecoration(new GridItemDecoration(ScreenUtils.dip2Px(8.0F), ScreenUtils.dip2Px(8.0F), 2));
        mRecyclerView.addOnScrollListener(new LoadMoreScrollListener(loadMoreDelegate));

        // The bind callback attaches a fresh click listener for each bound item. A positive
        // dialogStatus always wins over navigation. Otherwise status 1 or 6 opens the detail
        // route, status 3 opens the transfer route, and any other status makes the tap do nothing.
        // For example, dialogStatus 2 shows the 24-hour notice and does not navigate, whatever the
        // status.
        mAdapter = new JMultiTypeLAdapter<>(new CollectionAdapterFactory(), (holder, info, i) -> holder.itemView.setOnClickListener(v -> {
            if (info.dialogStatus > 0) {
                showReturnedGiveNotice(info.dialogStatus, info.id, info.productName);
            } else {
                if (info.status == 1 || info.status == 6) {
                    ARouter.getInstance().build("/detail/collection")
                            .withString("id", info.id)
                            .withInt("type", info.dataType)
                            .withInt("dialogStatus", info.dialogStatus)
                            .withInt("state", info.status)
                            .navigation(getContext());
                } else if (info.status == 3) {
                    ARouter.getInstance().build("/collection/transfera/airdrop")
                            .withString("id", info.id)
                            .withInt("type", info.dataType)
                            .withInt("dialogStatus", info.dialogStatus)
                            .withInt("state", info.status)
                            .navigation();
                }
            }
        }), (viewHolder, loadMoreBean) -> {
        });
        mRecyclerView.setAdapter(mAdapter);

        //set counts
        mViewModel.countLiveData.observe(getViewLifecycleOwner(), count -> mCollectionCount.setText(getContext().getString(R.string.collection_count, count)));

        // loadMore appends into the same list instance and posts it again, so every emission
        // carries the whole accumulated list, not only the newest batch.
        mViewModel.collectionsLiveData.observe(getViewLifecycleOwner(), list -> mAdapter.addRefreshData(list));

        // Only a successful confirm reloads, so the returned item shows up. A failed confirm shows
        // its message.
        mViewModel.dialogConfirmResult.observe(getViewLifecycleOwner(), booleanStringPair -> {
            if (booleanStringPair.first) {
                if (mRefreshLayout != null) {
                    mRefreshLayout.autoRefresh();
                }
            } else {
                ToastUtil.showToastLong(getContext(), booleanStringPair.second);
            }
        });

        // Mirrors the view model's paging state onto the adapter footer. NONE arrives after each
        // completed refresh and clears the finished flag, so paging can start again after an
        // earlier NO_MORE.
        mViewModel.loadMoreStateLiveData.observe(getViewLifecycleOwner(), loadMoreState -> {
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
        // Every terminal state re-enables pulling and stops the spinner. ERROR stops it as failed
        // and shows the retry view, and SUCCESS hides any empty or error view left from a previous
        // result.
        mViewModel.refreshStateLiveData.observe(getViewLifecycleOwner(), refreshState -> {
            switch (refreshState) {
                case ERROR:
                    mRefreshLayout.setEnableRefresh(true);
                    mRefreshLayout.finishRefresh(false);
                    error();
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
                case DISABLE:
                    mRefreshLayout.setEnableRefresh(false);
                    break;
                // The spinner is started only if it is not already running, so the listener does
                // not fire a second refresh() on top of one in progress.
                case REFRESHING:
                    mRefreshLayout.setEnableRefresh(true);
                    if (!mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.autoRefresh();
                    }
                    break;
                case NONE:
                    mRefreshLayout.setEnableRefresh(true);
                    break;
            }
        });
    }

    /**
     * Last value passed to onHiddenChanged. It starts false, so onResume reloads a fragment that
     * has never been hidden.
     */
    boolean hidden;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // Coming back to the tab scrolls to the top, reloads the hash line for the current user
        // and fetches the list again from offset 0.
        if (!hidden && mViewModel != null) {
            mRecyclerView.smoothScrollToPosition(0);
            showHash();
            mViewModel.refresh();
        }
    }

    /**
     * The same empty state covers both "not signed in" and "signed in with no items". The view
     * model posts EMPTY for a login-required response, and this branch then offers the login
     * route.
     */
    private void empty() {
        emptyView.setVisibility(View.VISIBLE);
        if (!AccountManager.getInstance().hasLogin()) {
            emptyView.showEmptyBtn(R.drawable.img_login_empty, "去登录", "您还没有登录", new EmptyView.IEmptyBtnClickListener() {
                @Override
                public void onClickEmptyBtn() {
                    ARouter.getInstance().build("/login/phone").navigation();
                }
            });
        } else {
            emptyView.showEmptyBtn(R.drawable.img_collection_empty, "您还没有数字藏品");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden tab skips the reload here; onHiddenChanged reloads it when it becomes visible
        // again.
        if (!hidden) {
            if (mViewModel != null) {
                showHash();
                mViewModel.refresh();
            }
        }
    }

    /**
     * The hash line follows the signed-in user wherever the tab reloads; with nobody signed in it
     * shows the layout's own (empty) text.
     */
    private void showHash() {
        UserInfo userInfo = AccountManager.getInstance().getUser();
        mCollectionHash.setText(userInfo != null ? getString(R.string.collection_hash, userInfo.memHash) : "");
    }

    /**
     * A flag of 1 gives the "recipient declined" text, and any other positive flag gives the "not
     * received within 24 hours" text. Confirming sends the item id to confirmGive, whose result
     * comes back through dialogConfirmResult.
     */
    private void showReturnedGiveNotice(int flag, String id, String detailName) {
        mDialog = new NoticDialog(getActivity());
        mDialog.show();
        if (flag == 1) {
            mDialog.setInfo(null, "受赠人拒绝了您发起的" + detailName + "转赠申请，藏品已退回至您的账号");
        } else {
            mDialog.setInfo(null, "您发起转赠的" + detailName + "藏品超过24小时未被接收，藏品已退回至您的账号");
        }
        mDialog.setOnConfirmClick(new NoticDialog.onConfirmClick() {
            @Override
            public void onClick() {
                mViewModel.confirmGive(id);
            }
        });
    }

    /**
     * Holds only the most recently shown notice; each tap on a flagged item replaces it with a new
     * dialog.
     */
    private NoticDialog mDialog;

    /**
     * The retry button goes through autoRefresh, so the spinner and refresh() run exactly as they
     * do for a pull.
     */
    private void error() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showEmptyBtn(R.drawable.network_error, "重试", "网络错误,请检查网络后重试", new EmptyView.IEmptyBtnClickListener() {
            @Override
            public void onClickEmptyBtn() {
                if (mViewModel != null) {
                    mRefreshLayout.autoRefresh();
                }
            }
        });
    }
}
