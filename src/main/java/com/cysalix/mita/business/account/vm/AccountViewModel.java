/*
 * Refreshes the signed-in user's profile from the server into AccountManager and submits a
 * real-name identity check. getUserInfo reports nothing back to the caller, while
 * identityAuthorize posts a (success, message) pair to authorizeResult for the screen to observe.
 * Both requests run on an IO thread and deliver their results on the main thread.
 */
package com.cysalix.mita.business.account.vm;

import android.app.Application;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cysalix.mita.api.ErrorCode;
import com.cysalix.mita.api.UserService;
import com.cysalix.mita.business.login.AccountManager;
import com.cysalix.mita.entity.Result;
import com.cysalix.mita.entity.UserInfo;
import com.cysalix.mita.observer.EmptyObserver;
import com.cysalix.mita.store.RetrofitStore;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class AccountViewModel extends AndroidViewModel {

    public MutableLiveData<Pair<Boolean, String>> authorizeResult = new MutableLiveData<>();

    public AccountViewModel(@NonNull Application application) {
        super(application);
    }

    public void getUserInfo() {
        RetrofitStore.getDefault().create(UserService.class)
                .getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<UserInfo>>() {
                    @Override
                    public void onNext(Result<UserInfo> result) {
                        super.onNext(result);
                        // Only a successful result replaces the cached user; a failed result or a
                        // network error leaves AccountManager unchanged and posts to no LiveData.
                        if (result.isSuccess()) {
                            AccountManager.getInstance().refreshUserInfo(result.data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                })
        ;
    }

    public void identityAuthorize(String realName, String cardNo) {
        Map<String, String> map = new HashMap<>();
        // cardType is sent as the fixed string "0" on every call; realName and cardNo are passed
        // through with no checks here.
        map.put("cardType","0");
        map.put("realName",realName);
        map.put("cardNo", cardNo);
        RetrofitStore.getDefault().create(UserService.class)
                .identityAuthorize(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<Object>>() {
                    @Override
                    public void onNext(Result<Object> result) {
                        super.onNext(result);
                        // The server message is posted in both outcomes, and for network errors
                        // the text comes from ErrorCode.exceptionToMsg instead.
                        authorizeResult.postValue(new Pair<>(result.isSuccess(), result.message));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        authorizeResult.postValue(new Pair<>(false, ErrorCode.exceptionToMsg(e)));
                    }
                });
    }
}
