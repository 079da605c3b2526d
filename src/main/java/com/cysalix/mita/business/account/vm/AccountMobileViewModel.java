/*
 * Carries out a two-step mobile-number change: a code is sent to the current number and checked,
 * then a code is sent to a new number and that number is confirmed. Each step posts (success,
 * message) pairs to its own LiveData. The unsuffixed fields carry the old-number step and the
 * fields ending in 2 carry the new-number step, so a screen can observe each step separately. All
 * requests go through UserService on an IO thread with results observed on the main thread. A
 * successful confirmation of the new number also updates the cached account through
 * AccountManager.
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
import com.cysalix.mita.observer.EmptyObserver;
import com.cysalix.mita.store.RetrofitStore;
import com.cysalix.mita.util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class AccountMobileViewModel extends AndroidViewModel {

    public MutableLiveData<Pair<Boolean, String>> sendCodeResult = new MutableLiveData<>();
    public MutableLiveData<Pair<Boolean, String>> sendCodeResult2 = new MutableLiveData<>();
    public MutableLiveData<Pair<Boolean, String>> verifyCodeResult = new MutableLiveData<>();
    public MutableLiveData<Pair<Boolean, String>> verifyCodeResult2 = new MutableLiveData<>();

    public AccountMobileViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Unlike the overload below, this sends no parameters and reports to sendCodeResult rather
     * than sendCodeResult2; VerificationPhoneFragment observes this result.
     */
    public void sendVerifyCode() {

        RetrofitStore.getDefault().create(UserService.class)
                .changeMobile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<Object>>() {
                    @Override
                    public void onNext(Result<Object> result) {
                        super.onNext(result);
                        sendCodeResult.postValue(new Pair<>(result.isSuccess(), result.message));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        sendCodeResult.postValue(new Pair<>(false, ErrorCode.exceptionToMsg(e)));
                    }
                });
    }

    /**
     * Only the code is sent, under key verCode; no number is part of this request.
     */
    public void changeMobileForOld(String verifyCode) {
        Map<String, String> map = new HashMap<>();
        map.put("verCode", verifyCode);
        RetrofitStore.getDefault().create(UserService.class)
                .changeMobileForOld(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<Object>>() {
                    @Override
                    public void onNext(Result<Object> result) {
                        super.onNext(result);
                        verifyCodeResult.postValue(new Pair<>(result.isSuccess(), result.message));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        verifyCodeResult.postValue(new Pair<>(false, ErrorCode.exceptionToMsg(e)));
                    }
                });
    }

    public void sendVerifyCode(String mobile) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        // The type value is sent as the fixed string "3" with every request, alongside the new
        // number.
        map.put("type", "3");
        RetrofitStore.getDefault().create(UserService.class)
                .sendVerifyCode(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<Object>>() {
                    @Override
                    public void onNext(Result<Object> objectResult) {
                        super.onNext(objectResult);
                        sendCodeResult2.postValue(new Pair<>(objectResult.isSuccess(), objectResult.message));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        sendCodeResult2.postValue(new Pair<>(false, ErrorCode.exceptionToMsg(e)));
                    }
                });
    }

    public void changeMobileForNew(String mobile, String code) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("verCode", code);
        RetrofitStore.getDefault().create(UserService.class)
                .changeMobileForNew(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<Object>>(){
                    @Override
                    public void onNext(Result<Object> result) {
                        // The two outcomes are handled differently: a success updates the cached
                        // phone number and then posts, while a server-side failure is shown
                        // directly as a toast and nothing is posted, so observers of
                        // verifyCodeResult2 only see successes and network errors.
                        if(result.isSuccess()){
                            // The cache is updated before posting, so an observer reading
                            // AccountManager on success already sees the new number.
                            AccountManager.getInstance().refreshPhone(mobile);
                            verifyCodeResult2.postValue(new Pair<>(result.isSuccess(), result.message));
                        }else {
                            ToastUtil.showToastLong(result.message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Network failures still reach verifyCodeResult2 as (false, mapped
                        // message), unlike server rejections.
                        verifyCodeResult2.postValue(new Pair<>(false, ErrorCode.exceptionToMsg(e)));
                    }
                });
    }

}
