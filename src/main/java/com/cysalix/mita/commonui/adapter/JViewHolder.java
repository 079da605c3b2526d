package com.cysalix.mita.commonui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base holder of every row. Subclasses bind their views after calling super, which hands the row
 * to the delegate (where clicks are wired).
 */
public class JViewHolder<T> extends RecyclerView.ViewHolder {

    public JViewHolder(View itemView) {
        super(itemView);
    }

    public void bindViewHolder(T data, JMultiTypeHFLAdapter.ViewHolderDelegate<T> delegate) {
        if (delegate != null) {
            delegate.invoker(this, data, getAdapterPosition());
        }
    }
}
