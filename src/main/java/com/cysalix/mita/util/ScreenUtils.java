/*
 * Converts dp to pixels by the system density, rounded: 10dp at 2.75 gives 28.
 */
package com.cysalix.mita.util;

import android.content.res.Resources;

public class ScreenUtils {

    public static int dip2Px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
