/*
 * Tells JMultiTypeAdapter how to build system notice rows. Every SystemInfo gets type 1, every
 * type uses item_system_message, and each holder is a SystemMessageViewHolder.
 */
package com.cysalix.mita.business.setting;

import android.view.View;

import com.cysalix.mita.R;
import com.cysalix.mita.commonui.adapter.JCommonItemFactory;
import com.cysalix.mita.commonui.adapter.JViewHolder;
import com.cysalix.mita.entity.SystemInfo;

public class SystemMessageAdapterFactory extends JCommonItemFactory<SystemInfo> {
    @Override
    public int layoutOf(int itemType) {
        return R.layout.item_system_message;
    }

    @Override
    public JViewHolder holderOf(View itemView, int viewType) {
        return new SystemMessageViewHolder(itemView);
    }

    @Override
    public int typeOf(SystemInfo data) {
        // With a single fixed type, the type arguments above never change the layout or holder
        // chosen.
        return 1;
    }
}
