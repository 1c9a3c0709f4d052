/*
 * Gives each grid cell offsets so that every column ends up the same width and the rows are evenly
 * spaced; it assumes each item takes exactly one column.
 */
package com.milalor.tigoshop.ui.lvi;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid: the horizontal gap between columns, the vertical one
 * between rows, none at the outer edges.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int verticalSpace;
    private final int horizontalSpace;
    private final int spanCount;

    public GridSpacingDecoration(int verticalSpace, int horizontalSpace, int spanCount) {
        this.verticalSpace = verticalSpace;
        this.horizontalSpace = horizontalSpace;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // With 3 columns and a 30px gap, the columns get left/right offsets of 0/20, 10/10 and
        // 20/0, so each gap between cells is 30 and every cell loses 20 in total.
        outRect.left = column * horizontalSpace / spanCount;
        outRect.right = horizontalSpace - (column + 1) * horizontalSpace / spanCount;
        // Only the first row has no top offset.
        outRect.top = position >= spanCount ? verticalSpace : 0;
    }
}
