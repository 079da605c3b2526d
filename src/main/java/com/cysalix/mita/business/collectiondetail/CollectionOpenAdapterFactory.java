package com.cysalix.mita.business.collectiondetail;

import android.view.View;

import com.cysalix.mita.R;
import com.cysalix.mita.commonui.adapter.JCommonItemFactory;
import com.cysalix.mita.commonui.adapter.JViewHolder;

/**
 * Single view type: every item maps to type 1, the item_collection_open layout and a plain
 * JViewHolder.
 */
public class CollectionOpenAdapterFactory extends JCommonItemFactory<String> {

    @Override
    public JViewHolder holderOf(View view, int type) {
        return new JViewHolder(view);
    }

    @Override
    public int layoutOf(int type) {
        return R.layout.item_collection_open;
    }

    @Override
    public int typeOf(String s) {
        return 1;
    }
}
