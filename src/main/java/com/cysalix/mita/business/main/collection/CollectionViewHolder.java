/*
 * Binds one CollectionInfo to a collection row: name, cover image URI, publisher, number, and a
 * status badge. The badge's icon and Chinese label are chosen from status and, when status is 1,
 * from dialogStatus; any other combination hides both. Views are found once in the constructor and
 * reused on each bind.
 */
package com.cysalix.mita.business.main.collection;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cysalix.mita.R;
import com.cysalix.mita.commonui.adapter.JMultiTypeHFLAdapter;
import com.cysalix.mita.commonui.adapter.JViewHolder;
import com.cysalix.mita.entity.CollectionInfo;

public class CollectionViewHolder extends JViewHolder<CollectionInfo> {
    public View coverContainer;
    public SimpleDraweeView collectionImg;
    public View collectionCover;
    public AppCompatImageView statusIcon;
    public TextView statusTip;
    public TextView collectionName;
    public TextView collectionCompany;
    public TextView collectionNumber;


    public CollectionViewHolder(@NonNull View itemView) {
        super(itemView);
        coverContainer = itemView.findViewById(R.id.collection_cover_container);
        collectionImg = itemView.findViewById(R.id.collection_img);
        collectionCover = itemView.findViewById(R.id.collection_status_cover);
        statusIcon = itemView.findViewById(R.id.collection_status_icon);
        statusTip = itemView.findViewById(R.id.collection_status_tip);
        collectionName = itemView.findViewById(R.id.collection_name_number);
        collectionCompany = itemView.findViewById(R.id.collection_publish_company);
        collectionNumber = itemView.findViewById(R.id.collection_number);
    }

    @Override
    public void bindViewHolder(CollectionInfo itemData, JMultiTypeHFLAdapter.ViewHolderDelegate<CollectionInfo> delegate) {
        super.bindViewHolder(itemData, delegate);
        collectionName.setText(itemData.productName);
        collectionImg.setImageURI(itemData.productCoverUrl);
        collectionCompany.setText(itemData.makeProvideName);
        collectionNumber.setText(itemData.number);
        // Statuses 0 and 2 share the enqueue icon with labels for queued and transferring; 3 uses
        // the to-receive icon; 5 and 4 use the no-receiver icon, labelled as returned after a
        // timeout and as returned.
        if (itemData.status == 0) {
            statusIcon.setVisibility(View.VISIBLE);
            statusTip.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.img_enqueue);
            statusTip.setText("排队中");
        } else if (itemData.status == 3) {
            statusIcon.setVisibility(View.VISIBLE);
            statusTip.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.img_to_receive);
            statusTip.setText("待接收");
        } else if (itemData.status == 2) {
            statusIcon.setVisibility(View.VISIBLE);
            statusTip.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.img_enqueue);
            statusTip.setText("转赠中");
        } else if (itemData.status == 5) {
            statusIcon.setVisibility(View.VISIBLE);
            statusTip.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.img_no_reciver);
            statusTip.setText("超时退回");
        } else if (itemData.status == 4) {
            statusIcon.setVisibility(View.VISIBLE);
            statusTip.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.img_no_reciver);
            statusTip.setText("被退回");
        } else if (itemData.status == 1 && itemData.dialogStatus == 1) {
            statusIcon.setVisibility(View.VISIBLE);
            statusTip.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.img_no_reciver);
            statusTip.setText("被退回");
        } else if (itemData.status == 1 && itemData.dialogStatus == 2) {
            statusIcon.setVisibility(View.VISIBLE);
            statusTip.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.img_no_reciver);
            statusTip.setText("已超时");
        } else {
            statusIcon.setVisibility(View.GONE);
            statusTip.setVisibility(View.GONE);
        }


    }
}
