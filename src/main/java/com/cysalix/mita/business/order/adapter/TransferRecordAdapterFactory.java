/*
 * Supplies one view type for transfer record rows: typeOf returns 1 for every item, and layoutOf
 * and holderOf ignore the type they are given, always returning the transfer record layout and a
 * TransferRecordViewHolder.
 */
package com.cysalix.mita.business.order.adapter;

import android.view.View;

import com.cysalix.mita.R;
import com.cysalix.mita.business.order.viewholder.TransferRecordViewHolder;
import com.cysalix.mita.commonui.adapter.JCommonItemFactory;
import com.cysalix.mita.commonui.adapter.JViewHolder;
import com.cysalix.mita.entity.TransferRecordInfo;

public class TransferRecordAdapterFactory extends JCommonItemFactory<TransferRecordInfo> {
    @Override
    public JViewHolder holderOf(View view, int itemType) {
        return new TransferRecordViewHolder(view);
    }

    @Override
    public int layoutOf(int itemType) {
        return R.layout.item_transfer_record;
    }

    @Override
    public int typeOf(TransferRecordInfo item) {
        return 1;
    }
}
