/*
 * Queries an order's payment status over Retrofit and publishes the outcome through two LiveData
 * streams for the page to observe.
 */
package com.cysalix.mita.business.h5.vm;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cysalix.mita.api.ErrorCode;
import com.cysalix.mita.api.OrderService;
import com.cysalix.mita.entity.Result;
import com.cysalix.mita.observer.EmptyObserver;
import com.cysalix.mita.store.RetrofitStore;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PayStateViewModel extends AndroidViewModel {
    public MutableLiveData<Integer> stateLivedata = new MutableLiveData<>();
    public MutableLiveData<String> errorMsgLiveData = new MutableLiveData<>();

    public PayStateViewModel(Application application) {
        super(application);
    }

    /**
     * Each call issues a fresh request; the network runs on the io scheduler and results return on
     * the main thread. A successful result goes to stateLivedata, while a failed result or a
     * thrown error both end up as text in errorMsgLiveData, so observers must watch both.
     */
    public void getStatus(String id) {
        RetrofitStore.getDefault()
                .create(OrderService.class)
                .paystatus(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<Integer>>() {
                    @Override
                    public void onNext(Result<Integer> result) {
                        super.onNext(result);
                        if (result.isSuccess()) {
                            // On success the payment state is the payload: the order's status.
                            stateLivedata.postValue(result.data);
                        } else {
                            errorMsgLiveData.postValue(result.message);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        e.printStackTrace();
                        // Transport failures are turned into a display message by ErrorCode rather
                        // than passing on the raw exception.
                        errorMsgLiveData.postValue(ErrorCode.exceptionToMsg(e));
                    }
                });
    }
}
