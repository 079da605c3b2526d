/*
 * Maps each item to a view type, which then selects its layout and holder.
 */
package com.cysalix.mita.commonui.adapter;

import android.view.View;

/**
 * 封装的Adapter，实现View和Layout的动态映射关系。
 */
public interface JItemFactory<T> {
    int typeOf(T t);
    int layoutOf(int type);
    JViewHolder<T> holderOf(View root, int type);
}
