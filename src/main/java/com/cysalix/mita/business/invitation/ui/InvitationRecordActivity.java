/*
 * Lists the people the current user has invited. onCreate asks the view model to load, then
 * observes its record list and total count: a non-empty list is handed to the adapter, an empty
 * one shows the empty view, and the count goes into the title. Tapping a row only shows a toast.
 */
package com.cysalix.mita.business.invitation.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cysalix.mita.R;
import com.cysalix.mita.business.invitation.vm.InvitationRecordViewModel;
import com.cysalix.mita.business.invitation.vm.InviteRecordBean;
import com.cysalix.mita.commonui.EmptyView;
import com.cysalix.mita.commonui.activity.BaseDarkImmersiveActivity;
import com.cysalix.mita.commonui.adapter.JMultiTypeAdapter;
import com.cysalix.mita.util.ToastUtil;

/**
 * 邀请记录页面
 */
@Route(path = "/invitation/invitationrecord")
public class InvitationRecordActivity extends BaseDarkImmersiveActivity {

    private RecyclerView mRecyclerView;
    private InvitationRecordViewModel viewModel;
    private JMultiTypeAdapter<InviteRecordBean.InviteInfoDtoListBean> mAdapter;
    private EmptyView emptyView;
    private TextView title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_record);
        viewModel = new ViewModelProvider(this).get(InvitationRecordViewModel.class);
        mRecyclerView = findViewById(R.id.common_recycler_view);
        title = findViewById(R.id.title);
        findViewById(R.id.common_back).setOnClickListener(view -> finish());
        emptyView = findViewById(R.id.empty_view);
        // Loading starts before the observers are attached; LiveData still hands its latest value
        // to an observer when it becomes active, so an early result is not lost.
        viewModel.getData();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new JMultiTypeAdapter<>(new InvitationRecordAdapterFactory(), (holder, data, position) -> {
            holder.itemView.setOnClickListener(view -> {
                ToastUtil.showToastLong(InvitationRecordActivity.this, "点击测试");
            });
        });
        mRecyclerView.setAdapter(mAdapter);
        viewModel.inviteRecord.observe(this, dataBeans -> {
            // A list of size zero never reaches the adapter, so the empty view alone is shown.
            if (dataBeans.size() != 0){
                mAdapter.addRefreshData(dataBeans);
            }else {
                empty();
            }
        });
        viewModel.countLiveData.observe(this, integer -> {
            // For a count of 3 the title reads 邀请记录（3）.
            title.setText(String.format("邀请记录（%s）", integer));
        });
    }
    /**
     * Makes the empty view visible and fills it with the empty image and a no-records message.
     */
    private void empty(){
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showEmptyBtn(R.drawable.img_collection_empty, "您还没有邀请记录");
    }
}
