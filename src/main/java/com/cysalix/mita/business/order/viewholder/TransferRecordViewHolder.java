/*
 * Binds one transfer record row. The constructor looks up ten views once, and bindViewHolder
 * copies the record's text fields and cover into them, then picks a status label. The label
 * depends on two codes read together, type for the direction and status for the stage, which gives
 * eight possible strings.
 */
package com.cysalix.mita.business.order.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cysalix.mita.R;
import com.cysalix.mita.commonui.adapter.JMultiTypeHFLAdapter;
import com.cysalix.mita.commonui.adapter.JViewHolder;
import com.cysalix.mita.entity.TransferRecordInfo;

public class TransferRecordViewHolder extends JViewHolder<TransferRecordInfo> {

    public SimpleDraweeView simpleDraweeView;
    public TextView status;
    public TextView publisher;
    public TextView name;
    public TextView number;
    public TextView receiver;
    public TextView sender;
    public TextView createTime;
    public TextView payTime;
    public TextView recordNumber;

    public TransferRecordViewHolder(@NonNull View itemView) {
        super(itemView);
        simpleDraweeView = itemView.findViewById(R.id.transfer_cover);
        publisher = itemView.findViewById(R.id.transfer_publisher);
        status = itemView.findViewById(R.id.transfer_status);
        name = itemView.findViewById(R.id.transfer_name);
        number = itemView.findViewById(R.id.transfer_number);
        receiver = itemView.findViewById(R.id.transfer_receiver);
        sender = itemView.findViewById(R.id.transfer_sender);
        createTime = itemView.findViewById(R.id.transfer_create_time);
        payTime = itemView.findViewById(R.id.transfer_pay_time);
        recordNumber = itemView.findViewById(R.id.transfer_record_number);
    }

    @Override
    public void bindViewHolder(TransferRecordInfo data, JMultiTypeHFLAdapter.ViewHolderDelegate<TransferRecordInfo> delegate) {
        super.bindViewHolder(data, delegate);

        // Every text is set on each bind, because holders are reused and would otherwise keep the
        // previous record's values.
        name.setText(data.productName);
        receiver.setText(data.toUserName);
        sender.setText(data.fromUserName);
        createTime.setText(data.createTimeStr);
        payTime.setText(data.payTimeStr);
        recordNumber.setText(data.orderCode);
        number.setText(data.number);
        publisher.setText(data.publishProvideName);
        simpleDraweeView.setImageURI(data.productCoverUrl);

        // type 1 is an outgoing transfer, anything else incoming
        if (data.type == 1) {
            // Status 1, 2 and 3 each have their own label, and any other value, including 0 or a
            // negative one, falls to the last branch. For example, type 1 with status 2 shows
            // "转赠成功【转出】", and type 1 with status 7 shows "超时退回【转出】".
            if (data.status == 1) {
                status.setText("转赠中【转出】");
            } else if (data.status == 2) {
                status.setText("转赠成功【转出】");
            } else if (data.status == 3) {
                status.setText("已退回【转出】");
            } else {
                status.setText("超时退回【转出】");
            }
        } else {
            // The same four-way split applies to every type other than 1, with the 【转入】 suffix;
            // type 0 with status 3 gives "已退回【转入】".
            if (data.status == 1) {
                status.setText("待接收【转入】");
            } else if (data.status == 2) {
                status.setText("接收成功【转入】");
            } else if (data.status == 3) {
                status.setText("已退回【转入】");
            } else {
                status.setText("超时退回【转入】");
            }
        }
    }
}
