/*
 * Loads the current user's invitation record from the user service on an IO thread and handles the
 * reply on the main thread. The reply is exposed through two LiveData fields: the list of invited
 * users and the invite count. A failed result leaves the list as it was and sets the count to 0.
 */
package com.cysalix.mita.business.invitation.vm;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cysalix.mita.api.UserService;
import com.cysalix.mita.entity.Result;
import com.cysalix.mita.observer.EmptyObserver;
import com.cysalix.mita.store.RetrofitStore;
import com.cysalix.mita.util.CollectionUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class InvitationRecordViewModel extends AndroidViewModel {

  public MutableLiveData<Integer> countLiveData = new MutableLiveData<>();

  public MutableLiveData<List<InviteRecordBean.InviteInfoDtoListBean>> inviteRecord = new MutableLiveData<>();

  public InvitationRecordViewModel(Application application) {
    super(application);
  }

  public void getData() {
    RetrofitStore.getDefault().create(UserService.class)
        .inviteRecord()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new EmptyObserver<Result<InviteRecordBean>>() {
          @Override
          public void onNext(Result<InviteRecordBean> result) {
            if (result.isSuccess()) {
              if (!CollectionUtil.isEmpty(result.data.inviteInfoDtoList)) {
                // The existing list object is reused: it is cleared, refilled and posted again, so
                // observers receive the same instance with new contents.
                List<InviteRecordBean.InviteInfoDtoListBean> value = inviteRecord.getValue();
                if (value == null) {
                  value = new ArrayList<>();
                }
                value.clear();
                value.addAll(result.data.inviteInfoDtoList);
                inviteRecord.postValue(value);
              } else {
                // A successful result with an empty or missing list posts a fresh empty list, so
                // observers drop any earlier entries.
                inviteRecord.postValue(new ArrayList<>());
              }
              // The count is posted as received. It may be null, since inviteCount is an Integer.
              countLiveData.postValue(result.data.inviteCount);
            } else {
              countLiveData.postValue(0);
            }
          }

          @Override
          public void onError(Throwable e) {
            super.onError(e);
          }
        });
  }
}
