/*
 * Spaces items in a grid RecyclerView. The column comes from adapter position modulo span count,
 * and the horizontal gap is shared between neighbours by column; rows are split by half the
 * vertical gap, with no top offset on the first row.
 */
package com.cysalix.mita.business.main.collection;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private int mHorizontalSpace;
    private int mVerticalSpace;
    private int mSpanCount;

    public GridItemDecoration(int horizontalSpace, int verticalSpace, int spanCount) {
        super();
        this.mHorizontalSpace = horizontalSpace;
        this.mVerticalSpace = verticalSpace;
        this.mSpanCount = spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // With space 30 and 3 columns: column 0 gets right 20, column 2 gets left 20, the middle
        // gets 10 on each side, so each gap between neighbours is 30. With 2 columns the middle
        // branch is never reached.
        if (position % mSpanCount == 0) {
            outRect.left = 0;
            outRect.right = mHorizontalSpace * (mSpanCount - 1) / mSpanCount;
        } else if (position % mSpanCount == mSpanCount - 1) {
            outRect.left = mHorizontalSpace * (mSpanCount - 1) / mSpanCount;
            outRect.right = 0;
        } else {
            outRect.left = mHorizontalSpace / mSpanCount;
            outRect.right = mHorizontalSpace / mSpanCount;

        }
        // Positions below the span count are the first row and get no top offset; every item gets
        // half the vertical space below, so with 20 the gap between rows is 10 plus 10.
        if (position < mSpanCount) {
            outRect.top = 0;
            outRect.bottom = mVerticalSpace / 2;
        } else {
            outRect.top = mVerticalSpace / 2;
            outRect.bottom = mVerticalSpace / 2;
        }
    }
}
