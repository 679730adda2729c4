/*
 * Lists and edits the schedule entries of one weekday. Each entry is a JSON object with "hora",
 * the time as fractional hours, and "asignatura", an index into the activity names or -1 for none.
 * The adapter changes the day's sub-array in place from the row buttons, and updateJSON writes
 * that sub-array back into "horario" and saves the whole object. The adapter also listens for
 * changes to "data", so each save parses the stored text again into new objects, and later edits
 * work on those. After a time edit the entries are put back into time order, and the trailing add
 * row appends a new entry.
 */
package fenbezo.criado.pablo.flattimeswatchface;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ElementsAdapter extends RecyclerView.Adapter<ElementsAdapter.VH>
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Context context;
    private JSONObject data;
    /**
     * The day's entries and the activity names; both are replaced each time the stored value
     * changes.
     */
    private JSONArray horario_day,asignaturas;
    /**
     * Index into "horario", 0 to 6, as passed on from the days list.
     */
    private int day;

    private static final int TYPE_NORMAL=1;
    private static final int TYPE_ADD=2;

    ElementsAdapter(Context context, int day) {
        this.context = context;
        this.day = day;
        // Parses the stored data before the listener is registered, so the arrays exist before the
        // first getItemCount call.
        onSharedPreferenceChanged(PreferenceManager.getDefaultSharedPreferences(context), "data");
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("data")) {

            try {
                data = new JSONObject(sharedPreferences.getString("data", ""));
                asignaturas = data.getJSONArray("asignaturas");
                horario_day = data.getJSONArray("horario").getJSONArray(day);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Puts the day's array back at its index in "horario" and saves; the change then comes back
     * through onSharedPreferenceChanged.
     */
    private void updateJSON(){
        try{
            JSONArray horario = data.getJSONArray("horario");
            horario.put(day,horario_day);
            data.put("horario",horario);
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("data",
                    data.toString()).apply();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Opens a 24-hour time picker set to the entry's current time, stores the chosen time as hours
     * plus minutes/60, and then moves the entry until the day is in time order again.
     */
    private void editTime(final VH holder){
        try {
            float time = (float) horario_day.getJSONObject(holder.getAdapterPosition()).getDouble("hora");

            TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    try {
                        JSONObject element = horario_day.getJSONObject(holder.getAdapterPosition());
                        // e.g. 9:30 is stored as 9.5.
                        element.put("hora", hourOfDay + minute / 60F);
                        Log.v("Time set",String.valueOf(hourOfDay)+" - "+String.valueOf(minute)+" - "+String.valueOf(element.getDouble("hora")));

                        horario_day.put(holder.getAdapterPosition(), element);
                        notifyItemChanged(holder.getAdapterPosition());


                        //Update order
                        boolean moved = false;

                        // Only the edited entry moves: first up past neighbours with later times,
                        // then down past neighbours with earlier times. E.g. changing the third of
                        // 8.0, 9.0, 10.0 to 8.5 swaps it once upward, and it ends at index 1.
                        int pos = holder.getAdapterPosition(); //Old pos
                        int initPos = pos;
                        //Up
                        while (pos > 0 && horario_day.getJSONObject(pos).getDouble("hora") < horario_day.getJSONObject(pos - 1).getDouble("hora")) {
                            JSONObject pre = horario_day.getJSONObject(pos - 1);
                            JSONObject current = horario_day.getJSONObject(pos);
                            horario_day.put(pos - 1, current);
                            horario_day.put(pos, pre);

                            pos--;
                            moved = true;
                        }
                        //Down
                        while (pos < horario_day.length() - 1 && horario_day.getJSONObject(pos).getDouble("hora") > horario_day.getJSONObject(pos + 1).getDouble("hora")) {
                            JSONObject post = horario_day.getJSONObject(pos + 1);
                            JSONObject current = horario_day.getJSONObject(pos);
                            horario_day.put(pos + 1, current);
                            horario_day.put(pos, post);
                            pos++;
                            moved = true;
                        }

                        // Saved before the move is reported, so the saved order matches the rows.
                        updateJSON();

                        if (moved) {
                            // One move from the old position to the new one matches the whole
                            // chain of swaps.
                            notifyItemMoved(initPos, pos);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }
            }, (int)time, Math.round((time-(int)time)*60F), true);
            dialog.show();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Entries plus the trailing add row.
        return horario_day.length()+1;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH( LayoutInflater.from(parent.getContext()).inflate(viewType==TYPE_NORMAL?R.layout.item:R.layout.add_item, parent, false),viewType);
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {

        if(holder.type==TYPE_NORMAL) {
            try {
                float time = (float) horario_day.getJSONObject(position).getDouble("hora");
                int asignatura = horario_day.getJSONObject(position).getInt("asignatura");

                // -1 marks an entry without an activity, which shows the undefined label.
                holder.nameText.setText(asignatura != -1 ? asignaturas.getString(asignatura) : context.getString(R.string.undefined));
                // Shown as HH:MM; e.g. 23.99 gives 23:59 because 0.99 times 60 rounds to 59.
                holder.hourText.setText(String.format("%02d:%02d",((int)time),Math.round((time-(int)time)*60F)));
            }catch (JSONException e){
                e.printStackTrace();
            }

            holder.editTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  editTime(holder);
                }
            });

            holder.editName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Opens a dialog with a nested ActivitiesAdapter; its RecyclerView can be
                    // found only after show().
                    final AlertDialog dialog = new AlertDialog.Builder(context)
                            .setView(R.layout.dialog_activities)
                            .setTitle(R.string.choose_activity)
                            .create();
                    dialog.show();
                    ((RecyclerView)dialog.findViewById(R.id.activities_recycler)).setLayoutManager(new LinearLayoutManager(context));

                    ((RecyclerView)dialog.findViewById(R.id.activities_recycler)).setAdapter(new ActivitiesAdapter(context, new ActivitiesAdapter.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int elementPosition) {
                            try {
                                JSONObject element = horario_day.getJSONObject(holder.getAdapterPosition());
                                element.put("asignatura", elementPosition);
                                horario_day.put(holder.getAdapterPosition(), element);
                                notifyItemChanged(holder.getAdapterPosition());
                                updateJSON();

                                dialog.dismiss();
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    }, new ActivitiesAdapter.OnActivityChangedListener() {
                        @Override
                        public void onActivityChanged(int element) {
                            // After a rename, redraws each entry of this day that points to the
                            // renamed index.
                            for(int vez=0;vez<horario_day.length();vez++){
                                try {
                                    if(horario_day.getJSONObject(vez).getInt("asignatura") == element){
                                        notifyItemChanged(vez);
                                    }
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }));
                }
            });

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing the entry moves the add row up by one.
                    horario_day.remove(holder.getAdapterPosition());
                    updateJSON();
                    notifyItemRemoved(holder.getAdapterPosition());
                }
            });

        }else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A new entry gets 23.99, later than any time the picker can set (23:59 is
                        // about 23.983), so it stays last in time order; -1 means no activity yet.
                        JSONObject element = new JSONObject("{\"hora\":23.99,\"asignatura\":-1}");
                        horario_day.put(element);
                        updateJSON();
                        // The add row's old position is where the appended entry now appears,
                        // because the add row always comes last.
                        notifyItemInserted(holder.getAdapterPosition());
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    // The last row is the "add" item
    @Override
    public int getItemViewType(int position) {
        return position==horario_day.length()?TYPE_ADD:TYPE_NORMAL;
    }

    /**
     * Keeps the view type for binding; the row views are looked up only for normal rows and stay
     * null on the add row.
     */
    class VH extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView hourText;
        ImageView editTime;
        ImageView editName;
        ImageView delete;
        int type;

        VH(View v, int type) {
            super(v);
            this.type=type;
            if(type==TYPE_NORMAL){
                nameText = v.findViewById(R.id.nameText);
                hourText = v.findViewById(R.id.hourText);
                editTime = v.findViewById(R.id.editTime);
                editName = v.findViewById(R.id.editName);
                delete = v.findViewById(R.id.delete);
            }
        }
    }

}
