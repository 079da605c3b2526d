/*
 * The header-and-items variant of the adapter, with CommonBean as the footer type and a null
 * footer delegate.
 */
package com.cysalix.mita.commonui.adapter;

/**
 * Header rows, items and the load-more row; no footer.
 */
public class JMultiTypeHLAdapter<H, T> extends JMultiTypeHFLAdapter<H, CommonBean, T> {

    public JMultiTypeHLAdapter(JMultiTypeItemFactory<H, CommonBean, T> factory, ViewHolderDelegate<T> itemDelegate,
                               LoadMoreViewHolderDelegate loadMoreDelegate, ViewHolderDelegate<H> headerDelegate) {
        // The footer delegate is null; JViewHolder.bindViewHolder skips a null delegate.
        super(factory, itemDelegate, loadMoreDelegate, headerDelegate, null);
    }
}
