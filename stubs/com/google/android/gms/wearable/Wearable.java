/*
 * Stand-in for the Google Play services data layer (com.google.android.gms), whose client works
 * only through the Play services app on a device: only the members that this app calls. Data
 * items go in-process, on the main thread, to every listener of a connected client in this app,
 * as the data layer carries them between phone and watch.
 */
package com.google.android.gms.wearable;

public class Wearable {

    public static final Object API = new Object();

    public static final DataApi DataApi = new DataApi();
}
