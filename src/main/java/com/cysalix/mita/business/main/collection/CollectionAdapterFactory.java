/*
 * Gives every CollectionInfo item view type 1, inflated from item_collection and bound by
 * CollectionViewHolder, so a single row style serves the whole list.
 */
package com.cysalix.mita.business.main.collection;

import android.view.View;

import com.cysalix.mita.R;
import com.cysalix.mita.commonui.adapter.JCommonItemFactory;
import com.cysalix.mita.commonui.adapter.JViewHolder;
import com.cysalix.mita.entity.CollectionInfo;

public class CollectionAdapterFactory extends JCommonItemFactory<CollectionInfo> {
    @Override
    public int typeOf(CollectionInfo item) {
        return 1;
    }

    @Override
    public JViewHolder holderOf(View view, int viewType) {
        return new CollectionViewHolder(view);
    }

    @Override
    public int layoutOf(int viewType) {
        return R.layout.item_collection;
    }
}
