/*
 * Loads the home screen's banner list, system list, system count and current user. Each public
 * method makes one independent request and can be called in any order. Requests run on
 * Schedulers.io() and the results are delivered on the main thread. The three list and count
 * results are posted to LiveData, while user info is passed to AccountManager. A failed result or
 * an error posts nothing, so observers keep whatever value they last received.
 */
package com.cysalix.mita.business.main.home.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cysalix.mita.api.GlobalService;
import com.cysalix.mita.api.ProductService;
import com.cysalix.mita.api.UserService;
import com.cysalix.mita.business.login.AccountManager;
import com.cysalix.mita.entity.BannerBean;
import com.cysalix.mita.entity.Result;
import com.cysalix.mita.entity.SystemInfo;
import com.cysalix.mita.entity.UserInfo;
import com.cysalix.mita.observer.EmptyObserver;
import com.cysalix.mita.store.RetrofitStore;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class HomeViewModel extends AndroidViewModel {

    /**
     * Filled only by getBannerList() with the server's list exactly as received, which may be null
     * if the server sent no data.
     */
    public MutableLiveData<List<BannerBean>> mBannerListLiveData;
    public MutableLiveData<List<SystemInfo>> mSystemListLiveData;
    /**
     * Count from getSystemCount(), kept separate from the length of mSystemListLiveData because it
     * comes from its own request.
     */
    public MutableLiveData<Integer> mSystemCountLiveData;

    public HomeViewModel(@NonNull Application application) {
        super(application);
        mBannerListLiveData = new MutableLiveData<>();
        mSystemListLiveData = new MutableLiveData<>();
        mSystemCountLiveData = new MutableLiveData<>();
    }

    public void getBannerList() {
        RetrofitStore.getDefault().create(ProductService.class)
                .getBannerList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<List<BannerBean>>>() {
                    @Override
                    public void onNext(Result<List<BannerBean>> listResult) {
                        // Only successful results are posted; on failure the last posted banner
                        // list stays in place.
                        if (listResult.isSuccess()) {
                            mBannerListLiveData.postValue(listResult.data);
                        }
                    }

                    // Does nothing beyond the base observer's error handling, so errors leave
                    // mBannerListLiveData unchanged.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    public void getHomeSystem() {
        RetrofitStore.getDefault().create(GlobalService.class)
                .getHomeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<List<SystemInfo>>>() {
                    @Override
                    public void onNext(Result<List<SystemInfo>> listResult) {
                        // A failed result posts nothing, so the UI keeps its previous system list.
                        if (listResult.isSuccess()) {
                            mSystemListLiveData.postValue(listResult.data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    public void getSystemCount() {
        RetrofitStore.getDefault().create(GlobalService.class)
                .getSystemListSize()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<Integer>>() {
                    @Override
                    public void onNext(Result<Integer> countResult) {
                        // The count is posted only on success, and countResult.data is forwarded
                        // even if it is null.
                        if (countResult.isSuccess()) {
                            mSystemCountLiveData.postValue(countResult.data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    public void getUserInfo() {
        RetrofitStore.getDefault().create(UserService.class)
                .getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<UserInfo>>() {
                    @Override
                    public void onNext(Result<UserInfo> userInfoResult) {
                        // The base observer's onNext runs first, and then the user record is
                        // refreshed.
                        super.onNext(userInfoResult);
                        if (userInfoResult.isSuccess()) {
                            // The user data goes to the shared AccountManager instead of a
                            // LiveData field here, so readers of the account state pick it up from
                            // there.
                            AccountManager.getInstance().refreshUserInfo(userInfoResult.data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }
}
