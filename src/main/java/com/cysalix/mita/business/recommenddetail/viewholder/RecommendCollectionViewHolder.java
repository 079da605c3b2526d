/*
 * Holds the views of one related-collection card and fills them from a DigitalCollectionInfo. The
 * cover is loaded by URI into the Fresco view, and the name, count, publisher and price are set as
 * text. The views are looked up once in the constructor and reused on each bind, so a recycled
 * card is fully overwritten by the next bean.
 */
package com.cysalix.mita.business.recommenddetail.viewholder;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cysalix.mita.R;
import com.cysalix.mita.commonui.adapter.JMultiTypeHFLAdapter;
import com.cysalix.mita.commonui.adapter.JViewHolder;
import com.cysalix.mita.entity.DigitalCollectionInfo;

public class RecommendCollectionViewHolder extends JViewHolder<DigitalCollectionInfo> {
    public SimpleDraweeView simpleDraweeView;
    public TextView name;
    public TextView count;
    public TextView publisher;
    public TextView price;

    public RecommendCollectionViewHolder(View itemView) {
        super(itemView);

        simpleDraweeView = itemView.findViewById(R.id.recommend_collection_cover);
        name = itemView.findViewById(R.id.recommend_collection_name);
        publisher = itemView.findViewById(R.id.recommend_collection_publisher);
        price = itemView.findViewById(R.id.recommend_collection_price);
        count = itemView.findViewById(R.id.scheduled_product_count);
    }

    @Override
    public void bindViewHolder(DigitalCollectionInfo bean, JMultiTypeHFLAdapter.ViewHolderDelegate<DigitalCollectionInfo> delegate) {
        super.bindViewHolder(bean, delegate);

        simpleDraweeView.setImageURI(bean.coverUrl);
        name.setText(bean.productName);
        // The count gets the 份 unit suffix and the price a "¥ " prefix, so a batchCount of 20 and
        // a price of 9.9 show as "20份" and "¥ 9.9".
        count.setText(bean.batchCount + "份");
        publisher.setText(bean.publishProvideName);
        price.setText("¥ " + bean.price);
    }
}
