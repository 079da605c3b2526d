/*
 * Loads a schedule of day groups, each with a calendar value and a product list, and flattens it
 * into one list for the UI. In that list, a ScheduledListTitle for each day is followed by that
 * day's products. refresh() and loadMore() page through the schedule with the shared offset field,
 * and the results are exposed through scheduledLiveData and two state LiveData fields. Separate
 * calls also subscribe or unsubscribe and log out, and they report through subscribeResult and
 * logoutResult. Every request runs on the IO scheduler with callbacks on the main thread.
 */
package com.cysalix.mita.business.main.home.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cysalix.mita.api.ProductService;
import com.cysalix.mita.api.UserService;
import com.cysalix.mita.commonui.LoadMoreState;
import com.cysalix.mita.commonui.RefreshState;
import com.cysalix.mita.entity.DigitalCollectionInfo;
import com.cysalix.mita.entity.Result;
import com.cysalix.mita.entity.ScheduledInfo;
import com.cysalix.mita.entity.ScheduledListBase;
import com.cysalix.mita.entity.ScheduledListTitle;
import com.cysalix.mita.observer.EmptyObserver;
import com.cysalix.mita.store.GlobalConfigStore;
import com.cysalix.mita.store.RetrofitStore;
import com.cysalix.mita.util.CollectionUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class HomeScheduledViewModel extends AndroidViewModel {
    public MutableLiveData<RefreshState> refreshStateLiveData;
    public MutableLiveData<LoadMoreState> loadMoreStateLiveData;
    /**
     * Flattened rows: each ScheduledListTitle is followed by the DigitalCollectionInfo items of
     * the same day group, in server order.
     */
    public MutableLiveData<List<ScheduledListBase>> scheduledLiveData;
    /**
     * Raw day groups received since the last refresh; refresh() replaces its contents and
     * loadMore() appends to them.
     */
    private final List<ScheduledInfo> scheduledInfos = new ArrayList<>();
    /**
     * Posted true when the user should be shown as subscribed, by both subscribe() and
     * unsubscribe().
     */
    public MutableLiveData<Boolean> subscribeResult;
    public MutableLiveData<Boolean> logoutResult;

    int offset = 0;

    public HomeScheduledViewModel(@NonNull Application application) {
        super(application);
        refreshStateLiveData = new MutableLiveData<>();
        loadMoreStateLiveData = new MutableLiveData<>();
        scheduledLiveData = new MutableLiveData<>();
        subscribeResult = new MutableLiveData<>();
        logoutResult = new MutableLiveData<>();
    }

    public void subscribe() {
        RetrofitStore.getDefault().create(ProductService.class)
                .subscribe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<Object>>() {
                    @Override
                    public void onNext(Result<Object> objectResult) {
                        // Success means the subscription took effect, so true is posted; a failed
                        // result posts false.
                        subscribeResult.postValue(objectResult.isSuccess());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        subscribeResult.postValue(false);
                    }
                });
    }

    public void unsubscribe() {
        RetrofitStore.getDefault().create(ProductService.class)
                .unsubscribe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<Object>>() {
                    @Override
                    public void onNext(Result<Object> objectResult) {
                        // Inverted on purpose: a successful unsubscribe posts false (no longer
                        // subscribed), and a failed one posts true (still subscribed).
                        subscribeResult.postValue(!objectResult.isSuccess());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On a transport error the subscription is taken to be unchanged, so true
                        // is posted.
                        subscribeResult.postValue(true);
                    }
                });
    }

    public void logout() {
        RetrofitStore.getDefault().create(UserService.class)
                .logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<Object>>() {
                    @Override
                    public void onNext(Result<Object> objectResult) {
                        // Posts true only when the server reports the logout as successful; errors
                        // post false.
                        logoutResult.postValue(objectResult.isSuccess());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        logoutResult.postValue(false);
                    }
                });
    }

    public void refresh() {
        // Reset before the request so the first page is fetched and any later loadMore() counts on
        // from 0.
        offset = 0;
        RetrofitStore.getDefault().create(ProductService.class)
                .getScheduled(GlobalConfigStore.PAGE_SIZE, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<List<ScheduledInfo>>>() {
                    @Override
                    public void onNext(Result<List<ScheduledInfo>> listResult) {
                        if (listResult.isSuccess()) {
                            if (!CollectionUtil.isEmpty(listResult.data)) {
                                // Replacing the raw groups keeps scheduledInfos in step with the
                                // first page only.
                                scheduledInfos.clear();
                                scheduledInfos.addAll(listResult.data);
                                // The list held by scheduledLiveData is reused and rebuilt in
                                // place, and a new one is made only before the first successful
                                // load.
                                List<ScheduledListBase> scheduledListBase =
                                        scheduledLiveData.getValue();
                                if (scheduledListBase == null) {
                                    scheduledListBase = new ArrayList<>();
                                }
                                scheduledListBase.clear();
                                // Example: groups A with products [p1, p2] and B with [] become
                                // [title(A), p1, p2, title(B)], so a day with no products still
                                // shows its title.
                                for (ScheduledInfo info : scheduledInfos) {
                                    scheduledListBase.add(new ScheduledListTitle(info.calendar));
                                    List<DigitalCollectionInfo> productList = info.productList;
                                    if (!CollectionUtil.isEmpty(productList)) {
                                        scheduledListBase.addAll(productList);
                                    }
                                }
                                scheduledLiveData.postValue(scheduledListBase);
                                refreshStateLiveData.postValue(RefreshState.SUCCESS);

                            } else {
                                // An empty first page leaves the old rows posted and reports
                                // EMPTY.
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

                    // Only reached when the stream finishes without error; it clears the load-more
                    // state to NONE after a refresh.
                    @Override
                    public void onComplete() {
                        loadMoreStateLiveData.postValue(LoadMoreState.NONE);
                    }
                });
    }

    public void loadMore() {
        // The offset advances by 10 per call, before the response is known, and goes back if the
        // page fails.
        offset += GlobalConfigStore.PAGE_SIZE;
        RetrofitStore.getDefault().create(ProductService.class)
                .getScheduled(GlobalConfigStore.PAGE_SIZE, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<List<ScheduledInfo>>>() {
                    @Override
                    public void onNext(Result<List<ScheduledInfo>> listResult) {
                        if (listResult.isSuccess()) {
                            if (!CollectionUtil.isEmpty(listResult.data)) {
                                // Raw groups are appended so that scheduledInfos holds every page
                                // loaded since the last refresh.
                                scheduledInfos.addAll(listResult.data);
                                List<ScheduledListBase> scheduledListBase =
                                        scheduledLiveData.getValue();
                                if (scheduledListBase == null) {
                                    scheduledListBase = new ArrayList<>();
                                }
                                // Only the new page is flattened and added to the end of the
                                // existing rows, so earlier rows are not rebuilt or repeated.
                                for (ScheduledInfo info : listResult.data) {
                                    scheduledListBase.add(new ScheduledListTitle(info.calendar));
                                    List<DigitalCollectionInfo> productList = info.productList;
                                    if (!CollectionUtil.isEmpty(productList)) {
                                        scheduledListBase.addAll(productList);
                                    }
                                }
                                scheduledLiveData.postValue(scheduledListBase);
                                loadMoreStateLiveData.postValue(LoadMoreState.FINISH);

                            } else {
                                // A successful empty page means no further groups; the offset
                                // stays advanced.
                                loadMoreStateLiveData.postValue(LoadMoreState.NO_MORE);
                            }
                        } else {
                            // Undoing the advance means the next loadMore() asks for the same page
                            // again.
                            offset -= GlobalConfigStore.PAGE_SIZE;
                            loadMoreStateLiveData.postValue(LoadMoreState.LOAD_ERROR);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Network errors roll back the offset in the same way as a failed result.
                        offset -= GlobalConfigStore.PAGE_SIZE;
                        loadMoreStateLiveData.postValue(LoadMoreState.LOAD_ERROR);
                    }
                });
    }
}
