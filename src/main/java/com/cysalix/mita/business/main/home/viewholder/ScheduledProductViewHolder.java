/*
 * Fills a product row in the schedule list with cover, name, price, count and maker. The holder
 * accepts any ScheduledListBase but draws only DigitalCollectionInfo items, the same entity the
 * digital collection card uses.
 */
package com.cysalix.mita.business.main.home.viewholder;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cysalix.mita.R;
import com.cysalix.mita.commonui.adapter.JMultiTypeHFLAdapter;
import com.cysalix.mita.commonui.adapter.JViewHolder;
import com.cysalix.mita.entity.DigitalCollectionInfo;
import com.cysalix.mita.entity.ScheduledListBase;

public class ScheduledProductViewHolder extends JViewHolder<ScheduledListBase> {

    private final SimpleDraweeView simpleDraweeView;
    private final TextView productName;
    private final TextView productPrice;
    private final TextView productCount;
    private final TextView productPublish;

    public ScheduledProductViewHolder(View itemView) {
        super(itemView);
        simpleDraweeView = itemView.findViewById(R.id.scheduled_product_img);
        productName = itemView.findViewById(R.id.scheduled_product_name);
        productPrice = itemView.findViewById(R.id.scheduled_product_price);
        productCount = itemView.findViewById(R.id.scheduled_product_count);
        productPublish = itemView.findViewById(R.id.scheduled_product_publish);
    }

    @Override
    public void bindViewHolder(ScheduledListBase item, JMultiTypeHFLAdapter.ViewHolderDelegate<ScheduledListBase> delegate) {
        super.bindViewHolder(item, delegate);

        // Other item types leave the row showing whatever it was last bound with.
        if (item instanceof DigitalCollectionInfo) {
            DigitalCollectionInfo info = (DigitalCollectionInfo) item;
            simpleDraweeView.setImageURI(info.coverUrl);
            productName.setText(info.productName);
            // The price gets a "¥ " prefix and a plain colour, unlike the gradient price on the
            // collection card.
            productPrice.setText("¥ " + info.price);
            // Uses count here, whereas the collection card shows batchCount; for example, count
            // 200 reads "200份".
            productCount.setText(info.count + "份");
            productPublish.setText(info.makeProvideName);
        }
    }
}
