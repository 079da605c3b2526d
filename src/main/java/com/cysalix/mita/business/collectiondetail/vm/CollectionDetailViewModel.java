/*
 * Loads collection data from CollectionService on the io scheduler and publishes the results on
 * the main thread through public LiveData fields that screens observe. getDetail fills
 * collectionLiveData on success and errorMsgLiveData otherwise. checkGive and checkMobileGive each
 * report a (success, message) pair. Each call starts its own request with nothing kept to cancel
 * it, so calling one twice yields two replies. Because postValue keeps only the latest pending
 * value, an observer may see just the last of them.
 */
package com.cysalix.mita.business.collectiondetail.vm;

import android.app.Application;
import android.util.Pair;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cysalix.mita.api.CollectionService;
import com.cysalix.mita.api.ErrorCode;
import com.cysalix.mita.entity.CollectionInfo;
import com.cysalix.mita.entity.Result;
import com.cysalix.mita.observer.EmptyObserver;
import com.cysalix.mita.store.RetrofitStore;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CollectionDetailViewModel extends AndroidViewModel {
    public MutableLiveData<CollectionInfo> collectionLiveData = new MutableLiveData<>();
    public MutableLiveData<String> errorMsgLiveData = new MutableLiveData<>();
    /**
     * Result of checkGive: first is the success flag, and second is the server message or, on a
     * thrown error, the text from ErrorCode.exceptionToMsg.
     */
    public MutableLiveData<Pair<Boolean, String>> checkResult = new MutableLiveData<>();
    /**
     * Same shape as checkResult, filled by checkMobileGive.
     */
    public MutableLiveData<Pair<Boolean, String>> checkMobileResult = new MutableLiveData<>();

    public CollectionDetailViewModel(Application application) {
        super(application);
    }

    public void getDetail(String id) {
        RetrofitStore.getDefault()
                .create(CollectionService.class)
                .myShow(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<CollectionInfo>>() {
                    @Override
                    public void onNext(Result<CollectionInfo> collectionInfoResult) {
                        super.onNext(collectionInfoResult);
                        if (collectionInfoResult.isSuccess()) {
                            // A missing certificate URL is replaced with a fixed default before
                            // posting, so a successful item reaches observers with certUrl set.
                            if (collectionInfoResult.data.certUrl == null) {
                                collectionInfoResult.data.certUrl = "https://static.cdn.example/profile/upload/cert/pro/10976.png";
                            }
                            collectionLiveData.postValue(collectionInfoResult.data);
                        }else{
                            // A reply marked unsuccessful carries its reason in message, which is
                            // posted unchanged.
                            errorMsgLiveData.postValue(collectionInfoResult.message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Exceptions raised by the request are turned into display text by
                        // ErrorCode.exceptionToMsg.
                        errorMsgLiveData.postValue(ErrorCode.exceptionToMsg(e));
                    }
                });
    }

    public void checkGive(String productId) {
        RetrofitStore.getDefault()
                .create(CollectionService.class)
                .checkGive(productId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<Object>>() {
                    @Override
                    public void onNext(Result<Object> result) {
                        super.onNext(result);
                        checkResult.postValue(new Pair<>(result.isSuccess(),result.message));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A thrown error is still reported through checkResult, as a false pair,
                        // so observers see an outcome whether the request replied or failed.
                        checkResult.postValue(new Pair<>(false,ErrorCode.exceptionToMsg(e)));
                    }
                });
    }

    public void checkMobileGive(String productId, String mobile) {
        RetrofitStore.getDefault()
                .create(CollectionService.class)
                .checkMobileGive(productId, mobile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<Object>>() {
                    @Override
                    public void onNext(Result<Object> result) {
                        super.onNext(result);
                        checkMobileResult.postValue(new Pair<>(result.isSuccess(),result.message));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Same error handling as checkGive, posted to checkMobileResult instead.
                        checkMobileResult.postValue(new Pair<>(false,ErrorCode.exceptionToMsg(e)));
                    }
                });
    }
}
