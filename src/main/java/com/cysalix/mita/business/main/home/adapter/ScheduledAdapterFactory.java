/*
 * Describes the rows of the scheduled list for an adapter that also has header rows. Header beans
 * get the item_scheduled_header layout and a ScheduledHeaderViewHolder. A ScheduledListTitle
 * becomes type 1, a calendar row; any other ScheduledListBase becomes type 2, a product row.
 * typeOf, layoutOf and holderOf must agree on these numbers.
 */
package com.cysalix.mita.business.main.home.adapter;

import android.view.View;

import com.cysalix.mita.R;
import com.cysalix.mita.business.main.home.viewholder.ScheduledCalendarViewHolder;
import com.cysalix.mita.business.main.home.viewholder.ScheduledHeaderViewHolder;
import com.cysalix.mita.business.main.home.viewholder.ScheduledProductViewHolder;
import com.cysalix.mita.commonui.adapter.JItemHeaderFactory;
import com.cysalix.mita.commonui.adapter.JViewHolder;
import com.cysalix.mita.entity.ScheduledHeaderBean;
import com.cysalix.mita.entity.ScheduledListBase;
import com.cysalix.mita.entity.ScheduledListTitle;

/**
 * @Description: 会场预告列表
 */
public class ScheduledAdapterFactory extends JItemHeaderFactory<ScheduledHeaderBean, ScheduledListBase> {

    @Override
    public JViewHolder headHolderOf(View view, int viewType) {
        return new ScheduledHeaderViewHolder(view);
    }

    @Override
    public int headLayoutOf(int viewType) {
        return R.layout.item_scheduled_header;
    }

    @Override
    public int typeOf(ScheduledListBase scheduledListBase) {
        // Only titles get 1, so a new subclass of ScheduledListBase would be drawn as a product
        // row unless a type is added here and below.
        if (scheduledListBase instanceof ScheduledListTitle) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public JViewHolder<ScheduledListBase> holderOf(View view, int viewType) {
        // Mirrors typeOf: 1 means a title row, and every other value, not just 2, falls to the
        // product holder.
        if (viewType == 1) {
            return new ScheduledCalendarViewHolder(view);
        } else {
            return new ScheduledProductViewHolder(view);
        }
    }

    @Override
    public int layoutOf(int type) {
        if (type == 1) {
            return R.layout.item_scheduled_calendar;
        } else {
            return R.layout.item_scheduled_product;
        }
    }
}
