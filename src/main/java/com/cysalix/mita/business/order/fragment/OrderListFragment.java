/*
 * Shows a pull-to-refresh, page-by-page list of orders filtered by an integer type taken from the
 * fragment arguments. A fragment-scoped OrderListViewModel supplies the list and its refresh and
 * load-more states, and observers turn these into calls on the adapter and the refresh layout. An
 * activity-scoped OrderOperationViewModel carries out cancel and delete requests, and a true
 * result reloads the list. Rows come from OrderListAdapterFactory, and the row binder wires
 * confirm dialogs, the pay flow and navigation to order detail.
 */
package com.cysalix.mita.business.order.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.cysalix.mita.R;
import com.cysalix.mita.business.dialog.SelectDialog;
import com.cysalix.mita.business.order.adapter.OrderListAdapterFactory;
import com.cysalix.mita.business.order.viewholder.OrderListCanceledViewHolder;
import com.cysalix.mita.business.order.viewholder.OrderListToPayViewHolder;
import com.cysalix.mita.business.order.vm.OrderListViewModel;
import com.cysalix.mita.business.order.vm.OrderOperationViewModel;
import com.cysalix.mita.commonui.adapter.ILoadMoreDelegate;
import com.cysalix.mita.commonui.adapter.JMultiTypeAdapter;
import com.cysalix.mita.commonui.adapter.LoadMoreScrollListener;
import com.cysalix.mita.entity.DigitalCollectionInfo;
import com.cysalix.mita.entity.OrderInfo;
import com.cysalix.mita.util.LogUtil;

public class OrderListFragment extends Fragment {
    private SmartRefreshLayout mRefreshLayout;

    private RecyclerView mRecyclerView;
    private JMultiTypeAdapter<OrderInfo> mAdapter;

    private OrderListViewModel mViewModel;
    /**
     * Package-private and scoped to the host activity rather than to this fragment, so it is
     * obtained in onAttach, before any view exists.
     */
    OrderOperationViewModel mOperationViewModel;

    /**
     * Read from the "type" argument in onViewCreated and passed unchanged to every refresh and
     * loadMore call; it stays 0 when no arguments are set.
     */
    private int mType;

    /**
     * Stores the filter under the "type" key that onViewCreated reads back; a new fragment has no
     * arguments yet, so a fresh Bundle is created.
     */
    public static OrderListFragment newInstance(int type) {
        OrderListFragment f = new OrderListFragment();
        Bundle bundle = f.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("type", type);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so each instance keeps its own list and paging state even when
        // several are shown with different types.
        mViewModel = new ViewModelProvider(this).get(OrderListViewModel.class);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be a FragmentActivity. Every fragment in that activity
        // gets the same instance, so a cancel or delete result reaches each list fragment
        // observing it.
        mOperationViewModel = new ViewModelProvider((FragmentActivity) context).get(OrderOperationViewModel.class);
        LogUtil.d("viewModel = " + mOperationViewModel);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.common_recycler_view);
        mRefreshLayout = view.findViewById(R.id.common_refresh_layout);
        if (getArguments() != null) {
            mType = getArguments().getInt("type");
        }

        // A pull reloads the first page for this filter; progress comes back through
        // refreshStateLiveData below.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> mViewModel.refresh(mType));

