/*
 * Holds one invitation row's views, looked up once in the constructor, and fills them from a
 * record on each bind.
 */
package com.cysalix.mita.business.invitation.ui;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cysalix.mita.R;
import com.cysalix.mita.business.invitation.vm.InviteRecordBean;
import com.cysalix.mita.commonui.adapter.JMultiTypeHFLAdapter;
import com.cysalix.mita.commonui.adapter.JViewHolder;

public class InvitationRecordViewHolder extends JViewHolder<InviteRecordBean.InviteInfoDtoListBean> {

    public SimpleDraweeView img;
    public TextView title;
    public TextView phone_number;
    public TextView authentication;
    public InvitationRecordViewHolder(View itemView) {
        super(itemView);
        img = itemView.findViewById(R.id.img);
        title = itemView.findViewById(R.id.tv_title);
        phone_number = itemView.findViewById(R.id.tv_phone_number);
        authentication = itemView.findViewById(R.id.authentication);
    }

    @Override
    public void bindViewHolder(InviteRecordBean.InviteInfoDtoListBean data, JMultiTypeHFLAdapter.ViewHolderDelegate<InviteRecordBean.InviteInfoDtoListBean> delegate) {
        // The base bind runs first with the delegate, then the nickname, labelled mobile number,
        // verification state and avatar are written.
        super.bindViewHolder(data, delegate);
        title.setText(data.nickName);
        phone_number.setText(String.format("手机号：%s", data.mobile));
        // Only identityStatus 1 counts as verified; any other value, such as 0 or 2, shows 未认证.
        authentication.setText(data.identityStatus ==1?"已认证":"未认证");
        // The avatar string is handed to Fresco as an image URI to load.
        img.setImageURI(data.avatar);
    }
}
