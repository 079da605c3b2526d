package com.cysalix.mita.commonui.adapter;

/**
 * Item factory for lists without header or footer rows; subclasses give typeOf, layoutOf and
 * holderOf.
 */
public abstract class JCommonItemFactory<T> extends JItemHeaderFactory<CommonBean, T> {
}
