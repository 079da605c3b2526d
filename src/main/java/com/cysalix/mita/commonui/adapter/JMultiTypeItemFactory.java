package com.cysalix.mita.commonui.adapter;

/**
 * 支持多类型的封装类。
 */
public interface JMultiTypeItemFactory<H, F, T> extends JHeaderItemFactory<H>, JFooterItemFactory<F>, JItemFactory<T>, JLoadMoreItemFactory {
}
