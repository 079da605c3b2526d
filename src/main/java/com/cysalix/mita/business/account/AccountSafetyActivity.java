/*
 * Account-safety screen that shows the user's mobile number and identity status from
 * `AccountManager.userInfoLiveData`. It routes to mobile change, logoff and identity
 * authorization. Mobile change and logoff both require `getIdentityStatus()` to be true, while the
 * identity panel opens the authorize route only when it is false. The screen closes itself if the
 * observed user becomes null.
 */
package com.cysalix.mita.business.account;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysalix.mita.R;
import com.cysalix.mita.business.dialog.NoticDialog;
import com.cysalix.mita.business.login.AccountManager;
import com.cysalix.mita.commonui.activity.BaseDarkImmersiveActivity;
import com.cysalix.mita.util.ToastUtil;

@Route(path = "/mine/account")
public class AccountSafetyActivity extends BaseDarkImmersiveActivity {

    private TextView accountMobile;
    private TextView accountIdentityStatus;
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safety);
        accountMobile = findViewById(R.id.account_mobile);
        accountIdentityStatus = findViewById(R.id.account_identity_status);
        // Reruns on every user update. A null user closes the screen; otherwise status 1 shows
        // "verified" and any other value shows "not verified".
        AccountManager.getInstance().userInfoLiveData.observe(this, userInfo -> {
            if (userInfo == null) {
                finish();
            } else {
                accountMobile.setText(userInfo.mobile);
                accountIdentityStatus.setText(userInfo.identityStatus == 1 ? "已认证" : "未认证");
            }
        });
        // Mobile change is allowed only after real-name verification; otherwise a prompt asks the
        // user to verify first.
        findViewById(R.id.account_mobile_panel).setOnClickListener(v -> {
            if(AccountManager.getInstance().getIdentityStatus()) {
                ARouter.getInstance().build("/mine/account/mobile").navigation(this);
            } else {
                ToastUtil.showToastLong("请先实名认证");
            }
        });
        findViewById(R.id.common_back).setOnClickListener(v -> finish());
        findViewById(R.id.rl_logoff).setOnClickListener(v -> {
            // The dialog is shown first and its text and confirm handler are set afterwards.
            NoticDialog noticDialog = new NoticDialog(AccountSafetyActivity.this);
            noticDialog.show();
            noticDialog.setInfos("觅塔账号注销提示", "1");
            noticDialog.setOnConfirmClick(new NoticDialog.onConfirmClick() {
                @Override public void onClick() {
                    // The status is rechecked at confirm time, so only a verified account reaches
                    // the unregister route; others get a toast saying logoff is not possible.
                    if (AccountManager.getInstance().getIdentityStatus()) {
                        ARouter.getInstance().build("/mine/unregister").navigation();
                    } else {
                        ToastUtil.showToastLong("您暂未实名认证无法注销");
                    }

                }
            });


        });
        // The authorize route opens only for unverified users; verified users just see a toast.
        findViewById(R.id.account_identity_panel).setOnClickListener(v -> {
            if (AccountManager.getInstance().getIdentityStatus()) {
                ToastUtil.showToastLong("已实名");
            } else {
                ARouter.getInstance().build("/mine/account/authorized").navigation(this);
            }
        });
    }
}
