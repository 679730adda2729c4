/*
 * Supplies complication data showing the next scheduled subject from a timetable and a countdown
 * to its start. Activating a complication connects a GoogleApiClient, which registers this service
 * for Data Layer changes once it is connected. Each change is saved as a JSON string in the
 * default shared preferences and triggers a refresh of every complication this provider serves. On
 * each refresh, onComplicationUpdate reloads that JSON through getJSON and picks today's first
 * pending entry. It then sets an exact alarm at that entry's start time which requests another
 * refresh, so the shown subject moves on as the day passes.
 */
package fenbezo.criado.pablo.flattimeswatchface;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationManager;
import android.support.wearable.complications.ComplicationProviderService;
import android.support.wearable.complications.ComplicationText;
import android.support.wearable.complications.ProviderUpdateRequester;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.Wearable;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.N)
public class DataProvider extends ComplicationProviderService implements DataApi.DataListener {

    private final static String TAG="Complication provider";

    /**
     * Created on each activation and disconnected on deactivation. It is null until the first
     * activation.
     */
    GoogleApiClient mGoogleApiClient;

    /**
     * Fallback when nothing has been synced: no subjects and seven empty day lists, one per
     * weekday, so a lookup by day index still finds an array.
     */
    private static final String DEFAULT_DATA="{\"asignaturas\":[],\"horario\":[[],[],[],[],[],[],[]]}";

    /**
     * Filled by getJSON. asignaturas is a list of subject names. horario holds, for each day, a
     * list of objects with a fractional hour "hora" and an index "asignatura" into asignaturas,
     * where -1 marks an entry to skip.
     */
    JSONArray asignaturas,horario;

    @Override
    public void onComplicationActivated(int complicationId, int type, ComplicationManager complicationManager) {
        Log.v(TAG, "Complication activated");
        super.onComplicationActivated(complicationId, type, complicationManager);

        // A new client replaces any earlier one, so deactivation disconnects only the latest.
        mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override  // GoogleApiClient.ConnectionCallbacks
                    public void onConnected(Bundle connectionHint) {
                        Log.d(TAG, "onConnected: " + connectionHint);
                        // Now you can use the Data Layer API
                        Wearable.DataApi.addListener(mGoogleApiClient, DataProvider.this);
                    }
                    @Override  // GoogleApiClient.ConnectionCallbacks
                    public void onConnectionSuspended(int cause) {
                        Log.d(TAG, "onConnectionSuspended: " + cause);
                    }
                })
                .addApi(Wearable.API)
                .build();

        mGoogleApiClient.connect();
    }

    @Override
    public void onComplicationDeactivated(int complicationId) {
        Log.v(TAG, "Complication deactivated");
        super.onComplicationDeactivated(complicationId);
        // Guards against deactivation without a prior activation in this service instance.
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
    }

    @Override  // DataListener
    public void onDataChanged(DataEventBuffer dataEvents) {
        Log.v(TAG, "Data changed");
        for (DataEvent event : dataEvents) {
            byte[] data=event.getDataItem().getData();
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                // Stores the raw item bytes, decoded with the platform's default charset, as the
                // JSON that getJSON later parses. Deleted items are ignored and leave the old data
                // in place.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("data", new String(data)).apply();
                // Refreshes every active complication of this provider, which calls
                // onComplicationUpdate with the new data.
                new ProviderUpdateRequester(this, new ComponentName(this, getClass())).requestUpdateAll();
                Log.v(TAG, "update requested");
            }
        }
    }


    @Override
    public void onComplicationUpdate(int complicationId, int type, ComplicationManager complicationManager) {
        Log.v(TAG, "update");
        // Reloads the fields on each update so that data saved by onDataChanged takes effect.
        getJSON();
        Calendar calendar=Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        // Calendar numbers Sunday as 1 through Saturday as 7, so horario index 0 is Sunday.
        int dayofWeekNumber=calendar.get(Calendar.DAY_OF_WEEK);
        // Current time as fractional hours, the same unit as "hora": 14:30:00 gives 14.5.
        float hours=calendar.get(Calendar.HOUR_OF_DAY)+((float)calendar.get(Calendar.MINUTE))/60+((float)calendar.get(Calendar.SECOND))/3600+((float)calendar.get(Calendar.MILLISECOND))/3600000;
        ComplicationText countdown=null;
        ComplicationText text=null;
        // Moves the calendar back to the start of today so an hour value can be added to it as an
        // offset in milliseconds.
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);

        try {
            JSONArray timeTable=horario.getJSONArray(dayofWeekNumber-1);

            // Takes the first entry in array order that is still ahead and names a subject.
            // Entries are not sorted here, so their order in the array decides which one is
            // picked.
            for (int i=0;i<timeTable.length();i++) {
                int asignatura=timeTable.getJSONObject(i).getInt("asignatura");
                if (timeTable.getJSONObject(i).getDouble("hora")>hours&&asignatura!=-1) {
                    // Start time in epoch milliseconds: an hora of 15.25 adds 15.25 × 3,600,000 =
                    // 54,900,000 ms to the day's start.
                    final long timeScheduled=calendar.getTimeInMillis()+(long)(timeTable.getJSONObject(i).getDouble("hora")*3600000);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    // When the subject starts, the alarm triggers another update, which then
                    // selects the next pending entry.
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeScheduled, "Task", new AlarmManager.OnAlarmListener() {
                        @Override
                        public void onAlarm() {
                            new ProviderUpdateRequester(DataProvider.this, new ComponentName(DataProvider.this, DataProvider.class)).requestUpdateAll();
                        }
                    }, null);
                    // Start and end at the same moment make the text count down to the subject's
                    // start in a single unit.
                    countdown = new ComplicationText.TimeDifferenceBuilder().setReferencePeriodStart(timeScheduled)
                            .setReferencePeriodEnd(timeScheduled).setStyle(ComplicationText.DIFFERENCE_STYLE_SHORT_SINGLE_UNIT).build();
                    text=ComplicationText.plainText(asignaturas.getString(asignatura));
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final ComplicationData complicationData;
        // text is set only when an entry matched, and countdown is set together with it. A JSON
        // error or no pending entry falls through to no data.
        if (text!=null) {
            complicationData=new ComplicationData.Builder(type)
                    .setShortTitle(text).setShortText(countdown).build();
        } else {
            complicationData=new ComplicationData.Builder(ComplicationData.TYPE_NO_DATA).build();
        }
        complicationManager.updateComplicationData(complicationId, complicationData);
    }

    void getJSON() {
        try {
            // Missing data falls back to DEFAULT_DATA, and on a parse error the fields keep their
            // earlier values.
            JSONObject jObject=new JSONObject(PreferenceManager.getDefaultSharedPreferences(this).getString("data", DEFAULT_DATA));
            this.asignaturas=jObject.getJSONArray("asignaturas");
            this.horario=jObject.getJSONArray("horario");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
