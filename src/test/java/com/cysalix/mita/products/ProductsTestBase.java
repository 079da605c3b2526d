package com.cysalix.mita.products;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cysalix.mita.AppTestBase;
import com.cysalix.mita.R;
import com.cysalix.mita.business.main.MainActivity;
import com.cysalix.mita.business.main.home.fragment.MainHomeFragment;

import java.time.LocalDateTime;

import stubserver.State;

/**
 * Shared steps of the home and product tests: the home pages, list rows and texts on screen.
 */
public abstract class ProductsTestBase extends AppTestBase {

    /** The home tab's page at index (0 collections, 1 calendar, 2 recommendations), selected by its tab. */
    static Fragment homePage(MainActivity main, int index) {
        Fragment home = main.getSupportFragmentManager().findFragmentByTag(MainHomeFragment.class.getName());
        ViewGroup tabs = home.getView().findViewById(R.id.common_tab_layout);
        tabs.getChildAt(index).performClick();
        ViewPager pager = home.getView().findViewById(R.id.common_view_pager);
        Fragment[] page = new Fragment[1];
        idleUntil(() -> {
            page[0] = (Fragment) pager.getAdapter().instantiateItem(pager, index);
            return page[0].getView() != null;
        }, 5000);
        return page[0];
    }

    /** The page's list once it holds more than min rows. */
    static RecyclerView list(Fragment page, int min) {
        RecyclerView rv = page.getView().findViewById(R.id.common_recycler_view);
        idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > min, 10000);
        return rv;
    }

    /** The row view at position, scrolled into view. */
    static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        idleUntil(() -> rv.findViewHolderForAdapterPosition(position) != null, 5000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** A server time, seconds from now. */
    static String fromNow(long seconds) {
        return LocalDateTime.now().plusSeconds(seconds).format(State.TIME);
    }

    static void assertStarted(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }
}
