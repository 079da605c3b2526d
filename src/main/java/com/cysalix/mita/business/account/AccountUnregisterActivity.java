/*
 * Account logoff screen where the user enters an ID card number, a real name and an SMS code sent
 * to the account's mobile, then confirms in a dialog before `AccountLogoffViewModel.logoff` runs.
 * `sendCodeResult` starts a 60-second resend countdown on success. `logoffResult` drives the
 * outcome. The running timer is kept in `mCountDownTimer` so that `onDestroy` can cancel it.
 */
package com.cysalix.mita.business.account;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysalix.mita.R;
import com.cysalix.mita.business.account.vm.AccountLogoffViewModel;
import com.cysalix.mita.business.dialog.SelectDialog;
import com.cysalix.mita.business.login.AccountManager;
import com.cysalix.mita.commonui.activity.BaseLightImmersiveActivity;
import com.cysalix.mita.util.LogUtil;
import com.cysalix.mita.util.ToastUtil;

@Route(path = "/mine/unregister")
public class AccountUnregisterActivity extends BaseLightImmersiveActivity {

    /**
     * 60 × 1000 = 60000 ms in total, with a tick every 1000 ms, so the label counts down from
     * about 59 seconds.
     */
    private static final long COUNT_DOWN_DURATION = 60 * 1000;
    private static final long COUNT_DOWN_INTERVAL = 1000;
    private CountDownTimer mCountDownTimer;
    private ImageView mCheckBox;
    private TextView mSendVerifyCode;
    private TextView mobile;
    EditText identity_edit_cardNo;
    EditText identity_edit_realName;
    EditText edit_verify_code;
    AccountLogoffViewModel accountLogoffViewModel;
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_unregister);
        mCheckBox = findViewById(R.id.login_check_box);
        mSendVerifyCode = findViewById(R.id.get_verify_code);
        mobile = findViewById(R.id.identity_edit_mobile);
        edit_verify_code= findViewById(R.id.edit_verify_code);
        identity_edit_cardNo= findViewById(R.id.identity_edit_cardNo);
        identity_edit_realName= findViewById(R.id.identity_edit_realName);
        accountLogoffViewModel= new ViewModelProvider(this).get(AccountLogoffViewModel.class);
        findViewById(R.id.common_back).setOnClickListener(v -> finish());
        findViewById(R.id.auth_protocol).setOnClickListener(v -> ARouter.getInstance().build("/other/h5")
                .withString("url", "https://app.example/app_agreement_user_service.htm")
                .navigation(this));
        // Reads the mobile number straight from the current user, so the screen relies on a
        // logged-in user being present when it opens.
        mobile.setText(AccountManager.getInstance().getUser().mobile);
        // The agreement starts cleared, so it must be ticked again each time the screen opens.
        mCheckBox.setSelected(false);
        mCheckBox.setOnClickListener(v -> mCheckBox.setSelected(!mCheckBox.isSelected()));

        // Checks run in order: agreement, code, card number, then name. All three empty-field
        // cases share the same "please check your personal information" message, and the logoff
        // request only goes out from the dialog's confirm button.
        findViewById(R.id.btn_authorize).setOnClickListener(v -> {
            if (!mCheckBox.isSelected()) {
                ToastUtil.showToastLong(AccountUnregisterActivity.this, R.string.login_toast_check_box);
                return;
            }
            if (TextUtils.isEmpty(edit_verify_code.getText().toString())) {
                ToastUtil.showToastLong(AccountUnregisterActivity.this, "请仔细核对个人信息");
                return;
            }
            if (TextUtils.isEmpty(identity_edit_cardNo.getText().toString())) {
                ToastUtil.showToastLong(AccountUnregisterActivity.this, "请仔细核对个人信息");
                return;
            }
            if (TextUtils.isEmpty(identity_edit_realName.getText().toString())) {
                ToastUtil.showToastLong(AccountUnregisterActivity.this, "请仔细核对个人信息");
                return;
            }

            SelectDialog selectDialog = new SelectDialog(this);
            selectDialog.show();
            selectDialog.setInfo("提示", "确认要注销账号么？", new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // The field values are read when the user confirms, not when validation ran,
                    // so any edits made while the dialog is open are what gets sent.
                    accountLogoffViewModel.logoff(identity_edit_cardNo.getText().toString(), identity_edit_realName.getText().toString(), edit_verify_code.getText().toString());
                }
            });
        });
        // On a successful logoff the local session is
        // cleared before routing home, and on failure the server message is shown.
        accountLogoffViewModel.logoffResult.observe(this, booleanStringPair -> {
            if (booleanStringPair.first) {
                AccountManager.getInstance().userLogout();
                ARouter.getInstance().build("/main/home").navigation();
            } else {
                ToastUtil.showToastLong(booleanStringPair.second);
            }
        });
        mSendVerifyCode.setOnClickListener(v -> {
            validPhoneNumberAndSendVerifyCode();
        });
        accountLogoffViewModel.sendCodeResult.observe(this, booleanStringPair -> {
            if (booleanStringPair.first) {
                startCountDown();
            } else {
                ToastUtil.showToastLong(AccountUnregisterActivity.this, booleanStringPair.second);
            }
        });

    }
    /**
     * Sending a code requires the agreement to be ticked and a non-empty number in the prefilled
     * mobile view.
     */
    private void validPhoneNumberAndSendVerifyCode() {
        if (!mCheckBox.isSelected()) {
            ToastUtil.showToastLong(this, R.string.login_toast_check_box);
            return;
        }
        String phoneNumberText = mobile.getText().toString();
        if (TextUtils.isEmpty(phoneNumberText)) {
            ToastUtil.showToastLong(this, R.string.login_toast_input_phone_number);
            return;
        }

        accountLogoffViewModel.sendVerifyCode(phoneNumberText);
    }

    private void startCountDown() {
        LogUtil.d("开始倒计时");
        // Disabling clicks stops repeat code requests until `onFinish` re-enables the button.
        mSendVerifyCode.setClickable(false);
        mCountDownTimer = new CountDownTimer(COUNT_DOWN_DURATION, COUNT_DOWN_INTERVAL) {
            @Override
            public void onTick(final long millisUntilFinished) {
                LogUtil.d("" + millisUntilFinished);
                // Integer division turns milliseconds into whole seconds, for example 59400 / 1000
                // = 59.
                mSendVerifyCode.setText(String.format(getString(R.string.count_down_timer), millisUntilFinished / 1000));
            }

            @Override public void onFinish() {
                if (mCountDownTimer != null) {
                    mCountDownTimer = null;
                }
                mSendVerifyCode.setClickable(true);
                mSendVerifyCode.setText(R.string.login_verify_code);
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Cancelling here stops ticks from updating the views of a destroyed activity.
     */
    @Override protected void onDestroy() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }
}
