/*
 * Runs two account-closure requests through UserService: one asks the server to send a closure
 * verification code, the other submits that code together with the user's identity details. Each
 * request runs on an IO thread, delivers its result on the main thread and ends by posting a
 * (success, message) pair to the LiveData that the calling screen observes.
 */
package com.cysalix.mita.business.account.vm;

import android.app.Application;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cysalix.mita.api.ErrorCode;
import com.cysalix.mita.api.UserService;
import com.cysalix.mita.entity.Result;
import com.cysalix.mita.observer.EmptyObserver;
import com.cysalix.mita.store.RetrofitStore;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class AccountLogoffViewModel extends AndroidViewModel {

    /**
     * LiveData keeps only the most recent pair, so results posted in quick succession may reach
     * the observer as a single delivery.
     */
    public MutableLiveData<Pair<Boolean, String>> sendCodeResult = new MutableLiveData<>();
    public MutableLiveData<Pair<Boolean, String>> logoffResult = new MutableLiveData<>();

    public AccountLogoffViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Posts (success, message) to logoffResult. A network failure becomes (false, mapped
     * message).
     */
    public void logoff(String idCardNo, String realName, String verifyCode) {
        // The request keys verCode, idCardNo and realName are the form fields the logoff endpoint
        // receives; null arguments go into the HashMap unchanged.
        Map<String, String> map = new HashMap<>();
        map.put("verCode", verifyCode);
        map.put("idCardNo", idCardNo);
        map.put("realName", realName);
        RetrofitStore.getDefault().create(UserService.class)
                .logoff(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<Object>>() {
                    @Override
                    public void onNext(Result<Object> result) {
                        super.onNext(result);
                        // Success comes from result.isSuccess(), and the server's message is
                        // passed on in both outcomes so the observer can show it on failure.
                        logoffResult.postValue(new Pair<>(result.isSuccess(), result.message));

                    }

                    @Override
                    public void onError(Throwable e) {
                        // super.onError still runs before posting, so any handling in
                        // EmptyObserver happens alongside the mapped message.
                        super.onError(e);
                        logoffResult.postValue(new Pair<>(false, ErrorCode.exceptionToMsg(e)));
                    }
                })
        ;
    }

    /**
     * Posts (success, message) to sendCodeResult. Failures take the same shape as in logoff.
     */
    public void sendVerifyCode(String mobile) {
        RetrofitStore.getDefault().create(UserService.class)
                .sendLogoffVerifyCode()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<Object>>() {
                    @Override
                    public void onNext(Result<Object> result) {
                        super.onNext(result);
                        // The same (isSuccess, message) shape as logoffResult, so one observer
                        // pattern serves both LiveData fields.
                        sendCodeResult.postValue(new Pair<>(result.isSuccess(), result.message));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        sendCodeResult.postValue(new Pair<>(false, ErrorCode.exceptionToMsg(e)));
                    }
                });
    }

}
