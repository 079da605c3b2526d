/*
 * Lets a caller ask whether more data can be loaded and start loading it.
 */
package com.cysalix.mita.commonui.adapter;

public interface ILoadMoreDelegate {
    boolean canLoadMore();
    void onLoadMore();
}
