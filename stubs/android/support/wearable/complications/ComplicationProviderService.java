/*
 * Stand-in for the Wear OS support library (android.support.wearable), which no registry serves
 * here: only the members that this app calls. The Wear OS system binds a provider to its slots
 * and calls these methods; here the start plays that part.
 */
package android.support.wearable.complications;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class ComplicationProviderService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onComplicationActivated(int complicationId, int type, ComplicationManager complicationManager) {
    }

    public void onComplicationDeactivated(int complicationId) {
    }

    public abstract void onComplicationUpdate(int complicationId, int type, ComplicationManager complicationManager);
}
