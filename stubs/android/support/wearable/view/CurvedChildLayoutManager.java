/*
 * Stand-in for the Wear OS support library (android.support.wearable), which no registry serves
 * here: only the members that this app calls. A vertical list that hands each child to
 * updateChild whenever it lays out or scrolls. The library's own updateChild bends the rows along
 * a round screen; here they stay straight.
 */
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CurvedChildLayoutManager extends LinearLayoutManager {

    public CurvedChildLayoutManager(Context context) {
        super(context);
    }

    public void updateChild(View child, WearableRecyclerView parent) {
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        updateChildren();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        updateChildren();
        return scrolled;
    }

    private void updateChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            updateChild(child, (WearableRecyclerView) child.getParent());
        }
    }
}
