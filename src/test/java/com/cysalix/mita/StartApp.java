/*
 * Drives the app from launch to the main screen, waits for the home banner and list to load, then
 * prints the bottom tabs, home tabs, banner items, message card and list rows as text.
 */
package com.cysalix.mita;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysalix.mita.business.main.MainActivity;
import com.cysalix.mita.entity.BannerBean;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command (see README): runs the app from its launcher against the stand-in server,
 * agrees to the first-launch dialog and prints what the main screen shows. Not part of the test
 * run; select it with -Dtest=StartApp.
 */
@Config(qualifiers = "w411dp-h3000dp")
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        System.out.println("stand-in server: " + server.apiUrl());
        MainActivity main = startFromSplash();
        Banner<?, ?> banner = main.findViewById(R.id.home_banner);
        RecyclerView list = main.findViewById(R.id.common_recycler_view);
        // Waits up to 15 seconds for banner data and over five list rows, then prints whatever has
        // loaded; the tall screen in @Config lets that many rows be laid out.
        idleUntil(() -> banner.getRealCount() > 0 && list.getChildCount() > 5, 15000);

        System.out.println("== main screen ==");
        // Reads from the home tab's parent so the home tab's sibling tabs are listed with it.
        System.out.println("tabs: " + texts(main.findViewById(R.id.tab_home).getParent()));
        System.out.println("home tabs: " + texts(main.findViewById(R.id.common_tab_layout)));
        for (int i = 0; i < banner.getRealCount(); i++) {
            BannerBean bean = (BannerBean) banner.getAdapter().getData(i);
            System.out.println("banner " + (i + 1) + ": " + bean.title + " " + bean.imageUrl);
        }
        System.out.println("message card: " + texts(main.findViewById(R.id.login_container)));
        // Only rows the list has laid out are children; rows with no visible text are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = texts(list.getChildAt(i));
            if (!row.isEmpty()) {
                System.out.println("row " + (i + 1) + ": " + row);
            }
        }
    }

    /**
     * Depth-first over the view tree, collecting non-empty text of visible TextViews in child
     * order; takes Object because getParent() returns a ViewParent.
     */
    private static List<String> texts(Object view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getVisibility() == View.VISIBLE) {
            String text = ((TextView) view).getText().toString();
            if (!text.isEmpty()) {
                out.add(text);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }
}
