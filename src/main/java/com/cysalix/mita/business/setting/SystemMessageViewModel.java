/*
 * Holds the state of a paged system message list and a mark-as-read call, and publishes both
 * through LiveData. refresh loads the first page and replaces the list's contents, while loadMore
 * asks for the next page at the shared offset and appends it. Both fetch on the io scheduler and
 * handle the result on the main thread. The list posted to messagesLiveData is one ArrayList
 * reused across calls, emptied by refresh and grown by loadMore. Each page outcome is reported as
 * a RefreshState or LoadMoreState, and noticeSystemRead reports a success flag with a message.
 */
package com.cysalix.mita.business.setting;

import android.app.Application;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cysalix.mita.api.ErrorCode;
import com.cysalix.mita.api.GlobalService;
import com.cysalix.mita.commonui.LoadMoreState;
import com.cysalix.mita.commonui.RefreshState;
import com.cysalix.mita.entity.Result;
import com.cysalix.mita.entity.SystemInfo;
import com.cysalix.mita.observer.EmptyObserver;
import com.cysalix.mita.store.GlobalConfigStore;
import com.cysalix.mita.store.RetrofitStore;
import com.cysalix.mita.util.CollectionUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageViewModel extends AndroidViewModel {
    /**
     * Once it exists, the same list instance is posted each time; refresh and loadMore change its
     * contents in place before posting it.
     */
    public MutableLiveData<List<SystemInfo>> messagesLiveData = new MutableLiveData<>();
    /**
     * Set only by refresh: SUCCESS with data, EMPTY when the first page has no items, and ERROR
     * when the server reports failure or the call throws.
     */
    public MutableLiveData<RefreshState> refreshStateLiveData = new MutableLiveData<>();
    /**
     * Holds whether the read call succeeded, plus the server message or, on a thrown error, a
     * message that ErrorCode derives from the exception.
     */
    public MutableLiveData<Pair<Boolean, String>> systemNotice = new MutableLiveData<>();
    /**
     * Set by refresh (NO_MORE or NONE) and by loadMore (FINISH, NO_MORE or LOAD_ERROR).
     */
    public MutableLiveData<LoadMoreState> loadMoreStateLiveData = new MutableLiveData<>();
    /**
     * The item offset of the next request: refresh resets it to 0 and each loadMore adds 10, the
     * same count requested, so requests go 0, 10, 20.
     */
    int offset = 0;

    public SystemMessageViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The only output is a post to systemNotice, and the message list is left unchanged.
     */
    public void noticeSystemRead(String systemId) {
        RetrofitStore.getDefault().create(GlobalService.class)
                .noticeSystemRead(systemId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<Object>>() {
                    @Override
                    public void onNext(Result<Object> result) {
                        systemNotice.postValue(new Pair<>(result.isSuccess(), result.message));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        systemNotice.postValue(new Pair<>(false, ErrorCode.exceptionToMsg(e)));
                    }
                });
    }

    /**
     * Offset goes back to zero before the request, so the next loadMore, which adds one page to
     * it, asks for the second page.
     */
    public void refresh() {
        offset = 0;
        RetrofitStore.getDefault().create(GlobalService.class)
                .getSystemList(GlobalConfigStore.PAGE_SIZE, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<List<SystemInfo>>>() {
                    @Override
                    public void onNext(Result<List<SystemInfo>> listResult) {
                        if (listResult.isSuccess()) {
                            if (!CollectionUtil.isEmpty(listResult.data)) {
                                // The existing list is emptied and refilled rather than replaced,
                                // so the object held in messagesLiveData keeps its identity; a new
                                // one is made only when nothing has been posted yet.
                                List<SystemInfo> systemInfoList = messagesLiveData.getValue();
                                if (systemInfoList == null)
                                    systemInfoList = new ArrayList<>();
                                systemInfoList.clear();
                                systemInfoList.addAll(listResult.data);
                                messagesLiveData.postValue(systemInfoList);
                                refreshStateLiveData.postValue(RefreshState.SUCCESS);
                                // A first batch shorter than the 10 requested means there is
                                // nothing further to load; a full one opens loading more again,
                                // also after an earlier end of the list.
                                loadMoreStateLiveData.postValue(systemInfoList.size() < GlobalConfigStore.PAGE_SIZE ? LoadMoreState.NO_MORE : LoadMoreState.NONE);
                            } else {
                                // An empty first page leaves the current list and load-more state
                                // as they were, so items from an earlier refresh stay posted.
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
                });
    }


    /**
     * Expects refresh to have loaded the first page: offset starts at zero and is raised by one
     * page before the request, so a first call made without refresh asks for the second page.
     */
    public void loadMore() {
        // Advanced before the request is sent and set back if the batch fails, so a later call
        // asks for the same batch again.
        offset += GlobalConfigStore.PAGE_SIZE;
        RetrofitStore.getDefault().create(GlobalService.class)
                .getSystemList(GlobalConfigStore.PAGE_SIZE, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<List<SystemInfo>>>() {
                    @Override
                    public void onNext(Result<List<SystemInfo>> listResult) {
                        if (listResult.isSuccess()) {
                            if (!CollectionUtil.isEmpty(listResult.data)) {
                                // The new items go after those already posted; if nothing was
                                // posted yet, a new list holding just this page is made.
                                List<SystemInfo> systemInfoList = messagesLiveData.getValue();
                                if (systemInfoList == null)
                                    systemInfoList = new ArrayList<>();
                                systemInfoList.addAll(listResult.data);
                                messagesLiveData.postValue(systemInfoList);
                                loadMoreStateLiveData.postValue(LoadMoreState.FINISH);
                            } else {
                                // An empty page ends paging but keeps offset advanced, so a
                                // further loadMore asks for the page after it.
                                loadMoreStateLiveData.postValue(LoadMoreState.NO_MORE);
                            }
                        } else {
                            // Rolled back both for an unsuccessful result and, in onError below,
                            // for a thrown error, so offset stays on the last page that arrived.
                            offset -= GlobalConfigStore.PAGE_SIZE;
                            loadMoreStateLiveData.postValue(LoadMoreState.LOAD_ERROR);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        offset -= GlobalConfigStore.PAGE_SIZE;
                        loadMoreStateLiveData.postValue(LoadMoreState.LOAD_ERROR);
                    }
                });
    }
}
