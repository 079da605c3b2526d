/*
 * Flattens headers, items, footers and one trailing load-more row into a single position space.
 * getItemViewType and onBindViewHolder subtract the header and item counts to find which list a
 * position falls in. The factory turns a row into a view type and then into layouts and holders,
 * and binding passes each row to the delegate for its section. The load-more state lives in one
 * LoadMoreBean shared with the last row, and each state change refreshes only that row.
 */
package com.cysalix.mita.commonui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows in order: headers (H), items (T), footers (F), then one load-more row. The factory maps
 * each row to its type, layout and holder; the delegates wire each row when it is bound.
 */
public class JMultiTypeHFLAdapter<H, F, T> extends RecyclerView.Adapter<JViewHolder> {

    public interface ViewHolderDelegate<T> {
        void invoker(JViewHolder<T> holder, T data, int position);
    }

    public interface LoadMoreViewHolderDelegate {
        void invoker(JLoadMoreViewHolder holder, LoadMoreBean bean);
    }

    /**
     * Used in both directions: row to view type while binding, and view type to layout and holder
     * while creating.
     */
    private final JMultiTypeItemFactory<H, F, T> factory;
    private final ViewHolderDelegate<T> itemDelegate;
    private final LoadMoreViewHolderDelegate loadMoreDelegate;
    private final ViewHolderDelegate<H> headerDelegate;
    private final ViewHolderDelegate<F> footerDelegate;

    /**
     * Items are kept separate from headers and footers, so a refresh of items leaves the headers
     * in place.
     */
    private final List<H> headers = new ArrayList<>();
    private final List<T> items = new ArrayList<>();
    private final List<F> footers = new ArrayList<>();
    private final LoadMoreBean loadMoreBean = new LoadMoreBean();
    /**
     * Turned off only by disableLoadMore; while false, canLoadMore is false whatever the row's
     * state.
     */
    private boolean loadMoreEnabled = true;

    protected JMultiTypeHFLAdapter(JMultiTypeItemFactory<H, F, T> factory, ViewHolderDelegate<T> itemDelegate,
                                   LoadMoreViewHolderDelegate loadMoreDelegate, ViewHolderDelegate<H> headerDelegate,
                                   ViewHolderDelegate<F> footerDelegate) {
        this.factory = factory;
        this.itemDelegate = itemDelegate;
        this.loadMoreDelegate = loadMoreDelegate;
        this.headerDelegate = headerDelegate;
        this.footerDelegate = footerDelegate;
    }

    /**
     * Replaces every item. The list is copied, because the view models post and refill the same
     * instance.
     */
    public void addRefreshData(List<T> data) {
        // A null list clears every item.
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Each call adds another header; setHeader replaces the whole list.
     */
    public void addHeader(H header) {
        headers.add(header);
        notifyDataSetChanged();
    }

    public void setHeader(List<H> header) {
        headers.clear();
        if (header != null) {
            headers.addAll(header);
        }
        notifyDataSetChanged();
    }

    /**
     * True only when load-more is enabled, no load is running or finished (state NONE), and there
     * is at least one item. An empty list never asks for a next page, and a LOADING state blocks a
     * second request.
     */
    public boolean canLoadMore() {
        return loadMoreEnabled && loadMoreBean.getState() == LoadMoreBean.State.NONE && !items.isEmpty();
    }

    public void onLoadMore() {
        setLoadMoreState(LoadMoreBean.State.LOADING);
    }

    public void finishLoadMore() {
        setLoadMoreState(LoadMoreBean.State.NONE);
    }

    public void noMore() {
        setLoadMoreState(LoadMoreBean.State.NO_MORE);
    }

    public void loadError() {
        setLoadMoreState(LoadMoreBean.State.LOADED_ERROR);
    }

    /**
     * Resets the row to NONE while keeping canLoadMore false, in contrast to noMore, which shows
     * NO_MORE.
     */
    public void disableLoadMore() {
        loadMoreEnabled = false;
        setLoadMoreState(LoadMoreBean.State.NONE);
    }

    /**
     * Undoes both disableLoadMore and a NO_MORE or error state, so the next scroll to the end can
     * load again.
     */
    public void clearFinishFlag() {
        loadMoreEnabled = true;
        setLoadMoreState(LoadMoreBean.State.NONE);
    }

    private void setLoadMoreState(LoadMoreBean.State state) {
        loadMoreBean.setState(state);
        // The load-more row is always the last position, so only that row rebinds with the new
        // state.
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        // The +1 is the load-more row, which always exists. Example: 2 headers, 5 items and 0
        // footers give 8 rows, and row 7 is the load-more row.
        return headers.size() + items.size() + footers.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 2 headers and 5 items: position 3 is not below 2, becomes 1 and is
        // items[1]; position 7 becomes 5 and then 5 again, matching neither list, so it is the
        // load-more type.
        if (position < headers.size()) {
            return factory.headTypeOf(headers.get(position));
        }
        position -= headers.size();
        if (position < items.size()) {
            return factory.typeOf(items.get(position));
        }
        position -= items.size();
        if (position < footers.size()) {
            return factory.footerTypeOf(footers.get(position));
        }
        return factory.loadMoreTypeOf();
    }

    @NonNull
    @Override
    public JViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Head, footer and load-more types are checked first; any other type is treated as an item
        // type.
        if (factory.isHeadType(viewType)) {
            return factory.headHolderOf(inflater.inflate(factory.headLayoutOf(viewType), parent, false), viewType);
        }
        if (factory.isFooterType(viewType)) {
            return factory.footerHolderOf(inflater.inflate(factory.footerLayoutOf(viewType), parent, false), viewType);
        }
        if (factory.isLoadMoreType(viewType)) {
            return factory.loadMoreHolderOf(inflater.inflate(factory.loadMoreLayoutOf(), parent, false));
        }
        View root = inflater.inflate(factory.layoutOf(viewType), parent, false);
        return factory.holderOf(root, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull JViewHolder holder, int position) {
        // Uses the same subtraction as getItemViewType, so each holder gets data from the section
        // its view type came from.
        if (position < headers.size()) {
            holder.bindViewHolder(headers.get(position), headerDelegate);
            return;
        }
        position -= headers.size();
        if (position < items.size()) {
            holder.bindViewHolder(items.get(position), itemDelegate);
            return;
        }
        position -= items.size();
        if (position < footers.size()) {
            holder.bindViewHolder(footers.get(position), footerDelegate);
            return;
        }
        ((JLoadMoreViewHolder) holder).bindLoadMoreHolder(loadMoreBean, loadMoreDelegate);
    }

    /**
     * In a grid, header, footer and load-more rows take the whole width.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The span lookup is installed only for grid managers; other layout managers need none.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Only item positions take one span; for example, with 2 headers and 5 items
                    // in a 2-column grid, positions 2 to 6 take 1 span and all other rows take 2.
                    boolean item = position >= headers.size() && position < headers.size() + items.size();
                    return item ? 1 : manager.getSpanCount();
                }
            });
        }
    }
}
