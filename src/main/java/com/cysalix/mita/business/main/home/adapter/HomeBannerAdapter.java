/*
 * Feeds carousel pages from a list of BannerBean. Each page is a SimpleDraweeView built in code
 * rather than inflated, wrapped in a BannerViewHolder, and given the bean's imageUrl when bound.
 */
package com.cysalix.mita.business.main.home.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.youth.banner.adapter.BannerAdapter;
import com.cysalix.mita.business.main.home.viewholder.BannerViewHolder;
import com.cysalix.mita.entity.BannerBean;

import java.util.List;

/**
 * @Description: 数字藏品首页轮播图Adapter
 */
public class HomeBannerAdapter extends BannerAdapter<BannerBean, BannerViewHolder> {

    public HomeBannerAdapter(List<BannerBean> datas) {
        super(datas);
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        SimpleDraweeView simpleDraweeView = new SimpleDraweeView(parent.getContext());
        // Match-parent width and height make every page fill the whole banner area whatever the
        // image size.
        simpleDraweeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        simpleDraweeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new BannerViewHolder(simpleDraweeView);
    }

    @Override
    public void onBindView(BannerViewHolder holder, BannerBean data, int position, int size) {
        // Fresco loads the URL asynchronously into the view; position and size are not used, so a
        // page shows only its own bean's image.
        holder.simpleDraweeView.setImageURI(data.imageUrl);
    }
}
