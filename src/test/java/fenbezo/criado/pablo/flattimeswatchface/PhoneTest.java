/*
 * Robolectric tests of the phone-side screens, WatchFaceSettingsActivity for the week and
 * ElementsActivity for one day, which both read and write the JSON timetable under the "data"
 * preference. Each test writes a timetable with Rows.store, clicks rows and dialogs through the
 * helpers at the bottom, then checks both the shown rows and the stored JSON. Hours are stored as
 * decimal numbers (10.5 is shown as 10:30), and subjects are referenced by their index in
 * "asignaturas", with -1 meaning none. The h800dp qualifier makes the screen tall enough that
 * findViewHolderForAdapterPosition has a bound row for every position used.
 */
package fenbezo.criado.pablo.flattimeswatchface;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static fenbezo.criado.pablo.flattimeswatchface.Rows.idle;
import static fenbezo.criado.pablo.flattimeswatchface.Rows.row;
import static fenbezo.criado.pablo.flattimeswatchface.Rows.store;
import static fenbezo.criado.pablo.flattimeswatchface.Rows.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class PhoneTest {

    @Test
    public void weekOverviewSeedsEmptyDataAndFollowsItsChanges() throws JSONException {
        RecyclerView days = Robolectric.buildActivity(WatchFaceSettingsActivity.class).setup().get()
                .findViewById(R.id.weekDaysRecycler);
        // Opening the week screen when nothing is stored writes seven empty day lists.
        assertEquals(7, stored().getJSONArray("horario").length());
        assertEquals("Sunday", text(days, 0, R.id.dayText));
        assertEquals("Saturday", text(days, 6, R.id.dayText));
        assertEquals("0 entries", text(days, 6, R.id.amountText));

        // Here the activity is not recreated, so the new count shows that the list follows
        // preference changes.
        store("[]", "[],[],[],[],[],[],[{'hora':9,'asignatura':-1},{'hora':10,'asignatura':-1}]");
        assertEquals("2 entries", text(days, 6, R.id.amountText));
    }

    @Test
    public void dayScheduleAddsAnEntryMovesItByItsTimeAndDeletes() throws JSONException {
        // Day 1 is Monday, with Maths at 9:00 and an unnamed entry at 10.5, which is shown as
        // "10:30".
        store("['Maths']", "[],[{'hora':9,'asignatura':0},{'hora':10.5,'asignatura':-1}],[],[],[],[],[]");
        WatchFaceSettingsActivity week = Robolectric.buildActivity(WatchFaceSettingsActivity.class).setup().get();
        row(week.findViewById(R.id.weekDaysRecycler), 1).performClick();
        Intent day = shadowOf(week).getNextStartedActivity();
        assertEquals(ElementsActivity.class.getName(), day.getComponent().getClassName());
        RecyclerView list = Robolectric.buildActivity(ElementsActivity.class, day).setup().get()
                .findViewById(R.id.elementsRecycler);
        assertEquals("Maths", text(list, 0, R.id.nameText));
        assertEquals("10:30", text(list, 1, R.id.hourText));

        // Position 2 is one past the two entries. Clicking it appends a 23:59 entry with no
        // subject.
        row(list, 2).performClick();
        assertEquals("23:59", text(list, 2, R.id.hourText));
        assertEquals("Undefined", text(list, 2, R.id.nameText));

        // 8:15 is stored as 8 + 15/60 = 8.25 and sorts ahead of 9 and 10.5, so the new entry moves
        // from position 2 to 0.
        setTime(list, 2, 8, 15);
        assertHours(1, 8.25, 9, 10.5);
        assertEquals("08:15", text(list, 0, R.id.hourText));
        assertEquals("09:00", text(list, 1, R.id.hourText));

        // Deleting position 1, the 9:00 entry, shifts 10:30 up into position 1.
        row(list, 1).findViewById(R.id.delete).performClick();
        assertHours(1, 8.25, 10.5);
        assertEquals("10:30", text(list, 1, R.id.hourText));
    }

    @Test
    public void aTimeEditThatMovesAnEntryDownKeepsTheDaySorted() throws JSONException {
        store("[]", "[{'hora':8,'asignatura':-1},{'hora':9,'asignatura':-1},{'hora':10,'asignatura':-1}],[],[],[],[],[],[]");
        RecyclerView list = Robolectric.buildActivity(ElementsActivity.class).setup().get()
                .findViewById(R.id.elementsRecycler);
        // The 8:00 entry becomes 9.5 and moves below 9:00, which gives 9, 9.5, 10.
        setTime(list, 0, 9, 30);
        assertHours(0, 9, 9.5, 10);
        assertEquals("09:00", text(list, 0, R.id.hourText));
        assertEquals("09:30", text(list, 1, R.id.hourText));
    }

    @Test
    public void subjectsArePickedAddedAndRenamedByTheirIndex() throws JSONException {
        store("['Maths','History']", "[{'hora':9,'asignatura':-1},{'hora':10,'asignatura':0}],[],[],[],[],[],[]");
        RecyclerView list = Robolectric.buildActivity(ElementsActivity.class).setup().get()
                .findViewById(R.id.elementsRecycler);

        RecyclerView subjects = openSubjects(list, 0);
        // Row 0 of the subject dialog opens the add dialog, so subject index i sits at row i+1.
        // History, index 1, is at row 2.
        assertEquals("History", text(subjects, 2, R.id.nameText));
        row(subjects, 2).performClick();
        assertEquals(1, entry(0).getInt("asignatura"));
        assertEquals("History", text(list, 0, R.id.nameText));

        row(openSubjects(list, 0), 0).performClick();
        // The new name is appended as index 2 and is assigned to the entry at once.
        answer("Art");
        assertEquals("Art", stored().getJSONArray("asignaturas").getString(2));
        assertEquals(2, entry(0).getInt("asignatura"));
        assertEquals("Art", text(list, 0, R.id.nameText));

        // Row 1 is Maths (index 0). Renaming it changes what the 10:00 entry at list position 1
        // shows.
        row(openSubjects(list, 0), 1).findViewById(R.id.editName).performClick();
        answer("Physics");
        assertEquals(new JSONArray("['Physics','History','Art']").toString(),
                stored().getJSONArray("asignaturas").toString());
        assertEquals("Physics", text(list, 1, R.id.nameText));
    }

    private static JSONObject stored() throws JSONException {
        return new JSONObject(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("data", null));
    }

    private static JSONObject entry(int position) throws JSONException {
        // This always reads day 0, which is the day the subject test edits.
        return stored().getJSONArray("horario").getJSONArray(0).getJSONObject(position);
    }

    private static void assertHours(int day, double... hours) throws JSONException {
        JSONArray entries = stored().getJSONArray("horario").getJSONArray(day);
        assertEquals(hours.length, entries.length());
        for (int i = 0; i < hours.length; i++) {
            // A tolerance of 0.001 absorbs the rounding in values like 8.25 and 10.5.
            assertEquals(hours[i], entries.getJSONObject(i).getDouble("hora"), 0.001);
        }
    }

    private static void setTime(RecyclerView list, int position, int hour, int minute) {
        row(list, position).findViewById(R.id.editTime).performClick();
        // The latest dialog is the time picker that the editTime click opened.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the list rebind after the save, so the row helpers see the new order.
        idle();
    }

    private static RecyclerView openSubjects(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.editName).performClick();
        idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.activities_recycler);
    }

    private static void answer(String name) {
        // The idle comes first so the name dialog, opened by a click, is shown and is the latest
        // dialog.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.activity_name)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
