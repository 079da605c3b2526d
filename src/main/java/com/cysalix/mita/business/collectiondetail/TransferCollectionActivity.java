/*
 * Confirms the transfer of a collection item, passed as the "collection" parcelable extra, to the
 * phone number in the "mobile" extra. The item's cover, name, number, issuer and owner are shown
 * straight from the extra, without a network call. Tapping confirm sends the transfer through
 * TransferCollectionViewModel. A true resultLiveData closes the screen, and msgLiveData shows
 * failure text.
 */
package com.cysalix.mita.business.collectiondetail;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cysalix.mita.R;
import com.cysalix.mita.business.collectiondetail.vm.TransferCollectionViewModel;
import com.cysalix.mita.business.dialog.TransferCollectionDialog;
import com.cysalix.mita.commonui.activity.BaseLightImmersiveActivity;
import com.cysalix.mita.entity.CollectionInfo;
import com.cysalix.mita.util.ToastUtil;

@Route(path = "/collection/transfer")
public class TransferCollectionActivity extends BaseLightImmersiveActivity {

    private TransferCollectionViewModel mViewModel;
    private TransferCollectionDialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_collection);
        Intent intent = getIntent();
        CollectionInfo collectionInfo = intent.getParcelableExtra("collection");
        String mobile = intent.getStringExtra("mobile");
        // Without the extra nothing is wired, not even the back button, and mViewModel stays null.
        if (collectionInfo != null) {
            findViewById(R.id.common_back).setOnClickListener(v -> finish());
            // The lambda reads mViewModel only when clicked, so the assignment further down in
            // onCreate is done by then.
            findViewById(R.id.conform_transfer).setOnClickListener(v -> {
                mViewModel.transferCollection(collectionInfo.id, mobile);
            });
            SimpleDraweeView imageView = findViewById(R.id.collection_img);
            TextView nameView = findViewById(R.id.collection_name);

            TextView numberView = findViewById(R.id.collection_number);
            TextView companyView = findViewById(R.id.collection_publish_company);
            TextView collectorView = findViewById(R.id.product_collector);

            imageView.setImageURI(collectionInfo.productCoverUrl);
            nameView.setText(collectionInfo.productName);
            numberView.setText(collectionInfo.number);
            companyView.setText(collectionInfo.makeProvideName);
            collectorView.setText(getString(R.string.collection_owner, collectionInfo.userNickName));
            mViewModel = new ViewModelProvider(this).get(TransferCollectionViewModel.class);
            // False is posted both for a failed reply and for an exception, and it leaves the
            // screen open.
            mViewModel.resultLiveData.observe(this, r -> {
                if (r) {
                    finish();
                }
            });
            mViewModel.msgLiveData.observe(this, msg -> {
                ToastUtil.showToastLong(this, msg);
            });
        }
    }
}
