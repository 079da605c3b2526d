/*
 * Maps a footer model to a view type; that type then picks the footer's layout and holder, and
 * identifies footer rows.
 */
package com.cysalix.mita.commonui.adapter;

import android.view.View;

/**
 * 封装的Adapter，实现View和Layout的动态映射关系。
 */
public interface JFooterItemFactory<F> {
    int footerTypeOf(F footer);
    int footerLayoutOf(int type);
    JViewHolder<F> footerHolderOf(View root, int type);
    boolean isFooterType(int type);
}
