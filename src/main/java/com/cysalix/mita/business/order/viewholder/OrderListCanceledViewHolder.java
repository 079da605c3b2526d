/*
 * Adds a delete button to the shared order row; the cover, publisher, name, status and price are
 * bound as in OrderListViewHolder.
 */
package com.cysalix.mita.business.order.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cysalix.mita.R;

public class OrderListCanceledViewHolder extends OrderListViewHolder {

    public final TextView mDeleteBtn;

    public OrderListCanceledViewHolder(@NonNull View itemView) {
        super(itemView);
        mDeleteBtn = itemView.findViewById(R.id.order_delete);
    }
}
