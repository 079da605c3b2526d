/*
 * Sends ownership-change requests for a collection item and reports their outcomes through three
 * LiveData fields. transferCollection sends an item to a phone number and reports on
 * resultLiveData. cancelAirdrop, cancelGive, acceptAirdrop and acceptGive each send a
 * {"userProductId": id} body and share airLiveData, so an observer cannot tell which of the four
 * finished. All five run the request on the io scheduler and handle the reply on the main thread.
 * Success shows a fixed long toast through ToastUtil directly, while failure text goes to
 * msgLiveData for the screen to display.
 */
package com.cysalix.mita.business.collectiondetail.vm;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cysalix.mita.api.CollectionService;
import com.cysalix.mita.api.ErrorCode;
import com.cysalix.mita.entity.Result;
import com.cysalix.mita.observer.EmptyObserver;
import com.cysalix.mita.store.RetrofitStore;
import com.cysalix.mita.util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class TransferCollectionViewModel extends AndroidViewModel {
    /**
     * Carries failure text only, from either the server message or ErrorCode.exceptionToMsg;
     * success toasts do not pass through it.
     */
    public MutableLiveData<String> msgLiveData = new MutableLiveData<>();
    /**
     * Outcome of transferCollection: true on a successful reply, false on a failed reply or an
     * exception.
     */
    public MutableLiveData<Boolean> resultLiveData = new MutableLiveData<>();
    /**
     * Outcome shared by the four airdrop and gift methods, with the same true/false rule as
     * resultLiveData.
     */
    public MutableLiveData<Boolean> airLiveData = new MutableLiveData<>();
    /**
     * Request body. Every airdrop or gift call replaces it with a new map holding the single key
     * "userProductId", so a request still being built on the io thread keeps its own.
     */
    private Map<String, String> map = new HashMap<>();

    public TransferCollectionViewModel(Application application) {
        super(application);
    }

    /**
     * userProductId and newMobile go to sendCollection as separate arguments, not in map, so the
     * map field is left untouched.
     */
    public void transferCollection(String userProductId, String newMobile) {
        RetrofitStore.getDefault()
                .create(CollectionService.class)
                .sendCollection(userProductId, newMobile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<String>>() {
                    @Override
                    public void onNext(Result<String> stringResult) {
                        super.onNext(stringResult);
                        // The flag is posted for every reply, before the branch, so a failed reply
                        // produces both a false flag and a message.
                        resultLiveData.postValue(stringResult.isSuccess());
                        if (stringResult.isSuccess()) {
                            // The success text is shown here directly rather than through
                            // msgLiveData, which carries failure text only.
                            ToastUtil.showToastLong("转赠成功");
                        } else {
                            msgLiveData.postValue(stringResult.message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // An exception counts as a failure: false on resultLiveData plus the
                        // converted message.
                        resultLiveData.postValue(false);
                        msgLiveData.postValue(ErrorCode.exceptionToMsg(e));
                    }
                });

    }
    /**
     * Example: cancelAirdrop("42") replaces map with {"userProductId": "42"} and sends it. A
     * successful reply posts true to airLiveData and shows the completion toast.
     */
    public void cancelAirdrop(String id){
        map = new HashMap<>();
        map.put("userProductId",id);
        RetrofitStore.getDefault()
                .create(CollectionService.class)
                .cancelAirdrop(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<Object>>() {
                    @Override
                    public void onNext(Result<Object> result) {
                        super.onNext(result);
                        airLiveData.postValue(result.isSuccess());
                        if (result.isSuccess()) {
                            ToastUtil.showToastLong("操作完成");
                        } else {
                            msgLiveData.postValue(result.message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        airLiveData.postValue(false);
                        msgLiveData.postValue(ErrorCode.exceptionToMsg(e));
                    }
                });
    }

    /**
     * Same flow as cancelAirdrop, sent through CollectionService.cancelGive instead.
     */
    public void cancelGive(String id){
        map = new HashMap<>();
        map.put("userProductId",id);
        RetrofitStore.getDefault()
                .create(CollectionService.class)
                .cancelGive(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<Object>>() {
                    @Override
                    public void onNext(Result<Object> result) {
                        super.onNext(result);
                        airLiveData.postValue(result.isSuccess());
                        if (result.isSuccess()) {
                            ToastUtil.showToastLong("操作完成");
                        } else {
                            msgLiveData.postValue(result.message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        airLiveData.postValue(false);
                        msgLiveData.postValue(ErrorCode.exceptionToMsg(e));
                    }
                });
    }
    /**
     * Same body and reporting as cancelAirdrop; only the CollectionService call differs.
     */
    public void acceptAirdrop(String id){
        map = new HashMap<>();
        map.put("userProductId",id);
        RetrofitStore.getDefault()
                .create(CollectionService.class)
                .acceptAirdrop(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<Object>>() {
                    @Override
                    public void onNext(Result<Object> result) {
                        super.onNext(result);
                        airLiveData.postValue(result.isSuccess());
                        if (result.isSuccess()) {
                            ToastUtil.showToastLong("操作完成");
                        } else {
                            msgLiveData.postValue(result.message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Each of the four methods treats an exception like a failed reply: false
                        // on airLiveData plus text on msgLiveData.
                        airLiveData.postValue(false);
                        msgLiveData.postValue(ErrorCode.exceptionToMsg(e));
                    }
                });
    }
    /**
     * Same body and reporting as the other three. As in each of them, a success posts true to
     * airLiveData, which TransferAirdropActivity uses to close.
     */
    public void acceptGive(String id){
        map = new HashMap<>();
        map.put("userProductId",id);
        RetrofitStore.getDefault()
                .create(CollectionService.class)
                .acceptGive(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<Object>>() {
                    @Override
                    public void onNext(Result<Object> result) {
                        super.onNext(result);
                        airLiveData.postValue(result.isSuccess());
                        if (result.isSuccess()) {
                            ToastUtil.showToastLong("操作完成");
                        } else {
                            msgLiveData.postValue(result.message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        airLiveData.postValue(false);
                        msgLiveData.postValue(ErrorCode.exceptionToMsg(e));
                    }
                });
    }
}
