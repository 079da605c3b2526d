package com.cysalix.mita.business.order.adapter;

import android.view.View;

import com.cysalix.mita.R;
import com.cysalix.mita.business.order.viewholder.OrderListCanceledViewHolder;
import com.cysalix.mita.business.order.viewholder.OrderListToPayViewHolder;
import com.cysalix.mita.business.order.viewholder.OrderListViewHolder;
import com.cysalix.mita.commonui.adapter.JCommonItemFactory;
import com.cysalix.mita.commonui.adapter.JViewHolder;
import com.cysalix.mita.entity.OrderInfo;

public class OrderListAdapterFactory extends JCommonItemFactory<OrderInfo> {

    private static final int TYPE_TO_PAY = 1;
    private static final int TYPE_CANCELED = 2;
    private static final int TYPE_COMPLETE = 3;

    @Override
    public int typeOf(OrderInfo item) {
        // Status 1 gets the to-pay row and statuses 5 and 6 (cancelled) the row with the delete
        // button. Every other status, whatever its value, shares the complete type.
        if (item.status == 1) {
            return TYPE_TO_PAY;
        }
        if (item.status == OrderInfo.STATUS_CANCEL || item.status == OrderInfo.STATUS_CLOSE) {
            return TYPE_CANCELED;
        }
        return TYPE_COMPLETE;
    }

    @Override
    public int layoutOf(int itemType) {
        // Any other type falls back to the plain order layout and holder, so layoutOf and holderOf
        // must branch the same way.
        if (itemType == TYPE_TO_PAY) {
            return R.layout.item_order_list_topay;
        } else if (itemType == TYPE_CANCELED) {
            return R.layout.item_order_list_canceled;
        } else {
            return R.layout.item_order_list;
        }
    }

    @Override
    public JViewHolder holderOf(View view, int itemType) {
        if (itemType == TYPE_TO_PAY) {
            return new OrderListToPayViewHolder(view);
        } else if (itemType == TYPE_CANCELED) {
            return new OrderListCanceledViewHolder(view);
        } else {
            return new OrderListViewHolder(view);
        }
    }
}
