/*
 * Shows the home page's digital collection list. A pull or the first automatic refresh calls the
 * view model's refresh, and scrolling near the end calls loadMore. Three LiveData streams drive
 * the screen in return: item lists go to the adapter, load-more states set the adapter's footer
 * state, and refresh states end the spinner or show a retry view. Tapping a row opens the product
 * detail route with that item's productId.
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
import com.cysalix.mita.business.main.home.adapter.DigitalCollectionAdapterFactory;
import com.cysalix.mita.business.main.home.vm.HomeDigitalCollectionViewModel;
import com.cysalix.mita.commonui.EmptyView;
import com.cysalix.mita.commonui.adapter.ILoadMoreDelegate;
import com.cysalix.mita.commonui.adapter.JMultiTypeLAdapter;
import com.cysalix.mita.commonui.adapter.LoadMoreScrollListener;
import com.cysalix.mita.entity.DigitalCollectionInfo;

/**
 * @Description: 首页 数字藏品
 */
public class HomeDigitalCollectionFragment extends Fragment {

    /**
     * Scoped to this fragment by ViewModelProvider, so it outlives view recreation; it is created
     * in onCreate, before any view callback uses it.
     */
    private HomeDigitalCollectionViewModel mViewModel;
    private RecyclerView mRecyclerView;
    private JMultiTypeLAdapter<DigitalCollectionInfo> mAdapter;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Covers the list with a network error message and retry button; shown by empty() on ERROR and
     * hidden again on EMPTY or SUCCESS.
     */
    private EmptyView emptyView;

    public static HomeDigitalCollectionFragment newInstance() {
        return new HomeDigitalCollectionFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(HomeDigitalCollectionViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_digital_collection, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.common_recycler_view);
        mRefreshLayout = view.findViewById(R.id.common_refresh_layout);
        emptyView = view.findViewById(R.id.empty_view);

        // The listener is set before autoRefresh so the automatic refresh reaches the view model;
        // this is the screen's first data load.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> mViewModel.refresh());
        mRefreshLayout.autoRefresh();


        // Reads mAdapter only when called, which is why mAdapter can be assigned further down,
        // before any scroll can reach this delegate.
        ILoadMoreDelegate loadMoreDelegate = new ILoadMoreDelegate() {
            @Override
            public boolean canLoadMore() {
                return mAdapter.canLoadMore();
            }

            @Override
            public void onLoadMore() {
                // The adapter enters its loading state before the request starts; the outcome
                // comes back later through loadMoreStateLiveData.
                mAdapter.onLoadMore();
                mViewModel.loadMore();
            }
        };

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addOnScrollListener(new LoadMoreScrollListener(loadMoreDelegate));

        // The first callback wires each row's click to the product detail route, carrying that
        // row's productId. The second callback, taking a holder and a bean, does nothing here.
        mAdapter = new JMultiTypeLAdapter<>(new DigitalCollectionAdapterFactory(), (holder, info, position) -> {
            holder.itemView.setOnClickListener(itemView -> {
                ARouter.getInstance().build("/detail/product")
                        .withString("id", info.productId)
                        .navigation(getContext());
            });
        }, (holder, bean) -> {

        });
        mRecyclerView.setAdapter(mAdapter);

        // Observed with the view lifecycle owner, so the observer is removed when the view is
        // destroyed and registered again with the next view.
        mViewModel.digitalCollectionLiveData.observe(getViewLifecycleOwner(), digitalCollectionInfos -> {
            mAdapter.addRefreshData(digitalCollectionInfos);
        });

        mViewModel.loadMoreStateLiveData.observe(getViewLifecycleOwner(), loadMoreState -> {
            // Maps each view model load-more state to one adapter call. LOADING repeats
            // onLoadMore, which the delegate has already called before loadMore.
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
            // REFRESHING restarts the spinner only when it is not already running, so a refresh
            // begun by the user's pull does not start autoRefresh a second time.
            switch (refreshState){
                case NONE:
                    mRefreshLayout.setEnableRefresh(true);
                    break;
                case REFRESHING:
                    mRefreshLayout.setEnableRefresh(true);
                    if(!mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.autoRefresh();
                    }
                    break;
                // EMPTY falls through to SUCCESS. Both end the refresh as successful and hide an
                // error view left from an earlier failure; no empty view is shown for an empty result.
                case EMPTY:

                case SUCCESS:
                    emptyView.setVisibility(View.GONE);
                    mRefreshLayout.setEnableRefresh(true);
                    mRefreshLayout.finishRefresh(true);

                    break;
                // The spinner ends marked as failed, then empty() lays the retry view over the
                // list.
                case ERROR:
                    mRefreshLayout.setEnableRefresh(true);
                    mRefreshLayout.finishRefresh(false);
                    empty();
                    break;
                case DISABLE:
                    // Blocks pull-to-refresh. Every other refresh state sets it back to enabled.
                    mRefreshLayout.setEnableRefresh(false);
                    break;
            }
        });
    }

    /**
     * Shows the network error view. Its retry button calls refresh again, and the resulting states
     * come back through refreshStateLiveData; a SUCCESS or EMPTY state hides this view.
     */
    private void empty(){
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showEmptyBtn(R.drawable.network_error, "重试", "网络错误,请检查网络后重试",new EmptyView.IEmptyBtnClickListener() {
            @Override
            public void onClickEmptyBtn() {
                if (mViewModel != null) {
                    mViewModel.refresh();
                }
            }
        });
    }

}
