/*
 * Multi-type adapter whose headers and footers are typed as CommonBean. Its public constructor
 * passes only a factory and item delegate, with the load-more, header and footer delegates left
 * null.
 */
package com.cysalix.mita.commonui.adapter;

/**
 * 支持多类型的简单封装类。
 */
public class JMultiTypeAdapter<T> extends JMultiTypeHFLAdapter<CommonBean, CommonBean, T> {

    /**
     * The protected constructor forwards all five delegates unchanged.
     */
    protected JMultiTypeAdapter(JCommonItemFactory<T> factory, ViewHolderDelegate<T> viewHolderDelegate, LoadMoreViewHolderDelegate loadMoreViewHolderDelegate, ViewHolderDelegate<CommonBean> headerDelegate, ViewHolderDelegate<CommonBean> footerDelegate) {
        super(factory, viewHolderDelegate, loadMoreViewHolderDelegate, headerDelegate, footerDelegate);
    }

    public JMultiTypeAdapter(JMultiTypeItemFactory<CommonBean, CommonBean, T> factory, ViewHolderDelegate<T> itemDelegate) {
        super(factory, itemDelegate, null, null, null);
    }
}
