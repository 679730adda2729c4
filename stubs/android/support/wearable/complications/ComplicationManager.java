/*
 * Stand-in for the Wear OS support library (android.support.wearable), which no registry serves
 * here: only the members that this app calls. It hands a provider's data to the Wear OS system,
 * which is not here: a start or test that plays the system overrides updateComplicationData.
 */
package android.support.wearable.complications;

public class ComplicationManager {

    public void updateComplicationData(int complicationId, ComplicationData data) {
    }
}
