package tr.com.bralabex.kutil.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives every item of a RecyclerView the same margin on all four sides.
 */
public class MarginDecoration extends RecyclerView.ItemDecoration {
    private int margin;

    /**
     * @param margin margin in pixels
     */
    public MarginDecoration(int margin) {
        this.margin = margin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The offsets of neighbouring items add up, so two items end up 2 × margin apart, while
        // the list's edges get a single margin.
        outRect.set(margin, margin, margin, margin);
    }
}
