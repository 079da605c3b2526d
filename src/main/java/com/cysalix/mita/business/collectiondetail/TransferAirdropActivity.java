/*
 * Shows one collection item and lets the user accept or return an incoming airdrop or gift, using
 * the gift calls only when type is 3. onCreate loads the item through CollectionDetailViewModel
 * and fills the header views when collectionLiveData delivers it. The accept and return buttons
 * call TransferCollectionViewModel. A true airLiveData closes the screen, and msgLiveData shows
 * failure text as a long toast. The "id" extra is passed unchanged to the detail request and to
 * every accept or return request.
 */
package com.cysalix.mita.business.collectiondetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cysalix.mita.R;
import com.cysalix.mita.business.collectiondetail.vm.CollectionDetailViewModel;
import com.cysalix.mita.business.collectiondetail.vm.TransferCollectionViewModel;
import com.cysalix.mita.business.dialog.SelectDialog;
import com.cysalix.mita.commonui.activity.BaseLightImmersiveActivity;
import com.cysalix.mita.util.ToastUtil;

@Route(path = "/collection/transfera/airdrop")
public class TransferAirdropActivity extends BaseLightImmersiveActivity {

    // Filled from the intent by TransferAirdropActivity$$ARouter$$Autowired
    public int type = 0;

    public int state;

    public int dialogStatus;

    TransferCollectionViewModel mViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_airdrop);
        SimpleDraweeView imageView = findViewById(R.id.collection_img);
        TextView nameView = findViewById(R.id.collection_name);

        TextView numberView = findViewById(R.id.collection_number);
        TextView companyView = findViewById(R.id.collection_publish_company);
        TextView collectorView = findViewById(R.id.product_collector);
        Intent intent = getIntent();
        mViewModel = new ViewModelProvider(this).get(TransferCollectionViewModel.class);
        CollectionDetailViewModel detailViewModel = new ViewModelProvider(this).get(CollectionDetailViewModel.class);
        String id = intent.getStringExtra("id");
        findViewById(R.id.common_back).setOnClickListener(v -> finish());
        // type must already hold the intent value when onCreate reaches this check. With the
        // default 0, or any value other than 3, the texts from the layout stay and the airdrop
        // calls below are used.
        if (type == 3) {
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.give));
            ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.give_metion));
            ((TextView) findViewById(R.id.tv_msg)).setText(getString(R.string.give_condition));
            ((TextView) findViewById(R.id.conform_air_transfer_tip)).setText("超过24小时未接收，将自动退还");
        }
        detailViewModel.getDetail(id);
        detailViewModel.collectionLiveData.observe(this, collectionInfo -> {
            // A null item is skipped, leaving the views as laid out.
            if (collectionInfo != null) {
                imageView.setImageURI(collectionInfo.productCoverUrl);
                nameView.setText(collectionInfo.productName);
                numberView.setText(collectionInfo.number);
                companyView.setText(collectionInfo.makeProvideName);
                collectorView.setText(getString(R.string.collection_owner, collectionInfo.userNickName));
            }
        });

        mViewModel.airLiveData.observe(this, r -> {
            // A false value is posted on both a failed reply and an exception, and it keeps the
            // screen open; the reason arrives separately through msgLiveData.
            if (r) {
                finish();
            }
        });
        mViewModel.msgLiveData.observe(this, msg -> {
            ToastUtil.showToastLong(this, msg);
        });
        findViewById(R.id.cancel).setOnClickListener(v -> {
            SelectDialog dialog = new SelectDialog(this);
            dialog.show();
            // setInfo is called after show(). Its listener sends the return request for a gift
            // when type is 3, otherwise for an airdrop, and dismisses the dialog without waiting
            // for the reply, which comes back through airLiveData.
            dialog.setInfo("提示", "确定要退回藏品么？", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (type == 3) {
                        mViewModel.cancelGive(id);
                    } else {
                        mViewModel.cancelAirdrop(id);
                    }
                    dialog.dismiss();
                }
            });
        });
        // Accepting has no confirmation step. For example, with type 3 this calls acceptGive(id);
        // on success that posts true to airLiveData, and the observer above finishes the activity.
        findViewById(R.id.conform_transfer).setOnClickListener(v -> {
            if (type == 3) {
                mViewModel.acceptGive(id);
            } else {
                mViewModel.acceptAirdrop(id);
            }
        });
    }
}
