/*
 * Fetches a recommendation's detail and its related digital collections through ProductService,
 * running each request on the io scheduler and handling the result on the main thread. Results
 * reach the screen only through the public LiveData fields. The detail goes to recommendLiveData
 * and its failures to errorMsgLiveData. Every related-collection method writes into the one list
 * held by relatedCollectionLiveData. getRecommendRelated and getRelatedCollection replace that
 * list's contents. loadMoreRelatedCollection takes its offset from the list's current size,
 * appends the page it receives and reports the outcome through loadMoreStateLiveData.
 */
package com.cysalix.mita.business.recommenddetail;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cysalix.mita.api.ErrorCode;
import com.cysalix.mita.api.ProductService;
import com.cysalix.mita.commonui.LoadMoreState;
import com.cysalix.mita.entity.DigitalCollectionInfo;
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

public class RecommendDetailViewModel extends AndroidViewModel {

    public MutableLiveData<RecommendInfo> recommendLiveData = new MutableLiveData<>();
    /**
     * Posted only by getRecommendDetail: the server's message for a result that is not successful,
     * or ErrorCode's text for a thrown error.
     */
    public MutableLiveData<String> errorMsgLiveData = new MutableLiveData<>();
    /**
     * Shared by all three related-collection methods, which change the held list in place and post
     * that same instance back rather than a copy.
     */
    public MutableLiveData<List<DigitalCollectionInfo>> relatedCollectionLiveData = new MutableLiveData<>();
    /**
     * Posted only by loadMoreRelatedCollection, once per response: FINISH, NO_MORE or LOAD_ERROR.
     */
    public MutableLiveData<LoadMoreState> loadMoreStateLiveData = new MutableLiveData<>();

    public RecommendDetailViewModel(Application application) {
        super(application);
    }

    public void getRecommendDetail(String id) {
        RetrofitStore.getDefault().create(ProductService.class).getRecommendDetail(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<RecommendInfo>>() {
                    @Override
                    public void onNext(Result<RecommendInfo> recommendInfoResult) {
                        super.onNext(recommendInfoResult);
                        // On success the data is posted as it is. Any other result posts only the
                        // message, and recommendLiveData keeps its previous value.
                        if (recommendInfoResult.isSuccess()) {
                            recommendLiveData.postValue(recommendInfoResult.data);
                        } else {
                            errorMsgLiveData.postValue(recommendInfoResult.message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        errorMsgLiveData.postValue(ErrorCode.exceptionToMsg(e));
                    }
                });
    }

    public void getRecommendRelated(List<String> ids) {
        // With no ids, no request is made and no LiveData changes, so the list keeps whatever it
        // held before.
        if (CollectionUtil.getCount(ids) <= 0) {
            return;
        }
        // Join the ids into a comma-separated list without a trailing comma
        StringBuilder stringBuilder = new StringBuilder();
        for (String id : ids) {
            stringBuilder.append(id);
            stringBuilder.append(",");
        }
        String productIds = stringBuilder.toString();
        // With ids [7, 9] the builder holds "7,9," (length 4), and substring(0, 3) gives "7,9".
        if (stringBuilder.length() > 1) {
            productIds = stringBuilder.substring(0, stringBuilder.length() - 1);
        }
        RetrofitStore.getDefault().create(ProductService.class).getRecommendRelated(productIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<List<DigitalCollectionInfo>>>() {
                    @Override
                    public void onNext(Result<List<DigitalCollectionInfo>> listResult) {
                        super.onNext(listResult);
                        // A failed or empty response leaves the current list unchanged, and
                        // onError below posts nothing either.
                        if (listResult.isSuccess() && !CollectionUtil.isEmpty(listResult.data)) {
                            List<DigitalCollectionInfo> value = relatedCollectionLiveData.getValue();
                            if (value == null) {
                                value = new ArrayList<>();
                            }
                            // Clearing first makes this a replace, not an append. The list ends up
                            // holding exactly the new items, in the order the server sent them.
                            value.clear();
                            value.addAll(listResult.data);
                            relatedCollectionLiveData.postValue(value);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    public void getRelatedCollection(String id) {
        // Always asks for the first page, PAGE_SIZE items from offset 0, and replaces the list the
        // same way getRecommendRelated does.
        RetrofitStore.getDefault().create(ProductService.class).relatedCollection(id, GlobalConfigStore.PAGE_SIZE, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<List<DigitalCollectionInfo>>>() {
                    @Override
                    public void onNext(Result<List<DigitalCollectionInfo>> listResult) {
                        super.onNext(listResult);
                        if (listResult.isSuccess() && !CollectionUtil.isEmpty(listResult.data)) {
                            List<DigitalCollectionInfo> value = relatedCollectionLiveData.getValue();
                            if (value == null) {
                                value = new ArrayList<>();
                            }
                            value.clear();
                            value.addAll(listResult.data);
                            relatedCollectionLiveData.postValue(value);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    public void loadMoreRelatedCollection(String id) {
        // The offset is the number of items already held: with 10 loaded, the next page of 10
        // starts at 10, and with none yet it starts at 0.
        RetrofitStore.getDefault().create(ProductService.class).relatedCollection(id, GlobalConfigStore.PAGE_SIZE,
                relatedCollectionLiveData.getValue() == null ? 0 : relatedCollectionLiveData.getValue().size())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<List<DigitalCollectionInfo>>>() {
                    @Override
                    public void onNext(Result<List<DigitalCollectionInfo>> listResult) {
                        super.onNext(listResult);
                        // A result that is not successful posts LOAD_ERROR. A successful page with
                        // items is appended and posts FINISH. A successful empty page posts
                        // NO_MORE.
                        if (!listResult.isSuccess()) {
                            loadMoreStateLiveData.postValue(LoadMoreState.LOAD_ERROR);
                        } else if (!CollectionUtil.isEmpty(listResult.data)) {
                            List<DigitalCollectionInfo> value = relatedCollectionLiveData.getValue();
                            if (value == null) {
                                value = new ArrayList<>();
                            }
                            // There is no clear here, so the new page follows the items already
                            // held, and the next call's offset grows by this page's size.
                            value.addAll(listResult.data);
                            relatedCollectionLiveData.postValue(value);
                            loadMoreStateLiveData.postValue(LoadMoreState.FINISH);
                        } else {
                            loadMoreStateLiveData.postValue(LoadMoreState.NO_MORE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A thrown error is reported the same way as a result that is not
                        // successful.
                        loadMoreStateLiveData.postValue(LoadMoreState.LOAD_ERROR);
                    }
                });
    }
}
