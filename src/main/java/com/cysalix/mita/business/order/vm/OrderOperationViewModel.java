/*
 * Runs three order actions (submitting, deleting and cancelling) and reports each through
 * LiveData: a PayInfo for a submitted order, a Boolean for delete and cancel, and one shared error
 * message field. Each method creates its service, runs the request on the IO scheduler and
 * observes on the main thread, and none depends on another having run. A failure from any action
 * lands in errorMsgLiveData, so an observer of that field cannot tell which action it came from.
 */
package com.cysalix.mita.business.order.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cysalix.mita.api.ErrorCode;
import com.cysalix.mita.api.OrderService;
import com.cysalix.mita.entity.PayInfo;
import com.cysalix.mita.entity.Result;
import com.cysalix.mita.observer.EmptyObserver;
import com.cysalix.mita.store.RetrofitStore;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class OrderOperationViewModel extends AndroidViewModel {

    public MutableLiveData<Boolean> cancelResultLiveData = new MutableLiveData<>();
    public MutableLiveData<Boolean> deleteResultLiveData = new MutableLiveData<>();
    public MutableLiveData<PayInfo> payInfoLiveData = new MutableLiveData<>();
    public MutableLiveData<String> errorMsgLiveData = new MutableLiveData<>();

    public OrderOperationViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The body is a string map holding the pay type, the product id and a tradeType that is the
     * same fixed value on every call.
     */
    public void submitOrder(String payType, String productId) {
        OrderService orderService = RetrofitStore.getDefault().create(OrderService.class);
        Map<String, String> params = new HashMap<>();
        params.put("payType", payType);
        params.put("productId", productId);
        params.put("tradeType", "MWEB");

        orderService.submitOrder(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<PayInfo>>() {
                    @Override
                    public void onNext(Result<PayInfo> payInfoResult) {
                        super.onNext(payInfoResult);
                        // payInfoLiveData is posted only on success and gets nothing on failure,
                        // so an observer waiting for pay details sees only the error message.
                        if (payInfoResult.isSuccess()) {
                            payInfoLiveData.postValue(payInfoResult.data);
                        } else {
                            errorMsgLiveData.postValue(payInfoResult.message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        errorMsgLiveData.postValue(ErrorCode.exceptionToMsg(e));
                    }
                });
    }

    public void deleteOrder(String orderId) {
        OrderService orderService = RetrofitStore.getDefault().create(OrderService.class);
        orderService.deleteOrder(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<Object>>() {
                    @Override
                    public void onNext(Result<Object> objectResult) {
                        super.onNext(objectResult);
                        // The Boolean is posted for both outcomes, before any error text, so
                        // deleteResultLiveData turns false even when the server sends no message.
                        deleteResultLiveData.postValue(objectResult.isSuccess());
                        if (!objectResult.isSuccess()) {
                            errorMsgLiveData.postValue(objectResult.message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A transport failure also counts as false, matching the
                        // unsuccessful-response path.
                        deleteResultLiveData.postValue(false);
                        errorMsgLiveData.postValue(ErrorCode.exceptionToMsg(e));
                    }
                });

    }

    public void cancelOrder(String orderId) {
        OrderService orderService = RetrofitStore.getDefault().create(OrderService.class);
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        // Unlike deleteOrder, which passes the id directly, this call sends the id inside a params
        // map under the key orderId.
        orderService.cancelOrder(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<Object>>() {
                    @Override
                    public void onNext(Result<Object> objectResult) {
                        super.onNext(objectResult);
                        // Same pattern as delete: success or failure is posted as a Boolean, plus
                        // the server message when the call failed.
                        cancelResultLiveData.postValue(objectResult.isSuccess());
                        if (!objectResult.isSuccess()) {
                            errorMsgLiveData.postValue(objectResult.message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        cancelResultLiveData.postValue(false);
                        errorMsgLiveData.postValue(ErrorCode.exceptionToMsg(e));
                    }
                });
    }
}
