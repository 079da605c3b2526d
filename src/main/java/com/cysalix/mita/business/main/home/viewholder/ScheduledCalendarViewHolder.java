/*
 * Shows a date heading in the schedule list. The holder is typed to ScheduledListBase, the same
 * type the product row holder takes.
 */
package com.cysalix.mita.business.main.home.viewholder;

import android.view.View;
import android.widget.TextView;

import com.cysalix.mita.R;
import com.cysalix.mita.commonui.adapter.JMultiTypeHFLAdapter;
import com.cysalix.mita.commonui.adapter.JViewHolder;
import com.cysalix.mita.entity.ScheduledListBase;
import com.cysalix.mita.entity.ScheduledListTitle;

public class ScheduledCalendarViewHolder extends JViewHolder<ScheduledListBase> {

    public TextView calendar;

    public ScheduledCalendarViewHolder(View itemView) {
        super(itemView);
        calendar = itemView.findViewById(R.id.scheduled_calendar);
    }

    @Override
    public void bindViewHolder(ScheduledListBase item, JMultiTypeHFLAdapter.ViewHolderDelegate<ScheduledListBase> delegate) {

        // Only ScheduledListTitle items carry a calendar text; any other item leaves the previous
        // text in place.
        if (item instanceof ScheduledListTitle) {
            calendar.setText(((ScheduledListTitle)item).calendar);
        }
    }
}
