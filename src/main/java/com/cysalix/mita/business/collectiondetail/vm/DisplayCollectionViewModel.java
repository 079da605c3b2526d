/*
 * Fetches a display string for a collection item identified by hashCode and hands it to the UI
 * through LiveData. getDisplayImg runs the CollectionService request on the io scheduler and
 * delivers the reply on the main thread. A successful reply's data goes to displayLiveData, while
 * a failed reply's message or an exception's text goes to errorMsgLiveData.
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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class DisplayCollectionViewModel extends AndroidViewModel {
    public MutableLiveData<String> displayLiveData = new MutableLiveData<>();
    public MutableLiveData<String> errorMsgLiveData = new MutableLiveData<>();

    public DisplayCollectionViewModel(Application application) {
        super(application);
    }

    public void getDisplayImg(String hashCode) {
        RetrofitStore.getDefault()
                .create(CollectionService.class)
                .display(hashCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<String>>(){
                    @Override
                    public void onNext(Result<String> stringResult) {
                        super.onNext(stringResult);
                        if (stringResult.isSuccess()) {
                            // data is posted as is, with no null check, so a successful reply
                            // without data reaches observers as null.
                            displayLiveData.postValue(stringResult.data);
                        }else{
                            errorMsgLiveData.postValue(stringResult.message);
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
