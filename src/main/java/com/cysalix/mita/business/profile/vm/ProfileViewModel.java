/*
 * Sends nickname and avatar changes to the server and reports each outcome on a LiveData as a
 * success flag plus a message. After a successful change it edits the cached UserInfo in place and
 * saves it to the local database on an IO thread. It then republishes the record through
 * AccountManager so every observer of the user refreshes. An avatar change takes two requests:
 * uploadHeadImg sends the image file, then passes the returned string to modifyAvater, and either
 * stage may post to modifyAvaterResult.
 */
package com.cysalix.mita.business.profile.vm;

import android.app.Application;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cysalix.mita.api.ErrorCode;
import com.cysalix.mita.api.GlobalService;
import com.cysalix.mita.api.UserService;
import com.cysalix.mita.business.login.AccountManager;
import com.cysalix.mita.entity.Result;
import com.cysalix.mita.entity.UserInfo;
import com.cysalix.mita.observer.EmptyObserver;
import com.cysalix.mita.store.DbStore;
import com.cysalix.mita.store.RetrofitStore;
import com.cysalix.mita.util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ProfileViewModel extends AndroidViewModel {
    /**
     * Each pair holds a success flag and a message. The message is null when the value was already
     * current and nothing was sent.
     */
    public MutableLiveData<Pair<Boolean, String>> modifyNicknameResult = new MutableLiveData<>();
    public MutableLiveData<Pair<Boolean, String>> modifyAvaterResult = new MutableLiveData<>();

    public ProfileViewModel(@NonNull Application application) {
        super(application);
    }

    public void modifyNickname(String nickname) {
        UserInfo userInfo = AccountManager.getInstance().getUser();
        // An unchanged nickname is reported as success at once with no network call, so the
        // editing screen still closes.
        if (TextUtils.equals(userInfo.nickName, nickname)) {
            this.modifyNicknameResult.postValue(new Pair<>(true, null));
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("nickName", nickname);
            // The request runs on the IO scheduler and its callbacks return on the main thread,
            // where the observer touches the shared user object.
            RetrofitStore.getDefault()
                    .create(UserService.class)
                    .modifyNickName(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new EmptyObserver<Result<Object>>() {
                        @Override
                        public void onNext(Result<Object> objectResult) {
                            super.onNext(objectResult);
                            if (objectResult.isSuccess() && userInfo != null) {
                                // userInfo is the object AccountManager returned, so this
                                // assignment changes the cached user directly before it is saved
                                // and reposted.
                                userInfo.nickName = nickname;
                                Schedulers.io().scheduleDirect(() -> {
                                    // The database insert runs off the main thread, and the
                                    // LiveData post below does not wait for it to finish.
                                    DbStore.getDb().createUserDao().insertUser(userInfo);
                                });
                                AccountManager.getInstance().userInfoLiveData.postValue(userInfo);
                            }
                            // This is posted on success and on failure alike, carrying the
                            // server's message either way.
                            modifyNicknameResult.postValue(new Pair<>(objectResult.isSuccess(), objectResult.message));
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // The exception is mapped to a user-facing message so the screen can
                            // show it the same way as a server error.
                            modifyNicknameResult.postValue(new Pair<>(false, ErrorCode.exceptionToMsg(e)));
                        }
                    });
        }
    }

    public void modifyAvater(String avater) {
        UserInfo userInfo = AccountManager.getInstance().getUser();
        // This is the same short-circuit as for the nickname: a matching avatar posts success
        // without a request.
        if (TextUtils.equals(userInfo.avatar, avater)) {
            this.modifyAvaterResult.postValue(new Pair<>(true, null));
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("avatar", avater);
            RetrofitStore.getDefault()
                    .create(UserService.class)
                    .modifyAvatar(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new EmptyObserver<Result<Object>>() {
                        @Override
                        public void onNext(Result<Object> objectResult) {
                            super.onNext(objectResult);
                            if (objectResult.isSuccess() && userInfo != null) {
                                // This follows the nickname success path, storing the string the
                                // upload returned as the user's avatar.
                                userInfo.avatar = avater;
                                Schedulers.io().scheduleDirect(() -> {
                                    DbStore.getDb().createUserDao().insertUser(userInfo);
                                });
                                AccountManager.getInstance().userInfoLiveData.postValue(userInfo);
                            }
                            // ProfileActivity's observer receives this and re-enables the avatar
                            // panel whatever the outcome.
                            modifyAvaterResult.postValue(new Pair<>(objectResult.isSuccess(), objectResult.message));
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            modifyAvaterResult.postValue(new Pair<>(false, ErrorCode.exceptionToMsg(e)));
                        }
                    });
        }
    }

    public void uploadHeadImg(File file) {
        ToastUtil.showToastLong("文件上传中");
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        RetrofitStore.getDefault()
                .create(GlobalService.class)
                .uploadFile(filePart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<String>>() {
                    @Override
                    public void onNext(Result<String> objectResult) {
                        super.onNext(objectResult);
                        if (objectResult.isSuccess()) {//上传成功后再修改
                            // The returned data goes to modifyAvater, and the result the screen
                            // sees comes from there. Nothing is posted here, so the avatar panel
                            // stays disabled until that second request finishes.
                            modifyAvater(objectResult.data);

                        } else {
                            // An upload failure ends the sequence here, and the modify request is
                            // never sent.
                            modifyAvaterResult.postValue(new Pair<>(objectResult.isSuccess(), objectResult.message));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        modifyAvaterResult.postValue(new Pair<>(false, ErrorCode.exceptionToMsg(e)));
                    }
                });
    }
}
