package com.cysalix.mita.business.main;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cysalix.mita.R;
import com.cysalix.mita.commonui.activity.BaseLightImmersiveActivity;

/**
 * The main screen: one fragment container and three bottom tabs (home, collection, mine). The
 * switcher keeps the tabs' fragments alive and only hides and shows them.
 */
@Route(path = "/main/home")
public class MainActivity extends BaseLightImmersiveActivity {

    private final MainContentFragmentSwitcher switcher = new MainContentFragmentSwitcher();
    private View[] tabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabs = new View[]{findViewById(R.id.tab_home), findViewById(R.id.tab_collection), findViewById(R.id.tab_mine)};
        for (int i = 0; i < tabs.length; i++) {
            final int tab = i;
            tabs[i].setOnClickListener(v -> selectTab(tab));
        }
        selectTab(MainContentFragmentSwitcher.TAB_HOME);
    }

    private void selectTab(int tab) {
        switcher.onTab(getSupportFragmentManager(), R.id.main_container, tab);
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == tab);
        }
    }
}
