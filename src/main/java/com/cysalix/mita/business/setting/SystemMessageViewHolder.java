/*
 * Binds one SystemInfo to a notice row. Send time, title and content go into the text views, and
 * an unread marker shows only while readFlag is false.
 */
package com.cysalix.mita.business.setting;

import android.view.View;
import android.widget.TextView;

import com.cysalix.mita.R;
import com.cysalix.mita.commonui.adapter.JMultiTypeHFLAdapter;
import com.cysalix.mita.commonui.adapter.JViewHolder;
import com.cysalix.mita.entity.SystemInfo;

public class SystemMessageViewHolder extends JViewHolder<SystemInfo> {

    public TextView read, time, title, content;

    public SystemMessageViewHolder(View itemView) {
        super(itemView);
        read = itemView.findViewById(R.id.read);
        time = itemView.findViewById(R.id.message_time);
        title = itemView.findViewById(R.id.message_title);
        content = itemView.findViewById(R.id.message_content);
    }

    @Override
    public void bindViewHolder(SystemInfo data, JMultiTypeHFLAdapter.ViewHolderDelegate<SystemInfo> clickCallback) {
        // The base binding runs first with the click callback passed in by the adapter.
        super.bindViewHolder(data, clickCallback);
        // GONE rather than INVISIBLE, so read rows do not keep an empty gap where the marker was.
        read.setVisibility(data.readFlag ? View.GONE : View.VISIBLE);
        time.setText(data.sendTime);
        title.setText(data.title);
        content.setText(data.msgContent);
    }

}
