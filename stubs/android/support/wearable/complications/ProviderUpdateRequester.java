/*
 * Stand-in for the Wear OS support library (android.support.wearable), which no registry serves
 * here: only the members that this app calls. Asks the Wear OS system, by a broadcast naming the
 * provider, to update every complication that the provider serves.
 */
package android.support.wearable.complications;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ProviderUpdateRequester {

    private final Context context;
    private final ComponentName provider;

    public ProviderUpdateRequester(Context context, ComponentName provider) {
        this.context = context;
        this.provider = provider;
    }

    public void requestUpdateAll() {
        context.sendBroadcast(new Intent("android.support.wearable.complications.ACTION_REQUEST_UPDATE_ALL")
                .putExtra("provider", provider));
    }
}
