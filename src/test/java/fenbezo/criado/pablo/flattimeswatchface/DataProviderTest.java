/*
 * Robolectric tests of DataProvider, the complication provider that reads the stored timetable.
 * Each test stores a timetable through Rows.store, drives the provider with the anonymous
 * ComplicationManager `watch`, which only records what is sent into `sent`, and then checks the
 * data, the AlarmManager shadow or the update-all broadcasts. The provider reads the real clock,
 * so middayHere shifts the default zone before each test and restoreZone puts it back afterwards.
 */
package fenbezo.criado.pablo.flattimeswatchface;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static fenbezo.criado.pablo.flattimeswatchface.Rows.idle;
import static fenbezo.criado.pablo.flattimeswatchface.Rows.row;
import static fenbezo.criado.pablo.flattimeswatchface.Rows.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

    /**
     * updateRequests keeps only broadcasts with this action, which the settings screens send to
     * ask for a fresh update of every complication.
     */
    private static final String UPDATE_ALL = "android.support.wearable.complications.ACTION_REQUEST_UPDATE_ALL";

    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    private final List<ComplicationData> sent = new ArrayList<>();
    /**
     * The first call to updateComplicationData lands at sent.get(0), which is the entry the tests
     * read.
     */
    private final ComplicationManager watch = new ComplicationManager() {
        @Override
        public void updateComplicationData(int complicationId, ComplicationData data) {
            sent.add(data);
        }
    };

    /**
     * The provider reads the real clock: a zone is picked in which it is now between 12:00 and 13:00.
     */
    @Before
    public void middayHere() {
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is 12 minus the UTC hour, so the local hour is 12 and the minutes stay as
        // they are. For example, UTC 03 gives "GMT+09:00" and UTC 20 gives "GMT-08:00". %+03d
        // always writes a sign and two digits.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - hour)));
    }

    @After
    public void restoreZone() {
        // Without this, the shifted zone would stay in place for any test that runs later in the
        // same JVM.
        TimeZone.setDefault(zone);
    }

    @Test
    public void aScheduleEditedOnThePhoneReachesDataProvider() {
        DataProvider provider = Robolectric.setupService(DataProvider.class);
        provider.onComplicationActivated(3, ComplicationData.TYPE_SHORT_TEXT, watch);
        Robolectric.buildActivity(WatchFaceSettingsActivity.class).setup();
        // Once connected, the phone sends what is stored.
        assertEquals(1, updateRequests().size());

        RecyclerView sunday = Robolectric.buildActivity(ElementsActivity.class).setup().get()
                .findViewById(R.id.elementsRecycler);
        // ElementsActivity opened without an intent edits Sunday, which the settings screen seeded
        // empty. Clicking row 0 adds an entry, and its stored hour text is the "23.99" checked
        // below.
        row(sunday, 0).performClick();
        idle();
        assertEquals(2, updateRequests().size());
        assertEquals(new ComponentName(app, DataProvider.class), updateRequests().get(1).getParcelableExtra("provider"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("data", "").contains("23.99"));
        provider.onComplicationDeactivated(3);
    }

    @Test
    public void todaysNextEntryWithASubjectIsShownAndAlarmedAtItsStart() {
        Calendar today = Calendar.getInstance();
        // At local midday, the 10:00 entry is past and 13.5 has subject -1, so it is skipped. The
        // next entry is 14:00 with subject 1, which is History. The 15:00 Maths entry comes after
        // it.
        storeToday(today, "[{'hora':10,'asignatura':0},{'hora':13.5,'asignatura':-1},{'hora':14,'asignatura':1},{'hora':15,'asignatura':0}]");
        DataProvider provider = Robolectric.setupService(DataProvider.class);
        provider.onComplicationUpdate(3, ComplicationData.TYPE_SHORT_TEXT, watch);

        ComplicationData data = sent.get(0);
        assertEquals(ComplicationData.TYPE_SHORT_TEXT, data.getType());
        assertEquals("History", data.getShortTitle().getText(app, 0).toString());
        Calendar start = (Calendar) today.clone();
        start.set(Calendar.HOUR_OF_DAY, 14);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // A tolerance of 1000 ms allows for the seconds part of the trigger time.
        assertEquals(start.getTimeInMillis(), alarm.triggerAtTime, 1000);
        // The short text is read as of 30 minutes before the alarm, and "30m" shows that it counts
        // down to the start.
        assertEquals("30m", data.getShortText().getText(app, alarm.triggerAtTime - 30 * 60000).toString());

        // Firing the alarm makes the provider ask for an update-all broadcast.
        alarm.onAlarmListener.onAlarm();
        assertEquals(1, updateRequests().size());
    }

    @Test
    public void nothingLeftTodayWithASubjectGivesNoData() {
        // 11:00 is past, and 13.5 is later but has no subject, so nothing qualifies. The result is
        // TYPE_NO_DATA and no alarm is set.
        storeToday(Calendar.getInstance(), "[{'hora':11,'asignatura':0},{'hora':13.5,'asignatura':-1}]");
        Robolectric.setupService(DataProvider.class).onComplicationUpdate(3, ComplicationData.TYPE_SHORT_TEXT, watch);
        assertEquals(ComplicationData.TYPE_NO_DATA, sent.get(0).getType());
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    /**
     * Every other day has Maths at 14:00, so reading another day than today shows.
     */
    private static void storeToday(Calendar today, String entries) {
        String[] days = new String[7];
        Arrays.fill(days, "[{'hora':14,'asignatura':0}]");
        // DAY_OF_WEEK runs from Sunday=1, so subtracting one gives the Sunday-first index that
        // Rows.store expects. For example, Wednesday (4) lands in slot 3.
        days[today.get(Calendar.DAY_OF_WEEK) - 1] = entries;
        store("['Maths','History']", String.join(",", days));
    }

    private List<Intent> updateRequests() {
        List<Intent> requests = new ArrayList<>();
        // Robolectric records every broadcast sent since the test began, so earlier requests stay
        // in the list. That is why counts grow from 1 to 2.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (UPDATE_ALL.equals(intent.getAction())) {
                requests.add(intent);
            }
        }
        return requests;
    }
}