        // Reads the mAdapter field at call time rather than when it is created, so the field only
        // has to be assigned before scrolling calls these methods. onLoadMore marks the adapter as
        // loading before requesting the next page.
        ILoadMoreDelegate loadMoreDelegate = new ILoadMoreDelegate() {
            @Override
            public boolean canLoadMore() {
                return mAdapter.canLoadMore();
            }

            @Override
            public void onLoadMore() {
                mAdapter.onLoadMore();
                mViewModel.loadMore(mType);
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addOnScrollListener(new LoadMoreScrollListener(loadMoreDelegate));
        // Each call replaces the button and row listeners on the given holder, so they capture
        // only the OrderInfo passed in that call, not one from an earlier binding.
        mAdapter = new JMultiTypeAdapter<>(new OrderListAdapterFactory(), (holder, info, index) -> {
            // To-pay rows, status 1 in the factory, get a cancel action behind a confirm dialog
            // and a pay action.
            if (holder instanceof OrderListToPayViewHolder) {
                OrderListToPayViewHolder vh = (OrderListToPayViewHolder) holder;
                vh.mCancelBtn.setOnClickListener(v -> {
                    SelectDialog dialog = new SelectDialog(requireActivity());
                    dialog.show();
                    dialog.setInfo("提示", "确定要取消订单么？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOperationViewModel.cancelOrder(info.orderId);
                            dialog.dismiss();
                        }
                    });
                });
                vh.mGoPayBtn.setOnClickListener(v -> payOrder(info));
            }
            // Cancelled and closed rows get only a delete action, confirmed the same way; their
            // result arrives through deleteResultLiveData.
            if (holder instanceof OrderListCanceledViewHolder) {
                OrderListCanceledViewHolder vh = (OrderListCanceledViewHolder) holder;
                vh.mDeleteBtn.setOnClickListener(v -> {
                    SelectDialog dialog = new SelectDialog(requireActivity());
                    dialog.show();
                    dialog.setInfo("提示", "确定要删除订单么？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOperationViewModel.deleteOrder(info.orderId);
                            dialog.dismiss();
                        }
                    });
                });
            }
            // Every row type opens the order detail route with the orderId, except an order with
            // status 10, where a tap does nothing.
            holder.itemView.setOnClickListener(v -> {
                if (info.status != 10) {
                    ARouter.getInstance()
                            .build("/detail/order")
                            .withString("id", info.orderId)
                            .navigation(getActivity());
                }
            });
        });
        mRecyclerView.setAdapter(mAdapter);

        // This is the only list observer, so every list the view model emits is passed to
        // addRefreshData.
        mViewModel.orderInfoLiveData.observe(getViewLifecycleOwner(), orderInfos -> {
            mAdapter.addRefreshData(orderInfos);
        });

        // Maps each paging state directly onto an adapter call; LOADING calls the same onLoadMore
        // that the scroll delegate uses.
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
                default:
                    break;
            }
        });

        // Every state except DISABLE re-enables pulling. REFRESHING starts the header only if it
        // is not already refreshing, because autoRefresh fires the listener above and would send a
        // second refresh request. SUCCESS and EMPTY finish the refresh as successful, and ERROR
        // finishes it as failed.
        mViewModel.refreshStateLiveData.observe(getViewLifecycleOwner(), refreshState -> {
            switch (refreshState) {
                case REFRESHING:
                    mRefreshLayout.setEnableRefresh(true);
                    if (!mRefreshLayout.isRefreshing()) mRefreshLayout.autoRefresh();
                    break;
                case SUCCESS:
                case EMPTY:
                    mRefreshLayout.setEnableRefresh(true);
                    mRefreshLayout.finishRefresh(true);
                    break;
                case ERROR:
                    mRefreshLayout.setEnableRefresh(true);
                    mRefreshLayout.finishRefresh(false);
                    break;
                case NONE:
                    mRefreshLayout.setEnableRefresh(true);
                    break;
                case DISABLE:
                    mRefreshLayout.setEnableRefresh(false);
                    break;
                default:
                    break;
            }
        });

        // Only a true result reloads this list, so it shows the changed status or the removed
        // order; a false result leaves the list as it is.
        mOperationViewModel.cancelResultLiveData.observe(getViewLifecycleOwner(), success -> {
            if (success) mViewModel.refresh(mType);
        });

        mOperationViewModel.deleteResultLiveData.observe(getViewLifecycleOwner(), success -> {
            if (success) mViewModel.refresh(mType);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume: autoRefresh shows the header and fires the refresh listener, so
        // the list reloads each time the fragment returns to the foreground.
        mRefreshLayout.autoRefresh();
    }

    /**
     * Copies the order's product fields into a DigitalCollectionInfo and opens the create-order
     * route with it under the "product" key; a null order does nothing.
     */
    private void payOrder(OrderInfo info) {
        if (info != null) {
            DigitalCollectionInfo digitalCollectionInfo = new DigitalCollectionInfo();
            digitalCollectionInfo.productId = info.productId;
            digitalCollectionInfo.coverUrl = info.productCoverUrl;
            digitalCollectionInfo.publishProvideName = info.makeProvideName;
            digitalCollectionInfo.productName = info.productName;
            digitalCollectionInfo.amount = info.amount;
            digitalCollectionInfo.buyIntroduce = info.buyIntroduce;
            digitalCollectionInfo.closeTime = info.closeTime;
            digitalCollectionInfo.expireTime = info.expireTime;
            ARouter.getInstance().build("/create/order")
                    .withParcelable("product", digitalCollectionInfo)
                    .navigation();
        }
    }

    /**
     * Becoming visible reloads this filter's list. The hint can arrive before onCreate, while
     * mViewModel is still null; that call is skipped, and the autoRefresh in onResume covers the
     * first load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mViewModel != null) {
            mViewModel.refresh(mType);
        }
    }
}
