/*
 * Stand-in for the Wear OS support library (android.support.wearable), which no registry serves
 * here: only the members that this app calls. A RecyclerView that can pad its ends so that the
 * first and last rows can scroll to its middle.
 */
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class WearableRecyclerView extends RecyclerView {

    private boolean centerEdgeItems;

    public WearableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterEdgeItems(boolean centerEdgeItems) {
        this.centerEdgeItems = centerEdgeItems;
        setClipToPadding(!centerEdgeItems);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (centerEdgeItems && getChildCount() > 0) {
            int padding = (getHeight() - getChildAt(0).getHeight()) / 2;
            if (padding != getPaddingTop()) {
                // Laid out again from the first row, which now starts at the middle.
                setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
                scrollToPosition(0);
                super.onLayout(changed, left, top, right, bottom);
            }
        }
    }
}
