/*
 * Describes the single load-more row: its view type, layout and holder, plus a check for that
 * type.
 */
package com.cysalix.mita.commonui.adapter;

import android.view.View;

/**
 * 封装的Adapter，实现LoadMore和LoadMore之间的动态映射关系。
 */
public interface JLoadMoreItemFactory {
    int loadMoreTypeOf();
    int loadMoreLayoutOf();
    JViewHolder<?> loadMoreHolderOf(View root);
    boolean isLoadMoreType(int type);
}
