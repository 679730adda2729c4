/*
 * Stand-in for the Google Play services data layer (com.google.android.gms), whose client works
 * only through the Play services app on a device: only the members that this app calls. Data
 * items go in-process, on the main thread, to every listener of a connected client in this app,
 * as the data layer carries them between phone and watch.
 */
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataApi {

    private final Map<DataListener, GoogleApiClient> listeners = new LinkedHashMap<>();

    public void addListener(GoogleApiClient client, DataListener listener) {
        listeners.put(listener, client);
    }

    /**
     * A disconnected client sends nothing, and the listeners of disconnected clients hear nothing.
     */
    public void putDataItem(GoogleApiClient client, PutDataRequest request) {
        if (!client.isConnected()) {
            return;
        }
        final DataEventBuffer events = new DataEventBuffer(Collections.singletonList(
                new DataEvent(DataEvent.TYPE_CHANGED, new DataItem(request.getData()))));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<DataListener, GoogleApiClient> entry : listeners.entrySet()) {
                    if (entry.getValue().isConnected()) {
                        entry.getKey().onDataChanged(events);
                    }
                }
            }
        });
    }

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }
}
