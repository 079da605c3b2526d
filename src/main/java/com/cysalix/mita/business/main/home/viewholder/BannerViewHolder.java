/*
 * Wraps a SimpleDraweeView that is itself the item view, kept in a public field for binding code.
 */
package com.cysalix.mita.business.main.home.viewholder;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

public class BannerViewHolder extends RecyclerView.ViewHolder {

    public SimpleDraweeView simpleDraweeView;

    public BannerViewHolder(SimpleDraweeView itemView) {
        super(itemView);
        simpleDraweeView = itemView;
    }
}
