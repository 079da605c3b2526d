/*
 * Draws the page under a transparent status bar, and turns the bar's icons dark for light pages on
 * Android 6.0 (M) and above.
 */
package com.cysalix.mita.commonui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Draws the page under a transparent status bar; light pages get dark status bar icons.
 */
public class StatusBarUtil {

    public static void setStatusBar(Activity activity, boolean lightPage) {
        Window window = activity.getWindow();
        // setStatusBarColor takes effect only when the window draws the system bar backgrounds, so
        // this flag comes first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN places content under the status bar, and LAYOUT_STABLE keeps the
        // layout insets steady when bars change.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // LIGHT_STATUS_BAR exists from API 23; below it the icons stay light even on light pages.
        if (lightPage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // setSystemUiVisibility replaces all earlier flags with this set instead of adding to
        // them.
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
