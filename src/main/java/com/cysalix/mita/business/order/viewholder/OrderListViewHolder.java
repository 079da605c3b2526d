/*
 * Holds and binds one order row in a multi-type list. The constructor caches the five shared views
 * once per inflated item, and bindViewHolder fills them from an OrderInfo each time the row is
 * reused. Subclasses add their own buttons but keep this binding. The price is drawn with a
 * horizontal colour gradient that is built from the measured width of the final text.
 */
package com.cysalix.mita.business.order.viewholder;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cysalix.mita.R;
import com.cysalix.mita.commonui.adapter.JMultiTypeHFLAdapter;
import com.cysalix.mita.commonui.adapter.JViewHolder;
import com.cysalix.mita.entity.OrderInfo;

public class OrderListViewHolder extends JViewHolder<OrderInfo> {

    public SimpleDraweeView orderCover;
    public TextView orderPublisher;
    public TextView orderStatus;
    public TextView orderName;
    public TextView orderPrice;

    public OrderListViewHolder(@NonNull View itemView) {
        super(itemView);
        orderCover = itemView.findViewById(R.id.order_cover);
        orderPublisher = itemView.findViewById(R.id.order_publisher);
        orderStatus = itemView.findViewById(R.id.order_status);
        orderName = itemView.findViewById(R.id.order_name);
        orderPrice = itemView.findViewById(R.id.order_price);
    }

    @Override
    public void bindViewHolder(OrderInfo data, JMultiTypeHFLAdapter.ViewHolderDelegate<OrderInfo> delegate) {
        super.bindViewHolder(data, delegate);

        orderCover.setImageURI(data.productCoverUrl);
        orderPublisher.setText(data.makeProvideName);
        orderName.setText(data.productName);
        orderStatus.setText(data.statusName);
        // The same string is both displayed and measured, so the gradient ends exactly where the
        // text ends.
        String amount = "¥ " + data.amount;
        orderPrice.setText(amount);
        // Horizontal gradient spanning the width of the price text
        LinearGradient linearGradient = new LinearGradient(0, 0, orderPrice.getPaint().measureText(amount), 0,
                itemView.getContext().getColor(R.color.home_product_price_start),
                itemView.getContext().getColor(R.color.home_product_price_end),
                Shader.TileMode.CLAMP);
        // The shader is set on the TextView's own paint, so it stays in place across rebinds. A
        // new one is built on each bind because its end x depends on this row's text width. CLAMP
        // keeps the end colour past that width.
        orderPrice.getPaint().setShader(linearGradient);
    }
}
