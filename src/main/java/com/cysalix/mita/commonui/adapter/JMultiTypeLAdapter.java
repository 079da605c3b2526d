/*
 * Multi-type adapter with CommonBean headers and footers, like JMultiTypeAdapter. Its public
 * constructor also accepts a load-more delegate, while the header and footer delegates stay null.
 */
package com.cysalix.mita.commonui.adapter;

public class JMultiTypeLAdapter<T> extends JMultiTypeHFLAdapter<CommonBean, CommonBean, T> {

    protected JMultiTypeLAdapter(JCommonItemFactory<T> factory, ViewHolderDelegate<T> viewHolderDelegate, LoadMoreViewHolderDelegate loadMoreViewHolderDelegate, ViewHolderDelegate<CommonBean> headerDelegate, ViewHolderDelegate<CommonBean> footerDelegate) {
        super(factory, viewHolderDelegate, loadMoreViewHolderDelegate, headerDelegate, footerDelegate);
    }

    /**
     * A null loadMoreViewHolderDelegate may be passed, since bindLoadMoreHolder skips a null
     * delegate.
     */
    public JMultiTypeLAdapter(JMultiTypeItemFactory<CommonBean, CommonBean, T> factory, ViewHolderDelegate<T> itemDelegate, LoadMoreViewHolderDelegate loadMoreViewHolderDelegate) {
        super(factory, itemDelegate, loadMoreViewHolderDelegate, null, null);
    }
}
