/*
 * Keeps a paged list of digital collection items for a home screen and reports each load's outcome
 * through three LiveData fields. refresh() fetches the first page and replaces the list, and
 * loadMore() fetches the next page and appends to it. Both share the offset field, so refresh()
 * must run before loadMore() for paging to start at the beginning. Each request runs on the IO
 * scheduler and its result is handled on the main thread. refresh() reports through
 * refreshStateLiveData and resets loadMoreStateLiveData when it completes, while loadMore()
 * reports only through loadMoreStateLiveData.
 */
package com.cysalix.mita.business.main.home.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cysalix.mita.api.ProductService;
import com.cysalix.mita.commonui.LoadMoreState;
import com.cysalix.mita.commonui.RefreshState;
import com.cysalix.mita.entity.DigitalCollectionInfo;
import com.cysalix.mita.entity.Result;
import com.cysalix.mita.observer.EmptyObserver;
import com.cysalix.mita.store.GlobalConfigStore;
import com.cysalix.mita.store.RetrofitStore;
import com.cysalix.mita.util.CollectionUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class HomeDigitalCollectionViewModel extends AndroidViewModel {
    public MutableLiveData<RefreshState> refreshStateLiveData;
    public MutableLiveData<LoadMoreState> loadMoreStateLiveData;
    public MutableLiveData<List<DigitalCollectionInfo>> digitalCollectionLiveData;
    /**
     * Start index of the page being requested: refresh() sets it to 0 and each loadMore() adds
     * PAGE_SIZE before sending, so with page size P the requests ask for 0, P, 2P and so on.
     */
    int offset = 0;

    public HomeDigitalCollectionViewModel(@NonNull Application application) {
        super(application);
        refreshStateLiveData = new MutableLiveData<>();
        loadMoreStateLiveData = new MutableLiveData<>();
        digitalCollectionLiveData = new MutableLiveData<>();
    }

    public void refresh() {
        offset = 0;
        RetrofitStore.getDefault().create(ProductService.class)
                .getDigitalCollection(GlobalConfigStore.PAGE_SIZE, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<List<DigitalCollectionInfo>>>() {
                    @Override
                    public void onNext(Result<List<DigitalCollectionInfo>> listResult) {
                        if (listResult.isSuccess()) {
                            if (!CollectionUtil.isEmpty(listResult.data)) {
                                // getValue() returns the list object the LiveData already holds,
                                // so that same object is refilled and posted again; a new
                                // ArrayList is made only when nothing has been posted yet.
                                List<DigitalCollectionInfo> value =
                                        digitalCollectionLiveData.getValue();
                                if (value == null) {
                                    value = new ArrayList<>();
                                }
                                // Clearing drops every page added earlier, including pages
                                // appended by loadMore(), so the list again matches offset 0.
                                value.clear();
                                value.addAll(listResult.data);
                                digitalCollectionLiveData.postValue(value);
                                refreshStateLiveData.postValue(RefreshState.SUCCESS);

                            } else {
                                // A successful response with no items reports EMPTY and leaves the
                                // previously posted list as it was.
                                refreshStateLiveData.postValue(RefreshState.EMPTY);

                            }
                        } else {
                            refreshStateLiveData.postValue(RefreshState.ERROR);

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        refreshStateLiveData.postValue(RefreshState.ERROR);
                    }

                    // Called only when the stream ends without an error; it sets the load-more
                    // state back to NONE after a refresh, and after an error the load-more state
                    // keeps its last value.
                    @Override
                    public void onComplete() {
                        loadMoreStateLiveData.postValue(LoadMoreState.NONE);
                    }
                });
    }

    public void loadMore() {
        // The offset is advanced before the request is sent, so the page asked for is the one
        // after the last one requested.
        offset += GlobalConfigStore.PAGE_SIZE;
        RetrofitStore.getDefault().create(ProductService.class)
                .getDigitalCollection(GlobalConfigStore.PAGE_SIZE, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<List<DigitalCollectionInfo>>>() {
                    @Override
                    public void onNext(Result<List<DigitalCollectionInfo>> listResult) {
                        if (listResult.isSuccess()) {
                            if (!CollectionUtil.isEmpty(listResult.data)) {
                                List<DigitalCollectionInfo> value =
                                        digitalCollectionLiveData.getValue();
                                if (value == null) {
                                    value = new ArrayList<>();
                                }
                                // No clear here, so earlier pages stay and the new items go on the
                                // end of the same list object that observers were last given.
                                value.addAll(listResult.data);
                                digitalCollectionLiveData.postValue(value);
                                loadMoreStateLiveData.postValue(LoadMoreState.FINISH);
                            } else {
                                // A successful but empty page is reported as NO_MORE, meaning
                                // there is nothing left to append.
                                loadMoreStateLiveData.postValue(LoadMoreState.NO_MORE);
                            }
                        } else {
                            // The server answered but did not mark the result as a success, which
                            // is reported the same way as a network error below.
                            loadMoreStateLiveData.postValue(LoadMoreState.LOAD_ERROR);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        loadMoreStateLiveData.postValue(LoadMoreState.LOAD_ERROR);
                    }
                });
    }
}
