/*
 * Shows the splash screen and decides when the app may leave it. On first launch, or while no
 * agreement has been saved, it shows a privacy dialog that cannot be dismissed. Confirming saves
 * the agreement and checks the phone-state permission. A grant runs the UmengUtils and account
 * setup, and a denial runs only the account setup. Otherwise both setups run at once. Any emission
 * of the account's user info opens the home route and finishes the splash.
 */
package com.cysalix.mita.business.splash;

import android.Manifest;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysalix.mita.R;
import com.cysalix.mita.business.dialog.PrivateInfoDialog;
import com.cysalix.mita.business.login.AccountManager;
import com.cysalix.mita.commonui.activity.BaseLightImmersiveActivity;
import com.cysalix.mita.util.MMkvUtils;
import com.cysalix.mita.util.UmengUtils;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class SplashActivity extends BaseLightImmersiveActivity implements EasyPermissions.PermissionCallbacks {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title and fullscreen window settings come before super.onCreate and setContentView,
        // because window features must be requested before content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        showInfo();
        // This observer is the only way off the splash screen. It is tied to this activity's
        // lifecycle, and finish() removes the splash from the back stack.
        AccountManager.getInstance().userInfoLiveData.observe(this, userInfo -> {
            ARouter.getInstance().build("/main/home").navigation(SplashActivity.this);
            SplashActivity.this.finish();
        });
    }


    public void showInfo() {
        // The first-launch flag is cleared at once, so later launches show the dialog only while
        // agreement is still unsaved.
        if (MMkvUtils.getInstants().isFirst() || !MMkvUtils.getInstants().getAgreeState()) {
            MMkvUtils.getInstants().saveFirst(false);
            PrivateInfoDialog mPrivateInfoDialog = new PrivateInfoDialog(this);
            mPrivateInfoDialog.setCancelable(false);
            mPrivateInfoDialog.show();
            mPrivateInfoDialog.setOnConfirmClick(new PrivateInfoDialog.onConfirmClick() {
                @Override
                public void onClick() {
                    MMkvUtils.getInstants().saveAgreeState(true);
                    permission();
                }
            });
        } else {
            UmengUtils.getInstance().init(this);
            AccountManager.getInstance().initAccount();
        }

    }

    private void permission() {
        String[] perms = {Manifest.permission.READ_PHONE_STATE};
        // If the permission is already held, the system prompt is skipped; request code 1 matches
        // the check in onPermissionsGranted.
        if (EasyPermissions.hasPermissions(this, perms)) {
            UmengUtils.getInstance().init(this);
            AccountManager.getInstance().initAccount();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.state_permission), 1, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == 1) {
            UmengUtils.getInstance().init(this);
            AccountManager.getInstance().initAccount();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A denial still sets up the account but skips the UmengUtils setup.
        AccountManager.getInstance().initAccount();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // EasyPermissions calls the granted and denied callbacks only when results are forwarded
        // here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
