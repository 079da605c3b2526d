/*
 * Shows one recommendation as a list: an HTML header from the recommendation detail, followed by
 * cards for related digital collections. The activity reads the ids from its launching intent,
 * asks RecommendDetailViewModel to fetch both parts, and observes two LiveData fields to feed the
 * adapter.
 */
package com.cysalix.mita.business.recommenddetail;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysalix.mita.R;
import com.cysalix.mita.business.recommenddetail.adapter.RecommendCollectionAdapterFactory;
import com.cysalix.mita.business.recommenddetail.viewholder.RecommendHeaderBean;
import com.cysalix.mita.commonui.activity.BaseLightImmersiveActivity;
import com.cysalix.mita.commonui.adapter.JMultiTypeHLAdapter;
import com.cysalix.mita.entity.DigitalCollectionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reached through ARouter at this path; callers put the recommendation id as the "id" string extra
 * and the related product ids as the "productIds" string list extra.
 */
@Route(path = "/detail/recommend")
public class RecommendDetailActivity extends BaseLightImmersiveActivity {

    private RecyclerView mRecyclerView;
    private RecommendDetailViewModel mViewModel;
    private JMultiTypeHLAdapter<RecommendHeaderBean, DigitalCollectionInfo> mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recommend_detail);

        String id = getIntent().getStringExtra("id");
        // Null when the extra is absent; getRecommendRelated then decides from
        // CollectionUtil.getCount whether to send any request.
        ArrayList<String> productIds = getIntent().getStringArrayListExtra("productIds");

        findViewById(R.id.common_back).setOnClickListener(v -> finish());

        mRecyclerView = findViewById(R.id.common_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Only the first callback does work: it makes each card open the product detail route,
        // passing the card's productId as "id".
        mAdapter = new JMultiTypeHLAdapter<>(
                new RecommendCollectionAdapterFactory(),
                (holder, bean, position) -> holder.itemView.setOnClickListener(v ->
                        ARouter.getInstance().build("/detail/product").withString("id", bean.productId).navigation(this)),
                (holder, listLoadMoreState) -> {

                },
                (holder, content, position) -> {

                }
        );
        mRecyclerView.setAdapter(mAdapter);

        initObservers(id, productIds);
    }

    private void initObservers(String id, List<String> productIds) {
        // ViewModelProvider returns the same instance after a configuration change, so a recreated
        // activity sends both requests again into the same LiveData fields.
        mViewModel = new ViewModelProvider(this).get(RecommendDetailViewModel.class);
        mViewModel.getRecommendDetail(id);
        mViewModel.getRecommendRelated(productIds);

        // The requests start before these observers attach, but LiveData hands over its latest
        // value once the activity is started, so no result is lost. The header is a one-element
        // list wrapping the detail's content.
        mViewModel.recommendLiveData.observe(this, recommendInfo -> {
            List<RecommendHeaderBean> headerBeans = new ArrayList<>();
            headerBeans.add(new RecommendHeaderBean(recommendInfo.content));
            mAdapter.setHeader(headerBeans);
        });
        mViewModel.relatedCollectionLiveData.observe(this, digitalCollectionInfos -> {
            mAdapter.addRefreshData(digitalCollectionInfos);
            mAdapter.noMore();
        });
    }

}
