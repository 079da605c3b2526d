/*
 * Settings screen with a subscription switch, a logout button, and three rows that open the system
 * details page for the app, next to labels telling whether three permissions are granted. Switch
 * and logout actions go to HomeScheduledViewModel. Its LiveData results update AccountManager, and
 * a successful logout also closes the screen. Permission labels are refreshed in onResume, so they
 * show changes the user made on the system page after coming back.
 */
package com.cysalix.mita.business.setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cysalix.mita.R;
import com.cysalix.mita.business.dialog.SelectDialog;
import com.cysalix.mita.business.login.AccountManager;
import com.cysalix.mita.business.main.home.vm.HomeScheduledViewModel;
import com.cysalix.mita.commonui.activity.BaseDarkImmersiveActivity;
import com.cysalix.mita.util.ToastUtil;

@Route(path = "/mine/setting")
public class SettingActivity extends BaseDarkImmersiveActivity {

    Switch swh_status;
    HomeScheduledViewModel mViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mViewModel = new ViewModelProvider(this).get(HomeScheduledViewModel.class);
        swh_status = findViewById(R.id.swh_status);
        // Logout needs confirmation. Only the dialog's confirm button calls logout, and the dialog
        // closes right away without waiting for the result.
        findViewById(R.id.btn_logout).setOnClickListener(view -> {
            final SelectDialog dialog = new SelectDialog(this);
            dialog.show();
            dialog.setInfo("提示", "确定要退出登录么？", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mViewModel.logout();
                    dialog.dismiss();
                }
            });
        });

        // User state is loaded only when logged in. Otherwise the switch and the logout button
        // keep the state the layout gives them.
        if (AccountManager.getInstance().hasLogin()) {
            // The switch is set before its listener is attached below, so loading the stored
            // status does not fire a subscribe or unsubscribe request.
            swh_status.setChecked(AccountManager.getInstance().getUser().subscribeStatus);
            findViewById(R.id.btn_logout).setVisibility(View.VISIBLE);
        }

        swh_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                // Each change of the switch sends one request: unchecked calls unsubscribe and
                // checked calls subscribe.
                if (check == false) {
                    mViewModel.unsubscribe();
                } else {
                    mViewModel.subscribe();
                }
            }
        });

        mViewModel.subscribeResult.observe(this, subscribed -> {
            // The reported status is handed to AccountManager so the stored user reflects it.
            AccountManager.getInstance().subscribeStatusChange(subscribed);
        });

        mViewModel.logoutResult.observe(this, success -> {
            if (success) {
                // Local login state is cleared only after a successful result; a failure keeps the
                // screen open and shows a toast.
                AccountManager.getInstance().userLogout();
                finish();
            } else {
                ToastUtil.showToastLong("退出登陆失败");
            }
        });

        findViewById(R.id.common_back).setOnClickListener(view -> {
            finish();
        });

        findViewById(R.id.rl_read_file).setOnClickListener(__ -> {
            // All three rows open the same system app-details page for the package, where
            // permissions are granted or revoked.
            Uri uri = Uri.parse("package:" + "com.cysalix.mita");
            startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri));
        });

        findViewById(R.id.rl_state_file).setOnClickListener(__ -> {
            Uri uri = Uri.parse("package:" + "com.cysalix.mita");
            startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri));
        });

        findViewById(R.id.rl_write_file).setOnClickListener(__ -> {
            Uri uri = Uri.parse("package:" + "com.cysalix.mita");
            startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri));
        });

        AccountManager.getInstance().userInfoLiveData.observe(this, userInfo -> {
        });
    }

    public boolean hasPermission(Context context, String permission) {
        // Called from the app itself, this checks the app's own grant of the permission.
        return context.checkCallingOrSelfPermission(permission) ==       //检查调用者或自身的权限
                PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // tv_file reflects READ_EXTERNAL_STORAGE, tv_read_file reflects WRITE_EXTERNAL_STORAGE,
        // and tv_state reflects READ_PHONE_STATE.
        if (hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ((TextView) findViewById(R.id.tv_file)).setText("已开启");
        } else {
            ((TextView) findViewById(R.id.tv_file)).setText("未开启");
        }

        if (hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ((TextView) findViewById(R.id.tv_read_file)).setText("已开启");
        } else {
            ((TextView) findViewById(R.id.tv_read_file)).setText("未开启");
        }

        if (hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            ((TextView) findViewById(R.id.tv_state)).setText("已开启");
        } else {
            ((TextView) findViewById(R.id.tv_state)).setText("未开启");
        }
    }
}
