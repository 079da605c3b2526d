/*
 * Row holder for orders awaiting payment: it looks up a cancel button and a pay button in the item
 * view and otherwise binds exactly as OrderListViewHolder does.
 */
package com.cysalix.mita.business.order.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cysalix.mita.R;

public class OrderListToPayViewHolder extends OrderListViewHolder {

    public final TextView mCancelBtn;
    public final TextView mGoPayBtn;

    public OrderListToPayViewHolder(@NonNull View itemView) {
        super(itemView);
        mCancelBtn = itemView.findViewById(R.id.order_cancel);
        mGoPayBtn = itemView.findViewById(R.id.order_go_pay);
    }
}
