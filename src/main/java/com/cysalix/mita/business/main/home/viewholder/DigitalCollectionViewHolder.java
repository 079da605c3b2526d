/*
 * Binds one digital collection item into a card: cover, source, batch count, optional label chips,
 * name, maker, a gradient-coloured price and a sale status line. Views are looked up once in the
 * constructor and filled again on each bind. Anything bind adds to a reused holder must therefore
 * be cleared, as the chip rebuild does.
 */
package com.cysalix.mita.business.main.home.viewholder;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cysalix.mita.R;
import com.cysalix.mita.commonui.adapter.JMultiTypeHFLAdapter;
import com.cysalix.mita.commonui.adapter.JViewHolder;
import com.cysalix.mita.entity.DigitalCollectionInfo;
import com.cysalix.mita.util.ScreenUtils;

public class DigitalCollectionViewHolder extends JViewHolder<DigitalCollectionInfo> {

    private SimpleDraweeView simpleDraweeView;
    private TextView source;
    private TextView productCount;
    private ViewGroup tagContainer;
    private TextView soldState;
    private TextView productName;
    private TextView publishProvider;
    private TextView price;

    public DigitalCollectionViewHolder(View itemView) {
        super(itemView);

        simpleDraweeView = itemView.findViewById(R.id.digital_collection_cover);
        source = itemView.findViewById(R.id.digital_collection_source);
        productCount = itemView.findViewById(R.id.digital_collection_product_count);
        tagContainer = itemView.findViewById(R.id.product_tag_container);
        // Raised above its siblings so that it draws on top of any view that overlaps it.
        itemView.findViewById(R.id.digital_collection_tag_container).bringToFront();
        soldState = itemView.findViewById(R.id.digital_collection_sold_time);
        productName = itemView.findViewById(R.id.digital_collection_name);
        publishProvider = itemView.findViewById(R.id.digital_collection_public_provide);
        price = itemView.findViewById(R.id.digital_collection_price);

    }

    @Override
    public void bindViewHolder(DigitalCollectionInfo item, JMultiTypeHFLAdapter.ViewHolderDelegate<DigitalCollectionInfo> delegate) {
        super.bindViewHolder(item, delegate);
        source.setText(item.sourceTypeName);
        // The count is followed by the unit suffix; for example, batchCount 500 gives "500份".
        productCount.setText(item.batchCount + "份");
        simpleDraweeView.setImageURI(item.coverUrl);

        // Chips are rebuilt from scratch on every bind that has labels, because the holder is
        // reused. With no labels the container is only hidden, so old chips remain but are not
        // shown.
        if (item.productLabelList != null && item.productLabelList.size() > 0) {
            tagContainer.removeAllViews();
            tagContainer.setVisibility(View.VISIBLE);
            for (DigitalCollectionInfo.Label label : item.productLabelList) {
                // Each chip has white 11sp text on the blue background, 8dp horizontal and 1dp
                // vertical padding, an 8dp left gap and the full container height.
                TextView textView = new TextView(itemView.getContext());
                textView.setText(label.labelName);
                textView.setTextColor(itemView.getContext().getColor(R.color.white));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                textView.setBackgroundResource(R.drawable.bg_solid_blue);
                textView.setPadding(ScreenUtils.dip2Px(8), ScreenUtils.dip2Px(1), ScreenUtils.dip2Px(8), ScreenUtils.dip2Px(1));
                ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
                marginLayoutParams.leftMargin = ScreenUtils.dip2Px(8);
                tagContainer.addView(textView, marginLayoutParams);
            }
        } else {
            tagContainer.setVisibility(View.GONE);
        }

        productName.setText(item.productName);
        publishProvider.setText(item.makeProvideName);
        String priceStr = "¥ " + item.price;
        price.setText(priceStr);
        // A horizontal gradient from x=0 to the measured width of the price text, so the two
        // colours span exactly the string; CLAMP holds the end colour past it. For example, price
        // 9.9 gives "¥ 9.9", and the gradient ends at its right edge.
        price.getPaint().setShader(new LinearGradient(0, 0, price.getPaint().measureText(priceStr), 0,
                itemView.getContext().getColor(R.color.home_product_price_start), itemView.getContext().getColor(R.color.home_product_price_end),
                Shader.TileMode.CLAMP));
        // displayStatus 1 shows the upcoming-sale text with startTime, 2 shows the on-sale text
        // with startTime, and any other value shows sold out.
        if (item.displayStatus == 1) {
            soldState.setText(itemView.getContext().getString(R.string.going_to_sell, item.startTime));
        } else if (item.displayStatus == 2) {
            soldState.setText(itemView.getContext().getString(R.string.selling, item.startTime));
        } else {
            soldState.setText(itemView.getContext().getString(R.string.sold_out));
        }
    }


}
