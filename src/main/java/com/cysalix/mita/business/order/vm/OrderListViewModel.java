/*
 * Loads a paged list of orders filtered by status and publishes it together with separate refresh
 * and load-more states. refresh resets the offset and replaces the list contents; loadMore
 * advances the offset by the page size and appends. Both share the page field and the list held in
 * orderInfoLiveData. Because page starts at 0 and loadMore advances it first, calling loadMore
 * without a refresh starts at the second page. Requests run on the IO scheduler and are observed
 * on the main thread.
 */
package com.cysalix.mita.business.order.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cysalix.mita.api.OrderService;
import com.cysalix.mita.commonui.LoadMoreState;
import com.cysalix.mita.commonui.RefreshState;
import com.cysalix.mita.entity.OrderInfo;
import com.cysalix.mita.entity.Result;
import com.cysalix.mita.observer.EmptyObserver;
import com.cysalix.mita.store.GlobalConfigStore;
import com.cysalix.mita.store.RetrofitStore;
import com.cysalix.mita.util.CollectionUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class OrderListViewModel extends AndroidViewModel {
    public MutableLiveData<RefreshState> refreshStateLiveData = new MutableLiveData<>();
    public MutableLiveData<LoadMoreState> loadMoreStateLiveData = new MutableLiveData<>();
    public MutableLiveData<List<OrderInfo>> orderInfoLiveData = new MutableLiveData<>();

    // offset of the current page; advances by the page size of 10
    int page = 0;

    public OrderListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * status is passed to the request unchanged, so appended pages match this list only if
     * loadMore is given the same value.
     */
    public void refresh(int status) {

        page = 0;

        OrderService service = RetrofitStore.getDefault().create(OrderService.class);
        service.getOrderList(GlobalConfigStore.PAGE_SIZE, page, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<List<OrderInfo>>>() {
                    @Override
                    public void onNext(Result<List<OrderInfo>> listResult) {
                        if (!listResult.isSuccess()) {
                            refreshStateLiveData.postValue(RefreshState.ERROR);
                        } else {
                            if (!CollectionUtil.isEmpty(listResult.data)) {
                                // The list already held by the LiveData is cleared and refilled in
                                // place, then posted again, so observers receive the same instance
                                // they already hold with new contents.
                                List<OrderInfo> cache = orderInfoLiveData.getValue();
                                if (cache == null) {
                                    cache = new ArrayList<>();
                                }
                                cache.clear();
                                cache.addAll(listResult.data);
                                orderInfoLiveData.postValue(cache);
                                refreshStateLiveData.postValue(RefreshState.SUCCESS);
                            } else {
                                // An empty first page publishes a fresh empty list together with
                                // the EMPTY state, so the previous orders are no longer shown.
                                orderInfoLiveData.postValue(new ArrayList<>());
                                refreshStateLiveData.postValue(RefreshState.EMPTY);
                            }

                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        refreshStateLiveData.postValue(RefreshState.ERROR);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // onComplete follows a successful onNext but is not called after onError,
                        // so load-more is reset to NONE only when the refresh request itself did
                        // not fail.
                        loadMoreStateLiveData.postValue(LoadMoreState.NONE);
                    }
                });
    }

    public void loadMore(int status) {
        // The offset advances before the request is made and goes back if the page fails, so a
        // later call asks for the same page again.
        page += GlobalConfigStore.PAGE_SIZE;

        OrderService service = RetrofitStore.getDefault().create(OrderService.class);
        // Example: page is 0 after refresh, the first loadMore asks for offset PAGE_SIZE and a
        // second asks for twice that. If the second fails, page drops back to PAGE_SIZE and the
        // next call repeats it.
        service.getOrderList(GlobalConfigStore.PAGE_SIZE, page, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<List<OrderInfo>>>() {
                    @Override
                    public void onNext(Result<List<OrderInfo>> listResult) {
                        if (!listResult.isSuccess()) {
                            page -= GlobalConfigStore.PAGE_SIZE;
                            loadMoreStateLiveData.postValue(LoadMoreState.LOAD_ERROR);
                        } else {
                            if (!CollectionUtil.isEmpty(listResult.data)) {
                                List<OrderInfo> cache = orderInfoLiveData.getValue();
                                if (cache == null) {
                                    cache = new ArrayList<>();
                                }
                                // New orders are appended to the held list; if no list is held
                                // yet, a new list holds just this page.
                                cache.addAll(listResult.data);
                                orderInfoLiveData.postValue(cache);
                                loadMoreStateLiveData.postValue(LoadMoreState.FINISH);
                            } else {
                                // An empty page keeps the advanced offset, so a further loadMore
                                // asks for the page after it.
                                loadMoreStateLiveData.postValue(LoadMoreState.NO_MORE);
                            }

                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Transport failures undo the offset advance in the same way a failed
                        // response does.
                        page -= GlobalConfigStore.PAGE_SIZE;
                        loadMoreStateLiveData.postValue(LoadMoreState.LOAD_ERROR);
                    }
                });

    }
}
