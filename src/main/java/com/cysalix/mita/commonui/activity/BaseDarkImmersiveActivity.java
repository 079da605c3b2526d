/*
 * An activity base that injects ARouter fields after super.onCreate and then sets the status bar
 * with the dark flag false.
 */
package com.cysalix.mita.commonui.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysalix.mita.commonui.StatusBarUtil;

public class BaseDarkImmersiveActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ARouter.getInstance().inject(this);
        StatusBarUtil.setStatusBar(this, false);
    }
}
