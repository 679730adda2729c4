/*
 * Stand-in for the Wear OS support library (android.support.wearable), which no registry serves
 * here: only the members that this app calls. Its intents open the Wear OS system's provider
 * chooser or permission request, which are not rebuilt here.
 */
package android.support.wearable.complications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ComplicationHelperActivity extends Activity {

    public static Intent createProviderChooserHelperIntent(Context context, ComponentName watchFace,
            int watchFaceComplicationId, int... supportedTypes) {
        return new Intent(context, ComplicationHelperActivity.class)
                .setAction("android.support.wearable.complications.ACTION_START_PROVIDER_CHOOSER")
                .putExtra("watch_face", watchFace)
                .putExtra("complication_id", watchFaceComplicationId)
                .putExtra("supported_types", supportedTypes);
    }

    public static Intent createPermissionRequestHelperIntent(Context context, ComponentName watchFace) {
        return new Intent(context, ComplicationHelperActivity.class)
                .setAction("android.support.wearable.complications.ACTION_REQUEST_PERMISSION")
                .putExtra("watch_face", watchFace);
    }
}
