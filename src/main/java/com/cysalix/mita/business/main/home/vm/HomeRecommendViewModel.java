/*
 * Holds a paged list of recommended items for a home screen and exposes it, with refresh and
 * load-more status, through LiveData for the UI to observe. refresh() requests the page at offset
 * 0 and replaces the list, and loadMore() moves offset ahead by one page and appends. Both use the
 * shared offset field, so calling loadMore() before any refresh() begins paging at PAGE_SIZE, not
 * at 0. Network work runs on Schedulers.io() and the results are handled on the main thread.
 */
package com.cysalix.mita.business.main.home.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cysalix.mita.api.ProductService;
import com.cysalix.mita.commonui.LoadMoreState;
import com.cysalix.mita.commonui.RefreshState;
import com.cysalix.mita.entity.RecommendInfo;
import com.cysalix.mita.entity.Result;
import com.cysalix.mita.observer.EmptyObserver;
import com.cysalix.mita.store.GlobalConfigStore;
import com.cysalix.mita.store.RetrofitStore;
import com.cysalix.mita.util.CollectionUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class HomeRecommendViewModel extends AndroidViewModel {
    public MutableLiveData<RefreshState> refreshStateLiveData;
    public MutableLiveData<LoadMoreState> loadMoreStateLiveData;
    public MutableLiveData<List<RecommendInfo>> mRecommendLiveData;
    /**
     * Start of the next request: refresh() sets it to 0 and each loadMore() adds PAGE_SIZE, so the
     * second loadMore() after a refresh asks for items starting at 2 × PAGE_SIZE.
     */
    int offset = 0;

    public HomeRecommendViewModel(@NonNull Application application) {
        super(application);
        refreshStateLiveData = new MutableLiveData<>();
        loadMoreStateLiveData = new MutableLiveData<>();
        mRecommendLiveData = new MutableLiveData<>();

    }

    public void refresh() {
        offset = 0;
        RetrofitStore.getDefault().create(ProductService.class)
                .getRecommend(GlobalConfigStore.PAGE_SIZE, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<List<RecommendInfo>>>() {
                    @Override
                    public void onNext(Result<List<RecommendInfo>> listResult) {
                        if (listResult.isSuccess()) {
                            if (!CollectionUtil.isEmpty(listResult.data)) {
                                // Reuses the list held by mRecommendLiveData, or creates one on
                                // the first successful load, so that a single list object is
                                // cleared, filled and posted again each time.
                                List<RecommendInfo> value =
                                        mRecommendLiveData.getValue();
                                if (value == null) {
                                    value = new ArrayList<>();
                                }
                                // Clearing before adding makes the list hold only the first page,
                                // dropping anything loadMore() appended before.
                                value.clear();
                                value.addAll(listResult.data);
                                mRecommendLiveData.postValue(value);
                                refreshStateLiveData.postValue(RefreshState.SUCCESS);

                            } else {
                                // With no items returned, the old list stays posted and only the
                                // state changes to EMPTY.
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

                    // Runs only after a stream that ended without error, and puts the load-more
                    // state back to NONE so that paging state from before the refresh is not
                    // shown.
                    @Override
                    public void onComplete() {
                        loadMoreStateLiveData.postValue(LoadMoreState.NONE);
                    }
                });
    }

    public void loadMore() {
        // Advanced before the call is made, so the request below already uses the next page's
        // start index.
        offset += GlobalConfigStore.PAGE_SIZE;
        RetrofitStore.getDefault().create(ProductService.class)
                .getRecommend(GlobalConfigStore.PAGE_SIZE, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<List<RecommendInfo>>>() {
                    @Override
                    public void onNext(Result<List<RecommendInfo>> listResult) {
                        if (listResult.isSuccess()) {
                            if (!CollectionUtil.isEmpty(listResult.data)) {
                                // The new items are added to the list already held by
                                // mRecommendLiveData, so earlier pages remain and the same list
                                // object is posted again.
                                List<RecommendInfo> value =
                                        mRecommendLiveData.getValue();
                                if (value == null) {
                                    value = new ArrayList<>();
                                }
                                value.addAll(listResult.data);
                                mRecommendLiveData.postValue(value);
                                loadMoreStateLiveData.postValue(LoadMoreState.FINISH);

                            } else {
                                // An empty page after a successful call is taken as the end of the
                                // data and reported as NO_MORE.
                                loadMoreStateLiveData.postValue(LoadMoreState.NO_MORE);
                            }
                        } else {
                            loadMoreStateLiveData.postValue(LoadMoreState.LOAD_ERROR);
                        }
                    }

                    // Both a transport error and a result that is not a success (above) end as
                    // LOAD_ERROR.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        loadMoreStateLiveData.postValue(LoadMoreState.LOAD_ERROR);
                    }
                });
    }

}
