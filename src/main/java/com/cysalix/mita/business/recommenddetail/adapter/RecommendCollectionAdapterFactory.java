/*
 * Tells the header-and-list adapter which holder and layout to use for the recommendation header
 * and for each related-collection row. Every item reports type 0 and the viewType arguments are
 * ignored. All rows therefore share one holder class and one layout, and every header gets
 * RecommendHeaderViewHolder with the header layout.
 */
package com.cysalix.mita.business.recommenddetail.adapter;

import android.view.View;

import com.cysalix.mita.R;
import com.cysalix.mita.business.recommenddetail.viewholder.RecommendCollectionViewHolder;
import com.cysalix.mita.business.recommenddetail.viewholder.RecommendHeaderBean;
import com.cysalix.mita.business.recommenddetail.viewholder.RecommendHeaderViewHolder;
import com.cysalix.mita.commonui.adapter.JItemHeaderFactory;
import com.cysalix.mita.commonui.adapter.JViewHolder;
import com.cysalix.mita.entity.DigitalCollectionInfo;

public class RecommendCollectionAdapterFactory extends JItemHeaderFactory<RecommendHeaderBean, DigitalCollectionInfo> {
    @Override
    public int typeOf(DigitalCollectionInfo bean) {
        return 0;
    }

    @Override
    public JViewHolder headHolderOf(View view, int viewType) {
        return new RecommendHeaderViewHolder(view);
    }

    @Override
    public JViewHolder holderOf(View view, int viewType) {
        return new RecommendCollectionViewHolder(view);
    }

    @Override
    public int headLayoutOf(int viewType) {
        return R.layout.item_recommend_collection_header;
    }

    @Override
    public int layoutOf(int type) {
        return R.layout.item_recommend_collection_list;
    }
}
