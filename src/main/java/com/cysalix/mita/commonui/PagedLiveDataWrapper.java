/*
 * Gathers paged list data for observers. updateData appends a page, refreshData replaces the whole
 * list and resets to page 1, and callers post the state values.
 */
package com.cysalix.mita.commonui;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

public class PagedLiveDataWrapper<T> {

    public int pageIndex = 0;
    public int isHistory = 0;
    public final MutableLiveData<List<T>> mAllLiveData = new MutableLiveData<>();
    public final MutableLiveData<LoadMoreState> mLoadMoreState = new MutableLiveData<>();
    public final MutableLiveData<RefreshState> mRefreshLiveData = new MutableLiveData<>();
    /** The list last posted, which getValue() only returns once the post has been dispatched. */
    private List<T> mLatest;


    public void updateData(int index, List<T> data) {
        if (data != null && !data.isEmpty()) {
            pageIndex = index;
            // postValue is asynchronous, so getValue() could still be stale. If page 2 and page 3
            // are posted back to back, both would append to page 1 and page 2 would be lost.
            List<T> oldList = mLatest;
            if (oldList == null || oldList.isEmpty()) {
                mAllLiveData.postValue(mLatest = data);
            } else {
                // A new list is built so the list already posted is never changed.
                List<T> newList = new ArrayList<>(oldList);
                newList.addAll(data);
                mAllLiveData.postValue(mLatest = newList);
            }
        }
    }

    public void refreshData(List<T> data) {
        pageIndex = 1;
        mAllLiveData.postValue(mLatest = data);
    }

    /**
     * Inside this class this nested enum hides the top-level LoadMoreState, so mLoadMoreState uses
     * this one.
     */
    public enum LoadMoreState {
        NONE, LOADING, NO_MORE, LOAD_ERROR, FINISH, DISABLE
    }
}
