/*
 * Handles phone login: it requests an SMS verification code, logs in with either phone plus code
 * or a single token, then loads the user profile and stores it through AccountManager. Each call
 * builds a string map, sends it through a UserService made from RetrofitStore's default instance,
 * runs on the io scheduler and delivers on the main thread. The UI learns the outcome only from
 * two LiveData fields, each holding a success flag and a message. Both login methods save the
 * returned token and hand it to getUserInfo, which posts the final loginResult.
 */
package com.cysalix.mita.business.login.vm;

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
import com.cysalix.mita.util.MMkvUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class LoginViewModel extends AndroidViewModel {
    /**
     * First is Result.isSuccess for the code request, second is the server message or, on a thrown
     * error, the text from ErrorCode.exceptionToMsg.
     */
    public MutableLiveData<Pair<Boolean, String>> verifyCodeResult = new MutableLiveData<>();
    /**
     * Holds true only after the profile has been fetched and stored; every failing step along the
     * chain posts false with a server or exception message instead.
     */
    public MutableLiveData<Pair<Boolean, String>> loginResult = new MutableLiveData<>();

    public LoginViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The phone goes under the key mobile with a fixed type of 2, while verifyCodeLogin sends it
     * under phone.
     */
    public void sendVerifyCode(String phone) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("type", "2");
        RetrofitStore.getDefault()
                .create(UserService.class)
                .sendVerifyCode(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<Object>>() {
                    @Override
                    public void onNext(Result<Object> objectResult) {
                        super.onNext(objectResult);
                        // A server-side rejection still arrives here rather than in onError, so it
                        // is posted as false with the server's own message.
                        verifyCodeResult.postValue(new Pair<>(objectResult.isSuccess(), objectResult.message));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        verifyCodeResult.postValue(new Pair<>(false, ErrorCode.exceptionToMsg(e)));
                    }
                });
    }

    /**
     * Sends phone, code and the device token kept in MMkvUtils; success is not posted here but
     * left to getUserInfo.
     */
    public void verifyCodeLogin(String phone, String code) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", code);
        map.put("deviceToken", MMkvUtils.getInstants().getDeviceToken());
        RetrofitStore.getDefault()
                .create(UserService.class)
                .verifyCodeLogin(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<String>>() {
                    @Override
                    public void onNext(Result<String> result) {
                        // On success result.data is the token; refreshToken stores it before
                        // getUserInfo starts, and the same string is passed on so it ends up on
                        // the stored profile.
                        if (result.isSuccess()) {
                            AccountManager.getInstance().refreshToken(result.data);
                            getUserInfo(result.data);
                        } else {
                            loginResult.postValue(new Pair<>(false, result.message));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        loginResult.postValue(new Pair<>(false, ErrorCode.exceptionToMsg(e)));
                    }
                });
    }

    /**
     * Same chain as verifyCodeLogin, but it sends the given token, an app key and the device token
     * instead of phone and code.
     */
    public void verifyOperatorLogin(String token) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("umAppKey", "YOUR_UMENG_APP_KEY");
        map.put("deviceToken", MMkvUtils.getInstants().getDeviceToken());
        RetrofitStore.getDefault()
                .create(UserService.class)
                .verifyOperatorLogin(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<String>>() {
                    @Override
                    public void onNext(Result<String> result) {
                        if (result.isSuccess()) {
                            AccountManager.getInstance().refreshToken(result.data);
                            getUserInfo(result.data);
                        } else {
                            loginResult.postValue(new Pair<>(false, result.message));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        loginResult.postValue(new Pair<>(false, ErrorCode.exceptionToMsg(e)));
                    }
                });
    }

    /**
     * The token argument is not sent with the request; it is only copied onto the returned
     * UserInfo before AccountManager.userLogin stores it.
     */
    public void getUserInfo(String token) {
        RetrofitStore.getDefault().create(UserService.class)
                .getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<UserInfo>>() {
                    @Override
                    public void onNext(Result<UserInfo> userInfoResult) {
                        super.onNext(userInfoResult);
                        if (userInfoResult.isSuccess()) {
                            UserInfo userInfo = userInfoResult.data;
                            userInfo.token = token;
                            AccountManager.getInstance().userLogin(userInfo);
                            // Posted after userLogin, so observers reacting to true see the
                            // account already stored.
                            loginResult.postValue(new Pair<>(true, userInfoResult.message));
                        } else {
                            loginResult.postValue(new Pair<>(false, userInfoResult.message));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        loginResult.postValue(new Pair<>(false, ErrorCode.exceptionToMsg(e)));
                    }
                });
    }
}
