/*
 * Shows a pull-to-refresh list whose rows all use CollectionOpenAdapterFactory's
 * item_collection_open layout. Five empty strings are loaded as the refresh data, and tapping any
 * row shows a toast. A load-more scroll listener is attached and asks the adapter whether more
 * rows can load.
 */
package com.cysalix.mita.business.collectiondetail;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.cysalix.mita.R;
import com.cysalix.mita.commonui.activity.BaseDarkImmersiveActivity;
import com.cysalix.mita.commonui.adapter.ILoadMoreDelegate;
import com.cysalix.mita.commonui.adapter.JMultiTypeAdapter;
import com.cysalix.mita.commonui.adapter.LoadMoreScrollListener;
import com.cysalix.mita.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 开盒
 */
@Route(path = "/collectiondetail/open")
public class CollectionOpenActivity extends BaseDarkImmersiveActivity {

    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private JMultiTypeAdapter<String> mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_open);
        mRecyclerView = findViewById(R.id.common_recycler_view);
        mRefreshLayout = findViewById(R.id.common_refresh_layout);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

            }
        });
        mRefreshLayout.autoRefresh();

        // The delegate reads mAdapter at call time, not when it is created, so it can be built
        // before the adapter field is assigned below.
        ILoadMoreDelegate iLoadMoreDelegate = new ILoadMoreDelegate() {

            @Override
            public boolean canLoadMore() {
                return mAdapter.canLoadMore();
            }

            @Override
            public void onLoadMore() {
            }
        };

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addOnScrollListener(new LoadMoreScrollListener(iLoadMoreDelegate));
        // The bind callback runs for each bound row and gives every row the same click toast,
        // whatever its item or position.
        mAdapter = new JMultiTypeAdapter<>(new CollectionOpenAdapterFactory(), (holder, item, pos) -> {
            holder.itemView.setOnClickListener(v -> {
                ToastUtil.showToastLong(this, "点击测试");
            });
        });

        mRecyclerView.setAdapter(mAdapter);

        List<String> list = new ArrayList<>();
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        list.add("");

        // Five entries give five rows. Each one maps to type 1 in the factory and so to the same
        // layout.
        mAdapter.addRefreshData(list);
    }


}
