/*
 * Holder for the load-more row. It shows or hides its container, spinner, status icon and text
 * according to the LoadMoreBean's state. It then passes itself and the bean to an optional
 * delegate for extra binding.
 */
package com.cysalix.mita.commonui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysalix.mita.R;

/**
 * 加载更多的ViewHolder封装类。
 */
public class JLoadMoreViewHolder extends JViewHolder<LoadMoreBean> {
    public JLoadMoreViewHolder(View root) {
        super(root);
    }

    public void bindLoadMoreHolder(LoadMoreBean bean, JMultiTypeHFLAdapter.LoadMoreViewHolderDelegate delegate) {
        // A null bean or state returns early, so the row keeps its previous look and the delegate
        // is not called.
        if (bean == null || bean.getState() == null) {
            return;
        }
        // LOADING hides the icon with INVISIBLE, so it still holds its space beside the spinner
        // and text.
        switch (bean.getState()) {
            case LOADING:
                itemView.findViewById(R.id.load_more_container).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.load_more_progress).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.load_more_no_more).setVisibility(View.INVISIBLE);
                ((TextView)itemView.findViewById(R.id.load_more_text)).setText(itemView.getResources().getString(R.string.loading));
                break;
            // LOADED_ERROR swaps the spinner for the icon, which is set to the error drawable on
            // each bind.
            case LOADED_ERROR:
                itemView.findViewById(R.id.load_more_container).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.load_more_progress).setVisibility(View.INVISIBLE);
                itemView.findViewById(R.id.load_more_no_more).setVisibility(View.VISIBLE);
                ((ImageView)itemView.findViewById(R.id.load_more_no_more)).setImageResource(R.drawable.common_load_more_error);
                ((TextView)itemView.findViewById(R.id.load_more_text)).setText(itemView.getResources().getString(R.string.load_error));
                break;
            // NO_MORE uses GONE, so the spinner and icon drop out of the layout and leave only the
            // text.
            case NO_MORE:
                itemView.findViewById(R.id.load_more_container).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.load_more_progress).setVisibility(View.GONE);
                itemView.findViewById(R.id.load_more_no_more).setVisibility(View.GONE);
                ((TextView)itemView.findViewById(R.id.load_more_text)).setText(itemView.getResources().getString(R.string.no_more));
                break;
            // NONE hides only the container and leaves the inner views and text as the last bind
            // left them.
            case NONE:
                itemView.findViewById(R.id.load_more_container).setVisibility(View.GONE);
                break;
        }

        // The delegate runs after the state switch, so anything it sets on the views overrides the
        // defaults above.
        if (delegate != null) {
            delegate.invoker(this, bean);
        }
    }
}
