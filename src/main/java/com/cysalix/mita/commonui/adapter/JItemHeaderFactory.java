/*
 * Base factory that handles header, footer and load-more rows, leaving only the item methods
 * typeOf and layoutOf to subclasses. Each of the three special rows maps to one fixed negative
 * view type and one shared layout. The is*Type checks compare against those same constants, so the
 * three values must stay distinct. Headers, footers and plain items get a bare JViewHolder, while
 * the load-more row gets a JLoadMoreViewHolder.
 */
package com.cysalix.mita.commonui.adapter;

import android.view.View;

import com.cysalix.mita.R;

/**
 * 封装的Adapter，实现View和Layout的动态映射关系
 */
public abstract class JItemHeaderFactory<H, T> implements JMultiTypeItemFactory<H, CommonBean, T> {

    /**
     * Every header, footer and load-more row gets one of these constants whatever its model, so
     * item types returned by typeOf must avoid them or the is*Type checks would match items.
     */
    public static final int FOOTER_VIEW_TYPE = -200;
    public static final int HEADER_VIEW_TYPE = -100;
    public static final int LOAD_MORE__VIEW_TYPE = -300;

    /**
     * Any item type gets a plain JViewHolder wrapping root; the type argument is ignored.
     */
    @Override
    public JViewHolder holderOf(View root, int type) {
        return new JViewHolder(root);
    }

    /**
     * Returns a JLoadMoreViewHolder so that bindLoadMoreHolder can be called on this row.
     */
    @Override
    public JViewHolder loadMoreHolderOf(View root) {
        return new JLoadMoreViewHolder(root);
    }

    @Override
    public JViewHolder footerHolderOf(View root, int type) {
        return new JViewHolder(root);
    }

    @Override
    public JViewHolder headHolderOf(View root, int type) {
        return new JViewHolder(root);
    }

    @Override
    public int footerLayoutOf(int type) {
        return R.layout.footer_layout;
    }

    /**
     * Every footer bean yields the same type, so all footers share footer_layout.
     */
    @Override
    public int footerTypeOf(CommonBean footer) {
        return FOOTER_VIEW_TYPE;
    }

    @Override
    public int headLayoutOf(int type) {
        return R.layout.head_layout;
    }

    @Override
    public int headTypeOf(H header) {
        return HEADER_VIEW_TYPE;
    }

    @Override
    public boolean isFooterType(int type) {
        return FOOTER_VIEW_TYPE == type;
    }

    @Override
    public boolean isHeadType(int type) {
        return type == HEADER_VIEW_TYPE;
    }

    @Override
    public boolean isLoadMoreType(int viewType) {
        return viewType == LOAD_MORE__VIEW_TYPE;
    }

    @Override
    public int loadMoreLayoutOf() {
        return R.layout.load_more_layout;
    }

    @Override
    public int loadMoreTypeOf() {
        return LOAD_MORE__VIEW_TYPE;
    }
}
