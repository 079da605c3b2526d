/*
 * Maps a header model to a view type; that type then picks the header's layout and holder, and
 * identifies header rows.
 */
package com.cysalix.mita.commonui.adapter;

import android.view.View;

/**
 * 封装的Adapter，实现View和Layout的动态映射关系。
 */
public interface JHeaderItemFactory<H> {
    int headTypeOf(H h);
    int headLayoutOf(int type);
    JViewHolder<H> headHolderOf(View root, int type);
    boolean isHeadType(int type);
}
