/*
 * Stand-in for the Google Play services data layer (com.google.android.gms), whose client works
 * only through the Play services app on a device: only the members that this app calls. Data
 * items go in-process, on the main thread, to every listener of a connected client in this app,
 * as the data layer carries them between phone and watch. The path names the item on the data layer; every
 * listener here hears every item, so nothing reads it.
 */
package com.google.android.gms.wearable;

public class PutDataRequest {

    private byte[] data;

    private PutDataRequest() {
    }

    public static PutDataRequest create(String path) {
        return new PutDataRequest();
    }

    public PutDataRequest setData(byte[] data) {
        this.data = data;
        return this;
    }

    byte[] getData() {
        return data;
    }
}
