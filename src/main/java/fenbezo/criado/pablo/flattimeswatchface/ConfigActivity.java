/*
 * Shows a curved, scrolling list of the watch face's five complication slots and opens the system
 * provider chooser for the one tapped. onCreate connects a WearableRecyclerView to
 * ChildLayoutManager and ConfigurationAdapter. ChildLayoutManager shrinks each row by its distance
 * from the screen's vertical centre. ConfigurationAdapter labels each row from a string array and
 * launches the chooser when a row is tapped. The adapter position doubles as the complication id
 * passed to the chooser, so slot ids run 0 to 4.
 */
package fenbezo.criado.pablo.flattimeswatchface;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.view.CurvedChildLayoutManager;
import android.support.wearable.view.WearableRecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ConfigActivity extends WearableActivity {

    WearableRecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_activity);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new ChildLayoutManager(this));
        recyclerView.setAdapter(new ConfigurationAdapter(this));
        // Lets the first and last rows scroll to the vertical centre, where ChildLayoutManager
        // draws them at full size.
        recyclerView.setCenterEdgeItems(true);
    }

    class ChildLayoutManager extends CurvedChildLayoutManager {

        /**
         * Upper bound on the shrink amount, so an item is never scaled below 0.35 of its size.
         */
        private static final float MAX_ICON_PROGRESS = 0.65f;

        /**
         * Only used inside updateChild, where it holds the last laid-out child's distance from the
         * middle as a fraction of the parent's height.
         */
        private float mProgressToCenter;

        ChildLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void updateChild(View child, WearableRecyclerView parent) {
            // The base curved layout positions the child first, and the scale below is applied on
            // top of that placement.
            super.updateChild(child, parent);

            // Figure out % progress from top to bottom
            float centerOffset = (child.getHeight() / 2.0f) / parent.getHeight();
            // Child centre as a fraction of parent height. A 100 px child at y 150 in a 400 px
            // list gives 150/400 + 50/400 = 0.5, the exact middle, so its scale stays 1. The same
            // child at y 0 gives 0.125, a progress of 0.375 and a scale of 0.625.
            float yRelativeToCenterOffset = (child.getY() / parent.getHeight()) + centerOffset;

            // Normalize for center
            mProgressToCenter = Math.abs(0.5f - yRelativeToCenterOffset);
            // Adjust to the maximum scale
            mProgressToCenter = Math.min(mProgressToCenter, MAX_ICON_PROGRESS);

            // Both axes use the same factor, so the item shrinks without distortion.
            child.setScaleX(1 - mProgressToCenter);
            child.setScaleY(1 - mProgressToCenter);
        }
    }

    /**
     * Fixed five-row list in which each row is a complication slot whose id is its position.
     */
    class ConfigurationAdapter extends RecyclerView.Adapter<ConfigurationAdapter.VH> {

        Context context;

        ConfigurationAdapter(Context context) {
            this.context=context;
        }

        @Override
        public int getItemCount() {
            // Must not exceed the length of R.array.complications, which onBindViewHolder indexes
            // by position.
            return 5;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(context).inflate(R.layout.complication_config_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final VH holder, int position) {
            holder.text.setText(getResources().getStringArray(R.array.complications)[position]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TimeTableWatchface watchface =new TimeTableWatchface();
                    watchface.onCreateEngine();
                    // getAdapterPosition is read at click time, so the id sent matches the row as
                    // it stands now. Slot 4 only accepts large images and uses request code 2.
                    // Slots 0 to 3 accept short text, icon, ranged value or small image and use
                    // request code 0.
                    if (holder.getAdapterPosition()==4)
                        startActivityForResult(
                                ComplicationHelperActivity.createProviderChooserHelperIntent(
                                        context,
                                        new ComponentName(context, TimeTableWatchface.class),
                                        holder.getAdapterPosition(), ComplicationData.TYPE_LARGE_IMAGE),
                                2);
                    else
                        startActivityForResult(
                                ComplicationHelperActivity.createProviderChooserHelperIntent(
                                        context,
                                        new ComponentName(context, TimeTableWatchface.class),
                                        holder.getAdapterPosition(),
                                        ComplicationData.TYPE_SHORT_TEXT,
                                        ComplicationData.TYPE_ICON,
                                        ComplicationData.TYPE_RANGED_VALUE,
                                        ComplicationData.TYPE_SMALL_IMAGE
                                ),
                                0);
                }
            });
        }

        /**
         * Caches the row's TextView so binding does not search the view tree again.
         */
        class VH extends RecyclerView.ViewHolder {
            TextView text;
            VH(View view) {
                super(view);
                text=view.findViewById(R.id.text);
            }
        }
    }
}
