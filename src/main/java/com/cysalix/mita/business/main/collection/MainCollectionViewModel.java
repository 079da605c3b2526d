/*
 * Loads the collection list in batches from CollectionService and reports every outcome through
 * public LiveData fields that the fragment observes. refresh restarts at offset 0 and replaces the
 * contents of the held list, while loadMore advances the shared page offset and appends to that
 * same list. Both methods post the server's total count as well. Each request runs on the io
 * scheduler, and its results are handled on the main thread. confirmGive acknowledges a returned
 * gift and reports success together with the server's message.
 */
package com.cysalix.mita.business.main.collection;

import android.app.Application;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cysalix.mita.api.CollectionService;
import com.cysalix.mita.api.ErrorCode;
import com.cysalix.mita.commonui.LoadMoreState;
import com.cysalix.mita.commonui.RefreshState;
import com.cysalix.mita.entity.CollectionInfo;
import com.cysalix.mita.entity.CollectionListBean;
import com.cysalix.mita.entity.Result;
import com.cysalix.mita.observer.EmptyObserver;
import com.cysalix.mita.store.GlobalConfigStore;
import com.cysalix.mita.store.RetrofitStore;
import com.cysalix.mita.util.CollectionUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MainCollectionViewModel extends AndroidViewModel {
    public MutableLiveData<RefreshState> refreshStateLiveData = new MutableLiveData<>();
    public MutableLiveData<LoadMoreState> loadMoreStateLiveData = new MutableLiveData<>();
    /**
     * first is whether the confirm succeeded; second is the server message, or a message built
     * from the exception, which the fragment shows only on failure.
     */
    public MutableLiveData<Pair<Boolean,String>> dialogConfirmResult = new MutableLiveData<>();

    public MutableLiveData<Integer> countLiveData = new MutableLiveData<>();
    /**
     * Holds one list instance that refresh clears and refills and loadMore appends to.
     */
    public MutableLiveData<List<CollectionInfo>> collectionsLiveData = new MutableLiveData<>();

    public MainCollectionViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * An item offset, not a page number: it moves in steps of PAGE_SIZE. If PAGE_SIZE were 20,
     * refresh asks for offset 0 and two loadMore calls then ask for 20 and 40.
     */
    int page = 0;

    public void refresh() {
        page = 0;
        CollectionService collectionService = RetrofitStore.getDefault().create(CollectionService.class);
        collectionService.getCollectionList(GlobalConfigStore.PAGE_SIZE, page).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<CollectionListBean>>() {
                    @Override
                    public void onNext(Result<CollectionListBean> listResult) {
                        if (listResult.isSuccess()) {
                            if (!CollectionUtil.isEmpty(listResult.data.list)) {
                                // Clearing before addAll makes a refresh replace the rows instead
                                // of appending to those already loaded.
                                List<CollectionInfo> collections = collectionsLiveData.getValue();
                                if (collections == null) {
                                    collections = new ArrayList<>();
                                }
                                collections.clear();
                                collections.addAll(listResult.data.list);
                                collectionsLiveData.postValue(collections);
                                refreshStateLiveData.postValue(RefreshState.SUCCESS);
                            }else {
                                // No rows of an earlier refresh stay under the empty view.
                                collectionsLiveData.postValue(new ArrayList<>());
                                refreshStateLiveData.postValue(RefreshState.EMPTY);
                            }
                            // The total is posted on every successful response, including an empty
                            // one.
                            countLiveData.postValue(listResult.data.total);
                        } else {
                            // A login-required code is shown as an empty list with count 0 rather
                            // than as an error, so the fragment offers its login prompt instead of
                            // the retry view.
                            if (listResult.code == ErrorCode.CODE_USER_LOGIN){
                                collectionsLiveData.postValue(new ArrayList<>());
                                refreshStateLiveData.postValue(RefreshState.EMPTY);
                                countLiveData.postValue(0);
                            }else{
                                refreshStateLiveData.postValue(RefreshState.ERROR);
                                countLiveData.postValue(0);
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        e.printStackTrace();
                        // A transport failure only reports ERROR, so the rows and count from the
                        // last successful load stay in place.
                        refreshStateLiveData.postValue(RefreshState.ERROR);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // RxJava calls onComplete only when no onError occurred, so the footer is
                        // reset for paging only after a refresh that did not fail.
                        loadMoreStateLiveData.postValue(LoadMoreState.NONE);
                    }
                });
    }

    public void loadMore() {
        // The offset advances before the request and is rolled back if the request fails, so a
        // later call asks for the same batch again. Refresh sets it back to 0.
        page += GlobalConfigStore.PAGE_SIZE;
        CollectionService collectionService = RetrofitStore.getDefault().create(CollectionService.class);
        collectionService.getCollectionList(GlobalConfigStore.PAGE_SIZE, page).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<CollectionListBean>>() {
                    @Override
                    public void onNext(Result<CollectionListBean> listResult) {
                        if (listResult.isSuccess()) {
                            // New rows go onto the end of the held list, and the same instance is
                            // posted again.
                            if (!CollectionUtil.isEmpty(listResult.data.list)) {
                                List<CollectionInfo> collections = collectionsLiveData.getValue();
                                if (collections == null) {
                                    collections = new ArrayList<>();
                                }
                                collections.addAll(listResult.data.list);
                                collectionsLiveData.postValue(collections);
                                loadMoreStateLiveData.postValue(LoadMoreState.FINISH);
                            }else {
                                // An empty batch marks the end of the list; the offset stays where
                                // it was advanced to.
                                loadMoreStateLiveData.postValue(LoadMoreState.NO_MORE);
                            }
                            countLiveData.postValue(listResult.data.total);
                        } else if (listResult.code != ErrorCode.CODE_USER_LOGIN) {
                            // Undoes the advance made before the request, so a retry asks for the
                            // same offset. A login-required response skips this branch and posts
                            // nothing.
                            page -= GlobalConfigStore.PAGE_SIZE;
                            loadMoreStateLiveData.postValue(LoadMoreState.LOAD_ERROR);
                            countLiveData.postValue(0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        page -= GlobalConfigStore.PAGE_SIZE;
                        loadMoreStateLiveData.postValue(LoadMoreState.LOAD_ERROR);
                    }
                });
    }


    /**
     * Reports only through dialogConfirmResult; the fragment reloads on success and shows the
     * message on failure.
     */
    public void confirmGive(String id) {
        CollectionService collectionService = RetrofitStore.getDefault().create(CollectionService.class);
        collectionService.confirmGive(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<Object>>() {
                    @Override
                    public void onNext(Result<Object> result) {
                        super.onNext(result);
                        dialogConfirmResult.postValue(new Pair<>(result.isSuccess(),result.message));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A transport failure is reported as a failed confirm, with a message
                        // built from the exception so the toast still has text.
                        dialogConfirmResult.postValue(new Pair<>(false, ErrorCode.exceptionToMsg(e)));
                    }
                });
    }
}
