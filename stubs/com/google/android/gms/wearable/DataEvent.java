/*
 * Stand-in for the Google Play services data layer (com.google.android.gms), whose client works
 * only through the Play services app on a device: only the members that this app calls. Data
 * items go in-process, on the main thread, to every listener of a connected client in this app,
 * as the data layer carries them between phone and watch.
 */
package com.google.android.gms.wearable;

public class DataEvent {

    public static final int TYPE_CHANGED = 1;

    private final int type;
    private final DataItem dataItem;

    DataEvent(int type, DataItem dataItem) {
        this.type = type;
        this.dataItem = dataItem;
    }

    public int getType() {
        return type;
    }

    public DataItem getDataItem() {
        return dataItem;
    }
}
