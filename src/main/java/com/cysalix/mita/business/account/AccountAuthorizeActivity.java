/*
 * Real-name identity screen that collects a real name and ID card number and requires the
 * agreement box to be ticked before it calls `AccountViewModel.identityAuthorize`. The mobile
 * field only displays the current user's number. The result arrives through `authorizeResult`: on
 * success the local identity status is set to 1, user info is reloaded and the screen closes. On
 * failure the returned message is shown.
 */
package com.cysalix.mita.business.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysalix.mita.R;
import com.cysalix.mita.business.account.vm.AccountViewModel;
import com.cysalix.mita.business.login.AccountManager;
import com.cysalix.mita.commonui.activity.BaseDarkImmersiveActivity;
import com.cysalix.mita.util.ToastUtil;

@Route(path = "/mine/account/authorized")
public class AccountAuthorizeActivity extends BaseDarkImmersiveActivity {

    private EditText mRealName;
    private EditText mCardNo;
    private EditText tvMobile;
    private ImageView mCheckBox;
    private AccountViewModel mViewModel;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_authorize);
        mRealName = findViewById(R.id.identity_edit_realName);
        mCardNo = findViewById(R.id.identity_edit_cardNo);
        mCheckBox = findViewById(R.id.login_check_box);
        tvMobile = findViewById(R.id.identity_edit_mobile);
        mViewModel = new ViewModelProvider(this).get(AccountViewModel.class);

        findViewById(R.id.common_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_authorize).setOnClickListener(v -> authorize());
        findViewById(R.id.auth_protocol).setOnClickListener(v -> ARouter.getInstance().build("/other/h5")
                .withString("url", "https://app.example/app_agreement_user_service.htm")
                .navigation(this));

        // The pair's first value is the success flag and its second is the message shown on
        // failure.
        mViewModel.authorizeResult.observe(this, booleanStringPair -> {
            if (booleanStringPair.first) {
                // The status is set locally before `getUserInfo` runs, so `getIdentityStatus`
                // checks elsewhere can see the verified state at once.
                AccountManager.getInstance().updateUserIdentityStatus(1);
                mViewModel.getUserInfo();
                finish();
            } else {
                ToastUtil.showToastLong(AccountAuthorizeActivity.this, booleanStringPair.second);
            }
        });

        // The number is prefilled and locked only when a user exists; otherwise the field stays
        // empty and editable. It is never sent, since `authorize()` passes only the name and card
        // number.
        if (AccountManager.getInstance().getUser() != null) {
            tvMobile.setText(AccountManager.getInstance().getUser().mobile);
            tvMobile.setEnabled(false);
        }

        // The view's selected state serves as the agreement flag that `authorize()` checks.
        mCheckBox.setOnClickListener(v -> mCheckBox.setSelected(!mCheckBox.isSelected()));
    }

    /**
     * Checks run in this order: agreement, card number, then name, and the first failure toasts
     * and stops. For example, if the box is ticked and both fields are empty, only the card-number
     * prompt appears.
     */
    private void authorize() {
        if (!mCheckBox.isSelected()) {
            ToastUtil.showToastLong(AccountAuthorizeActivity.this, R.string.login_toast_check_box);
            return;
        }
        String realName = mRealName.getText().toString();
        String cardNo = mCardNo.getText().toString();
        if (TextUtils.isEmpty(cardNo)) {
            ToastUtil.showToastLong(AccountAuthorizeActivity.this, R.string.login_toast_input_persion_code);
            return;
        }
        if (TextUtils.isEmpty(realName)) {
            ToastUtil.showToastLong(AccountAuthorizeActivity.this, R.string.login_toast_input_persion_name);
            return;
        }
        mViewModel.identityAuthorize(realName, cardNo);
    }
}
