/*
 * Builds one TextView per title in a horizontal row and binds it to a ViewPager in both
 * directions: tapping a title sets the pager's current item, and a page change restyles the
 * titles. When the pager's adapter implements IPageAdapter, setViewPager also hands it the
 * fragments and titles, so tabs and pages come from one call. Styling is done entirely in select,
 * which marks exactly the title at the given position.
 */
package com.cysalix.mita.business.main.home.fragment;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.cysalix.mita.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tab titles bound to a ViewPager; the selected title is drawn larger, in the price
 * gradient.
 */
public class GradientTabLayout extends LinearLayout {

    /**
     * A pager adapter that takes its pages from the tab layout.
     */
    public interface IPageAdapter {
        /**
         * Receives the same fragment list and titles that the tab row is built from, so each page
         * and its tab share an index.
         */
        void setPages(List<Fragment> fragments, String[] titles);
    }

    private final List<TextView> tabs = new ArrayList<>();

    public GradientTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * The pages go to the adapter before the tab views are rebuilt; the titles array also sets how
     * many tabs are created.
     */
    public void setViewPager(ViewPager viewPager, String[] titles, FragmentActivity activity, ArrayList<Fragment> fragments) {
        if (viewPager.getAdapter() instanceof IPageAdapter) {
            ((IPageAdapter) viewPager.getAdapter()).setPages(fragments, titles);
        }
        // Removing the old views and clearing the list keeps tabs and the child views in step when
        // the pager is bound again.
        removeAllViews();
        tabs.clear();
        // Padding is 12dp sideways and 6dp up and down; at density 3 that is 36px and 18px.
        int padding = (int) (getResources().getDisplayMetrics().density * 12);
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(activity);
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            final int index = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(index));
            addView(tab);
            tabs.add(tab);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Styles the tabs for the pager's current item straight away, since onPageSelected fires
        // only on later changes.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            TextView tab = tabs.get(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            // Selected titles are 18sp and bold, the others 15sp in the grey colour.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? 18 : 15);
            tab.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // With a shader set, the paint draws the gradient instead of the colour and keeps only
            // its alpha, so white serves as the opaque base under the gradient.
            tab.setTextColor(getResources().getColor(selected ? R.color.white : R.color.color_999));
            // The text is measured after the size and typeface change, so the gradient spans
            // exactly the 18sp bold text from x=0 to its width.
            float width = tab.getPaint().measureText(tab.getText().toString());
            // Clearing the shader on unselected tabs is needed because the paint is reused;
            // otherwise a title that lost selection would keep the gradient.
            tab.getPaint().setShader(selected ? new LinearGradient(0, 0, width, 0,
                    getResources().getColor(R.color.home_product_price_start),
                    getResources().getColor(R.color.home_product_price_end), Shader.TileMode.CLAMP) : null);
            tab.invalidate();
        }
    }
}
