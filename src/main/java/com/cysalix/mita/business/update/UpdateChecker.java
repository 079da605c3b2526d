package com.cysalix.mita.business.update;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.cysalix.mita.entity.UpdateInfo;
import com.cysalix.mita.util.PackageUtils;

public class UpdateChecker {
    public MutableLiveData<UpdateInfo> updateLiveData = new MutableLiveData<>();

    private UpdateChecker() {

    }

    public static UpdateChecker getInstance() {
        return UpdateCheckerHolder.INSTANCE;
    }

    public void checkUpdate() {

    }

    /**
     * True when the posted update info is newer than the installed version; false when it is not,
     * or when none has been posted.
     */
    public boolean shouldUpdate(Context context) {
        UpdateInfo updateInfo = updateLiveData.getValue();
        if (updateInfo == null) {
            return false;
        }
        return updateInfo.getBuildBuildVersion() > PackageUtils.getVersionCode(context);
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialisation makes that thread-safe.
     */
    private static class UpdateCheckerHolder {
        private static final UpdateChecker INSTANCE = new UpdateChecker();
    }
}
