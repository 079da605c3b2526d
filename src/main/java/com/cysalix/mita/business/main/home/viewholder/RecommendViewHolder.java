/*
 * Fills a recommendation card with its image URL, title and description; the views are looked up
 * once and bound again for each item.
 */
package com.cysalix.mita.business.main.home.viewholder;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cysalix.mita.R;
import com.cysalix.mita.commonui.adapter.JMultiTypeHFLAdapter;
import com.cysalix.mita.commonui.adapter.JViewHolder;
import com.cysalix.mita.entity.RecommendInfo;

public class RecommendViewHolder extends JViewHolder<RecommendInfo> {

    private SimpleDraweeView simpleDraweeView;
    private TextView productName;
    private TextView description;

    public RecommendViewHolder(View itemView) {
        super(itemView);
        // Uses the digital_collection view ids, so the item layout must define all three of them.
        simpleDraweeView = itemView.findViewById(R.id.digital_collection_cover);
        productName = itemView.findViewById(R.id.digital_collection_name);
        description = itemView.findViewById(R.id.digital_collection_description);
    }

    @Override
    public void bindViewHolder(RecommendInfo item, JMultiTypeHFLAdapter.ViewHolderDelegate<RecommendInfo> delegate) {
        super.bindViewHolder(item, delegate);
        simpleDraweeView.setImageURI(item.imgUrl);
        productName.setText(item.title);
        description.setText(item.description);
    }
}
