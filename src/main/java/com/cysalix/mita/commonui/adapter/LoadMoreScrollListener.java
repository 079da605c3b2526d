/*
 * Turns a downward scroll that reaches the last row into a request to the delegate for the next
 * page.
 */
package com.cysalix.mita.commonui.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks the delegate for the next page when the list is scrolled down to its last row.
 */
public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    private final ILoadMoreDelegate delegate;

    public LoadMoreScrollListener(ILoadMoreDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // Upward or zero scrolls are ignored, as are layout managers other than
        // LinearLayoutManager or its subclasses such as GridLayoutManager.
        if (dy <= 0 || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Example: with 8 rows, the check passes once row 7 is visible. This runs on every scroll
        // step while the end is in view, so canLoadMore is asked each time before onLoadMore.
        if (manager.findLastVisibleItemPosition() >= manager.getItemCount() - 1 && delegate.canLoadMore()) {
            delegate.onLoadMore();
        }
    }
}
