package com.cysalix.mita.util.verify;

import android.app.Activity;
import android.content.Context;

import com.cysalix.mita.business.login.vm.LoginViewModel;
import com.cysalix.mita.util.LogUtil;
import com.umeng.verify.OneKeyLogin;

/**
 * One-key login with this device's number: the carrier's sign-in gives a token, which the login
 * view model exchanges with the server.
 */
public class VerifyManager {

    private Context context;

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void enterLogin(Activity activity, LoginViewModel loginViewModel) {
        OneKeyLogin.getLoginToken(context, new OneKeyLogin.TokenCallback() {
            @Override
            public void onToken(String token) {
                loginViewModel.verifyOperatorLogin(token);
            }

            @Override
            public void onFailed(String msg) {
                // The SMS login on the same page stays available.
                LogUtil.d("one-key login: " + msg);
            }
        });
    }
}
