/*
 * Loads transfer records a page at a time and publishes the list with refresh and load-more
 * states. refresh resets the offset to 0 and refills the held list; loadMore advances the shared
 * offset, appends, and steps back on failure. Unlike the order list there is no status filter. An
 * empty first page posts only the EMPTY state and leaves whatever list was held before.
 */
package com.cysalix.mita.business.order.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cysalix.mita.api.CollectionService;
import com.cysalix.mita.commonui.LoadMoreState;
import com.cysalix.mita.commonui.RefreshState;
import com.cysalix.mita.entity.Result;
import com.cysalix.mita.entity.TransferRecordInfo;
import com.cysalix.mita.observer.EmptyObserver;
import com.cysalix.mita.store.GlobalConfigStore;
import com.cysalix.mita.store.RetrofitStore;
import com.cysalix.mita.util.CollectionUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TransferRecordViewModel extends AndroidViewModel {
    public MutableLiveData<RefreshState> refreshStateLiveData = new MutableLiveData<>();
    public MutableLiveData<LoadMoreState> loadMoreStateLiveData = new MutableLiveData<>();
    public MutableLiveData<List<TransferRecordInfo>> recordLiveData = new MutableLiveData<>();

    // offset of the current page; advances by the page size of 10
    int page = 0;

    public TransferRecordViewModel(@NonNull Application application) {
        super(application);
    }

    public void refresh() {

        page = 0;

        // Each call creates a new service and request. A refresh does not cancel a loadMore still
        // in flight, and both use the same page field.
        CollectionService service = RetrofitStore.getDefault().create(CollectionService.class);
        service.getTransferRecordList(GlobalConfigStore.PAGE_SIZE, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<List<TransferRecordInfo>>>() {
                    @Override
                    public void onNext(Result<List<TransferRecordInfo>> listResult) {
                        if (!listResult.isSuccess()) {
                            refreshStateLiveData.postValue(RefreshState.ERROR);
                        } else {
                            if (!CollectionUtil.isEmpty(listResult.data)) {
                                List<TransferRecordInfo> cache = recordLiveData.getValue();
                                if (cache == null) {
                                    cache = new ArrayList<>();
                                }
                                // The held list is cleared and refilled in place, then posted
                                // again as the same instance.
                                cache.clear();
                                cache.addAll(listResult.data);
                                recordLiveData.postValue(cache);
                                refreshStateLiveData.postValue(RefreshState.SUCCESS);
                            } else {
                                // Only the state is posted here, and recordLiveData keeps its
                                // earlier value, so records from a previous refresh remain in it.
                                refreshStateLiveData.postValue(RefreshState.EMPTY);
                            }

                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshStateLiveData.postValue(RefreshState.ERROR);
                    }

                    @Override
                    public void onComplete() {
                        // This runs only after onNext finishes without an error, so a failed
                        // refresh leaves the load-more state as it was.
                        loadMoreStateLiveData.postValue(LoadMoreState.NONE);
                    }
                });
    }

    public void loadMore() {
        // The offset advances before the request is made and goes back if the page fails, so a
        // later call asks for the same page again.
        page += GlobalConfigStore.PAGE_SIZE;

        CollectionService service = RetrofitStore.getDefault().create(CollectionService.class);
        // Example: page is 0 after refresh and loadMore requests offset PAGE_SIZE. A failed
        // response or an exception returns page to 0, so the retry asks for the same offset.
        service.getTransferRecordList(GlobalConfigStore.PAGE_SIZE, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<List<TransferRecordInfo>>>() {
                    @Override
                    public void onNext(Result<List<TransferRecordInfo>> listResult) {
                        if (!listResult.isSuccess()) {
                            page -= GlobalConfigStore.PAGE_SIZE;
                            loadMoreStateLiveData.postValue(LoadMoreState.LOAD_ERROR);
                        } else {
                            if (!CollectionUtil.isEmpty(listResult.data)) {
                                List<TransferRecordInfo> cache = recordLiveData.getValue();
                                if (cache == null) {
                                    cache = new ArrayList<>();
                                }
                                // Appends to the same list that refresh filled; when no list is
                                // held, this page alone becomes the list.
                                cache.addAll(listResult.data);
                                recordLiveData.postValue(cache);
                                loadMoreStateLiveData.postValue(LoadMoreState.FINISH);
                            } else {
                                // An empty page is not rolled back, so calling loadMore again
                                // moves on to the next offset.
                                loadMoreStateLiveData.postValue(LoadMoreState.NO_MORE);
                            }

                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Same rollback as the unsuccessful-response branch, so both kinds of
                        // failure can be retried.
                        page -= GlobalConfigStore.PAGE_SIZE;
                        loadMoreStateLiveData.postValue(LoadMoreState.LOAD_ERROR);
                    }
                });

    }
}
