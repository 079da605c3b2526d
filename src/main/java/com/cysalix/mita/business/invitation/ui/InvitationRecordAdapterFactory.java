/*
 * Supplies the invitation list's single row kind: typeOf returns 1 for every record, and layoutOf
 * and holderOf ignore the type, so every row uses the same layout and InvitationRecordViewHolder.
 */
package com.cysalix.mita.business.invitation.ui;

import android.view.View;

import com.cysalix.mita.R;
import com.cysalix.mita.business.invitation.vm.InviteRecordBean;
import com.cysalix.mita.commonui.adapter.JCommonItemFactory;
import com.cysalix.mita.commonui.adapter.JViewHolder;

public class InvitationRecordAdapterFactory extends JCommonItemFactory<InviteRecordBean.InviteInfoDtoListBean> {

    @Override
    public JViewHolder holderOf(View itemView, int type) {
        return new InvitationRecordViewHolder(itemView);
    }

    @Override
    public int layoutOf(int type) {
        return R.layout.item_invitation_record;
    }

    @Override
    public int typeOf(InviteRecordBean.InviteInfoDtoListBean data) {

        return 1;
    }
}
