package fenbezo.criado.pablo.flattimeswatchface;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stores a timetable the way the app does, and reads the rows of the app's lists once the main
 * thread has caught up.
 */
final class Rows {

    private Rows() {
    }

    /**
     * Saves `data` from a subject list and the seven day lists (Sunday first), written in JSON.
     */
    static void store(String subjects, String days) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("data", "{'asignaturas':" + subjects + ",'horario':[" + days + "]}").commit();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(RecyclerView list, int position) {
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }
}
