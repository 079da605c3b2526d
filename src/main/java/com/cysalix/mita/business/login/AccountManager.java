/*
 * Keeps the logged-in user as a process-wide singleton, held in a LiveData that screens observe,
 * and mirrors each change into the local user database on an IO thread. initAccount reloads the
 * stored user after a 2-second delay. Login, logout and field updates post the new value and then
 * write or delete the row in the background. Because postValue is asynchronous, getValue may still
 * return the old user right after an update. A separate token field therefore lets getToken return
 * a freshly refreshed token before the LiveData catches up.
 */
package com.cysalix.mita.business.login;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.cysalix.mita.entity.UserInfo;
import com.cysalix.mita.store.DbStore;

import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class AccountManager {

    private AccountManager() {
    }

    /**
     * Holder-class idiom: the instance is created when getInstance first touches this class, and
     * JVM class initialization makes that creation happen once.
     */
    private static class AccountManagerHolder {
        private static final AccountManager sInstance = new AccountManager();
    }

    public static AccountManager getInstance() {
        return AccountManagerHolder.sInstance;
    }

    public MutableLiveData<UserInfo> userInfoLiveData = new MutableLiveData<>();

    public void initAccount() {
        // The stored user is read after a 2000 ms delay; until then userInfoLiveData is null and
        // hasLogin returns false.
        Schedulers.io().scheduleDirect(() -> {
            UserInfo user = DbStore.getDb()
                .createUserDao()
                .getUser();
            userInfoLiveData.postValue(user);
        }, 2000, TimeUnit.MILLISECONDS);
    }

    private String token;

    public void refreshToken(String token) {
        // The token is cached even when no user is loaded yet, so getToken can still return it.
        this.token = token;
        UserInfo userInfo = userInfoLiveData.getValue();
        if (userInfo != null) {
            userInfo.token = token;
            userInfoLiveData.postValue(userInfo);
            Schedulers.io().scheduleDirect(() -> {
                DbStore.getDb()
                    .createUserDao()
                    .insertUser(userInfo);
            });
        }
    }

    public void refreshPhone(String phone) {
        UserInfo userInfo = userInfoLiveData.getValue();
        if (userInfo != null) {
            userInfo.mobile = phone;
            userInfoLiveData.postValue(userInfo);
            Schedulers.io().scheduleDirect(() -> {
                DbStore.getDb()
                    .createUserDao()
                    .updateUser(userInfo);
            });
        }
    }

    public synchronized void userLogin(final UserInfo userInfo) {
        Schedulers.io().scheduleDirect(() -> {
            DbStore.getDb()
                .createUserDao()
                .insertUser(userInfo);
        });
        userInfoLiveData.postValue(userInfo);
    }

    /**
     * The current token is copied onto the incoming user before the database update. Unlike
     * updateUserInfo, this method does not post the new user to the LiveData.
     */
    public void refreshUserInfo(final UserInfo userInfo) {
        if (userInfoLiveData.getValue() != null) {
            userInfo.token = userInfoLiveData.getValue().token;
        }
        Schedulers.io().scheduleDirect(() -> {
            DbStore.getDb()
                .createUserDao()
                .updateUser(userInfo);
        });
    }

    public synchronized void userLogout() {
        // Clearing the cached token makes getToken fall back to the token on the LiveData user.
        token = null;
        UserInfo value = userInfoLiveData.getValue();
        if (value != null) {
            Schedulers.io().scheduleDirect(() -> DbStore.getDb().createUserDao().deleteUser(value));
            userInfoLiveData.postValue(null);
        }
    }


    public void subscribeStatusChange(boolean subscribeStatus) {
        UserInfo value = userInfoLiveData.getValue();
        if (value != null) {
            value.subscribeStatus = subscribeStatus;
            userInfoLiveData.postValue(value);
            Schedulers.io().scheduleDirect(() -> {
                DbStore.getDb()
                    .createUserDao()
                    .insertUser(value);
            });
        }
    }

    public boolean hasLogin() {
        UserInfo value = userInfoLiveData.getValue();
        return value != null && !TextUtils.isEmpty(value.token);
    }

    public void updateUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            userInfoLiveData.postValue(userInfo);
            Schedulers.io().scheduleDirect(() -> DbStore.getDb().createUserDao().updateUser(userInfo));
        }
    }

    public void updateUserIdentityStatus(int status) {
        UserInfo userInfo = userInfoLiveData.getValue();
        if (userInfo == null) {
            return;
        }
        userInfo.identityStatus = status;
        updateUserInfo(userInfo);
    }

    public String getToken() {
        // The cached token is preferred, then the token on the current user, and otherwise null.
        if (!TextUtils.isEmpty(token)) {
            return token;
        }
        UserInfo value = userInfoLiveData.getValue();
        if (value != null) {
            return value.token;
        }
        return null;
    }

    public String getUserId() {
        UserInfo value = userInfoLiveData.getValue();
        if (value == null) {
            return "";
        }
        return value.id;
    }

    /**
     * true 已实名
     * false 未实名
     */
    public boolean getIdentityStatus() {
        UserInfo value = userInfoLiveData.getValue();
        if (value == null) {
            return false;
        }
        // An identity status of 1 counts as verified; any other value, or no user, gives false.
        return value.identityStatus == 1;
    }

    public UserInfo getUser() {
        return userInfoLiveData.getValue();
    }


}
