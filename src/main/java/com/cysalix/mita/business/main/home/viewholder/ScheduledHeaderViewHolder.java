/*
 * Sets the schedule header's subscribe label and colour from hasScheduled. The share view is
 * looked up and exposed for other code but is not changed on bind.
 */
package com.cysalix.mita.business.main.home.viewholder;

import android.view.View;
import android.widget.TextView;

import com.cysalix.mita.R;
import com.cysalix.mita.commonui.adapter.JMultiTypeHFLAdapter;
import com.cysalix.mita.commonui.adapter.JViewHolder;
import com.cysalix.mita.entity.ScheduledHeaderBean;

public class ScheduledHeaderViewHolder extends JViewHolder<ScheduledHeaderBean> {

    public TextView subscribe;
    public TextView share;

    public ScheduledHeaderViewHolder(View itemView) {
        super(itemView);

        subscribe = itemView.findViewById(R.id.scheduled_subscribe);
        share = itemView.findViewById(R.id.scheduled_share);
    }

    @Override
    public void bindViewHolder(ScheduledHeaderBean item, JMultiTypeHFLAdapter.ViewHolderDelegate<ScheduledHeaderBean> delegate) {
        super.bindViewHolder(item, delegate);
        // When already scheduled, the subscribed label is shown in color_999; otherwise the
        // subscribe label is shown in white.
        if (item.hasScheduled) {
            subscribe.setText(R.string.subscribed);
            subscribe.setTextColor(itemView.getContext().getColor(R.color.color_999));
        } else {
            subscribe.setText(R.string.subscribe);
            subscribe.setTextColor(itemView.getContext().getColor(R.color.white));
        }

    }
}
