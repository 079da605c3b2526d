/*
 * Fetches one order's details and reports the outcome through two LiveData fields: the order
 * itself on success, or a message on failure. The request runs on the IO scheduler and is observed
 * on the main thread. The caller observes both fields and then calls getOrderDetail.
 */
package com.cysalix.mita.business.order.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cysalix.mita.api.ErrorCode;
import com.cysalix.mita.api.OrderService;
import com.cysalix.mita.entity.OrderInfo;
import com.cysalix.mita.entity.Result;
import com.cysalix.mita.observer.EmptyObserver;
import com.cysalix.mita.store.RetrofitStore;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class OrderDetailViewModel extends AndroidViewModel {

    public MutableLiveData<OrderInfo> orderLiveData = new MutableLiveData<>();
    public MutableLiveData<String> errorMsgLiveData = new MutableLiveData<>();

    public OrderDetailViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Each call builds a new OrderService and starts an independent request. Nothing cancels
     * earlier requests, so results arrive in the order they complete.
     */
    public void getOrderDetail(String orderId) {

        OrderService service = RetrofitStore.getDefault().create(OrderService.class);
        service.getOrderDetail(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<OrderInfo>>() {
                    @Override
                    public void onNext(Result<OrderInfo> orderInfoResult) {
                        super.onNext(orderInfoResult);
                        // A response can arrive and still report failure. Its message goes to the
                        // same error field that transport errors use; those errors are turned into
                        // text by ErrorCode.exceptionToMsg.
                        if (orderInfoResult.isSuccess()) {
                            orderLiveData.postValue(orderInfoResult.data);
                        } else {
                            errorMsgLiveData.postValue(orderInfoResult.message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        errorMsgLiveData.postValue(ErrorCode.exceptionToMsg(e));
                    }
                });
    }
}
