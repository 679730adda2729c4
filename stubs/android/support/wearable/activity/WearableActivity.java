/*
 * Stand-in for the Wear OS support library (android.support.wearable), which no registry serves
 * here: only the members that this app calls.
 */
package android.support.wearable.activity;

import android.app.Activity;

public class WearableActivity extends Activity {
}
