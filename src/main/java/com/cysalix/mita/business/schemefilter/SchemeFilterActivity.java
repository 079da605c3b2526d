/*
 * Screen that runs only the light immersive base setup when created and adds no layout or behavior
 * of its own.
 */
package com.cysalix.mita.business.schemefilter;

import android.os.Bundle;

import com.cysalix.mita.commonui.activity.BaseLightImmersiveActivity;

public class SchemeFilterActivity extends BaseLightImmersiveActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
