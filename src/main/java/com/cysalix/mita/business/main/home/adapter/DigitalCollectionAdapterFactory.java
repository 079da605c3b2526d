/*
 * Supplies the list adapter with a single row kind for digital collection items. Every item
 * reports type 1, which layoutOf maps to item_digital_collection and holderOf to a
 * DigitalCollectionViewHolder on the inflated view.
 */
package com.cysalix.mita.business.main.home.adapter;

import android.view.View;

import com.cysalix.mita.R;
import com.cysalix.mita.business.main.home.viewholder.DigitalCollectionViewHolder;
import com.cysalix.mita.commonui.adapter.JCommonItemFactory;
import com.cysalix.mita.commonui.adapter.JViewHolder;
import com.cysalix.mita.entity.DigitalCollectionInfo;

/**
 * @Description: 数字藏品列表
 */
public class DigitalCollectionAdapterFactory extends JCommonItemFactory<DigitalCollectionInfo> {
    @Override
    public JViewHolder<DigitalCollectionInfo> holderOf(View view, int viewType) {
        return new DigitalCollectionViewHolder(view);
    }

    @Override
    public int layoutOf(int type) {
        return R.layout.item_digital_collection;
    }

    @Override
    public int typeOf(DigitalCollectionInfo digitalCollectionInfo) {
        // The type is constant, so layoutOf and holderOf ignore the type number they are given.
        return 1;
    }
}
