/*
 * Supplies the list adapter with a single row kind for recommendation items. Every item is type 1,
 * drawn with item_recommend and bound by a RecommendViewHolder.
 */
package com.cysalix.mita.business.main.home.adapter;

import android.view.View;

import com.cysalix.mita.R;
import com.cysalix.mita.business.main.home.viewholder.RecommendViewHolder;
import com.cysalix.mita.commonui.adapter.JCommonItemFactory;
import com.cysalix.mita.commonui.adapter.JViewHolder;
import com.cysalix.mita.entity.RecommendInfo;

/**
 * @Description: 推荐列表
 */
public class RecommendAdapterFactory extends JCommonItemFactory<RecommendInfo> {
    @Override
    public JViewHolder<RecommendInfo> holderOf(View view, int viewType) {
        return new RecommendViewHolder(view);
    }

    @Override
    public int layoutOf(int type) {
        return R.layout.item_recommend;
    }

    @Override
    public int typeOf(RecommendInfo recommendInfo) {
        // The constant type lets layoutOf and holderOf skip any branching.
        return 1;
    }
}
