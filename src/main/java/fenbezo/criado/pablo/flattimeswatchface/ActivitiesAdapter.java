/*
 * Lists the saved activity names in a RecyclerView, with an extra first row for adding a new name,
 * and lets the user rename or pick an entry. The constructor parses the "asignaturas" array from
 * the JSON stored under the "data" preference. Renames and additions change that array in place,
 * and updateJSON saves the whole object again. Adapter positions are one more than array indexes
 * because of the add row, so every callback subtracts one before it touches the array. Tapping a
 * row reports its index through OnItemSelectedListener, and a rename also reports through
 * OnActivityChangedListener so the caller can redraw rows that show that name.
 */
package fenbezo.criado.pablo.flattimeswatchface;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ActivitiesAdapter extends RecyclerView.Adapter<ActivitiesAdapter.VH> {

    /**
     * Receives the array index of a tapped row, and also of each newly added activity.
     */
    private OnItemSelectedListener listener;
    /**
     * Told which array index was renamed.
     */
    private OnActivityChangedListener changedListener;
    private Context context;
    /**
     * Parsed copy of the stored JSON; asignaturas is the array taken from it, and updateJSON puts
     * it back before saving.
     */
    private JSONObject data;
    private JSONArray asignaturas;

    /**
     * TYPE_ADD marks the leading row that opens the add dialog; all other rows are TYPE_NORMAL.
     */
    private static final int TYPE_NORMAL=1;
    private static final int TYPE_ADD=2;

    ActivitiesAdapter(Context context, OnItemSelectedListener listener, OnActivityChangedListener changedListener) {
        this.context = context;
        this.listener = listener;
        this.changedListener = changedListener;
        try {
            // If the stored text is not a JSON object with an "asignaturas" array, the exception
            // is only printed and both fields stay null.
            data = new JSONObject(PreferenceManager.getDefaultSharedPreferences(context).getString("data", ""));
            asignaturas = data.getJSONArray("asignaturas");
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Puts the array back under "asignaturas" and saves the whole object with apply(), which
     * notifies every listener registered on these preferences.
     */
    private void updateJSON(){
        try{
            data.put("asignaturas",asignaturas);
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("data",
                data.toString()).apply();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // One row per activity plus the add row; e.g. three names give four rows.
        return asignaturas.length()+1;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH( LayoutInflater.from(parent.getContext()).inflate(viewType==TYPE_NORMAL?R.layout.activity_element:R.layout.add_item, parent, false),viewType);

    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        if(holder.type==TYPE_NORMAL) {
            try {
                // Position 1 shows index 0, because row 0 is the add row.
                holder.nameText.setText(asignaturas.getString(position-1));
            }catch (JSONException e){
                e.printStackTrace();
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not when the row is bound, so
                    // the index is still right after rows are inserted.
                    listener.onItemSelected(holder.getAdapterPosition()-1);
                }
            });
            holder.editName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is filled only after show(), because findViewById on the dialog
                    // finds the inflated view only from then on.
                    AlertDialog dialog = new AlertDialog.Builder(context)
                            .setView(R.layout.dialog_add_activity)
                            .setTitle(R.string.edit_activity)
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try{
                                        // put with an index overwrites the name at that index and
                                        // does not insert a new one.
                                        asignaturas.put(holder.getAdapterPosition()-1,((EditText)((AlertDialog)dialog).findViewById(R.id.activity_name)).getText().toString());
                                        updateJSON();
                                        notifyItemChanged(holder.getAdapterPosition());
                                        // Lets the caller redraw its own rows that refer to this
                                        // activity index.
                                        changedListener.onActivityChanged(holder.getAdapterPosition()-1);
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                            }).create();
                    dialog.show();
                    try {
                        ((EditText)dialog.findViewById(R.id.activity_name)).setText(asignaturas.getString(holder.getAdapterPosition()-1));
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }
            });
        }else {

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog dialog = new AlertDialog.Builder(context)
                            .setView(R.layout.dialog_add_activity)
                            .setTitle(R.string.new_activity)
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Appends the typed name to the end of the array.
                                    asignaturas.put(((EditText)((AlertDialog)dialog).findViewById(R.id.activity_name)).getText().toString());
                                    updateJSON();
                                    // The new name's index is length-1, which is adapter position
                                    // length because of the add row; e.g. with two names, the
                                    // third goes to index 2 and to row 3.
                                    notifyItemInserted(asignaturas.length());
                                    // Selects the new activity right away, as if its row had been
                                    // tapped.
                                    listener.onItemSelected(asignaturas.length()-1);
                                }
                            }).create();
                    dialog.show();
                }
            });
        }
    }

    // The first row is the "add" item; the rest are shifted by one
    @Override
    public int getItemViewType(int position) {
        return position==0?TYPE_ADD:TYPE_NORMAL;
    }

    /**
     * Keeps the view type so binding can branch; nameText and editName are looked up only for
     * normal rows and stay null on the add row.
     */
    class VH extends RecyclerView.ViewHolder {

        TextView nameText;
        ImageView editName;
        int type;

        VH(View v, int type) {
            super(v);
            this.type=type;
            if(type==TYPE_NORMAL){
                nameText = v.findViewById(R.id.nameText);
                editName = v.findViewById(R.id.editName);
            }
        }
    }

    /**
     * Receives an array index, not an adapter position.
     */
    public interface OnItemSelectedListener{
        void onItemSelected(int elementPosition);
    }

    public interface OnActivityChangedListener{
        void onActivityChanged(int element);
    }
}
