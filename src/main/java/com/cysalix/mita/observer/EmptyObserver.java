/*
 * An RxJava observer that does nothing on subscribe or completion and logs errors. When an emitted
 * value is a Result whose code means login required, token expired, account frozen or account
 * closed, it logs the user out, and it shows a toast for the last two.
 */
package com.cysalix.mita.observer;

import android.util.Log;

import com.cysalix.mita.api.ErrorCode;
import com.cysalix.mita.business.login.AccountManager;
import com.cysalix.mita.entity.Result;
import com.cysalix.mita.util.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class EmptyObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T t) {
        // Values of any other type, and Result codes not listed below, pass through with no
        // effect.
        if (t != null && t instanceof Result) {
            Result result = (Result) t;
            switch (result.code) {
                case ErrorCode.CODE_USER_LOGIN:
                case ErrorCode.CODE_TOKEN_EXPIRE:
                    AccountManager.getInstance().userLogout();
                    break;
                case ErrorCode.CODE_ACCOUNT_NOUSE:
                    AccountManager.getInstance().userLogout();
                    ToastUtil.showToast("账号已经冻结");
                    break;
                case ErrorCode.CODE_ACCOUNT_LOGOUT:
                    AccountManager.getInstance().userLogout();
                    ToastUtil.showToast("账号已经注销");
                    break;
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        // A null exception message is logged as an empty string instead.
        Log.e("wng", e.getMessage() == null ? "" : e.getMessage());
    }

    @Override
    public void onComplete() {

    }
}
