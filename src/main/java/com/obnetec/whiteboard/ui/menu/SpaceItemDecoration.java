/*
 * Gives every RecyclerView item the same empty margin on all four sides.
 */
package com.obnetec.whiteboard.ui.menu;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The base call sets outRect to zero, and all four sides are then overwritten.
        super.getItemOffsets(outRect, view, parent, state);
        // Both neighbours add space, so the gap between two items is twice the space while the
        // outer edges get it once. For example, a space of 8 gives 16 between items and 8 at the
        // edges.
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
        outRect.top = space;
    }
}
