/*
 * Spaces the tiles of a horizontal list evenly: every tile gets the gap on its right, and only the
 * first tile also gets it on its left.
 */
package app.browser.module.homeview.widget.cover;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Space between the tiles of a horizontal list.
 */
public class CoverItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public CoverItemDecoration(int spacePx) {
        mSpace = spacePx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With 3 tiles and a gap of 8 px, the row reads 8, tile, 8, tile, 8, tile, 8, so there is
        // no double gap between tiles.
        outRect.left = parent.getChildAdapterPosition(view) == 0 ? mSpace : 0;
        outRect.right = mSpace;
    }
}
