/*
 * Stand-in for the Google Play services data layer (com.google.android.gms), whose client works
 * only through the Play services app on a device: only the members that this app calls. Data
 * items go in-process, on the main thread, to every listener of a connected client in this app,
 * as the data layer carries them between phone and watch.
 */
package com.google.android.gms.wearable;

import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent> {

    private final List<DataEvent> events;

    DataEventBuffer(List<DataEvent> events) {
        this.events = events;
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return events.iterator();
    }
}
