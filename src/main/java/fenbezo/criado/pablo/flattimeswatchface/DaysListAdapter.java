/*
 * Shows one row per weekday with the number of schedule entries saved for that day, and opens
 * ElementsActivity for the tapped day. It parses the "horario" array from the "data" preference
 * when it is created. It then listens for changes to that key, parses again and redraws all seven
 * rows. The row position serves as the index into "horario" and, plus one, as the Calendar day of
 * week, so index 0 is Sunday.
 */
package fenbezo.criado.pablo.flattimeswatchface;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DaysListAdapter extends RecyclerView.Adapter<DaysListAdapter.DaysListAdapterVH>
        implements SharedPreferences.OnSharedPreferenceChangeListener{

    private Context context;
    /**
     * One instance is shared by all rows; only its day-of-week field is set before the day name is
     * read.
     */
    private Calendar calendar;
    private JSONArray asignaturas,horario;

    DaysListAdapter(Context context){
        super();
        this.context=context;
        calendar = Calendar.getInstance();
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
        updateJSON(PreferenceManager.getDefaultSharedPreferences(context).getString("data",""));

    }

    /**
     * Replaces both arrays with the ones in the given JSON; on a parse error the old arrays stay
     * in place and the error is only printed.
     */
    private void updateJSON(String data){
        try{
        JSONObject jObject = new JSONObject(data);
        asignaturas = jObject.getJSONArray("asignaturas");
        horario = jObject.getJSONArray("horario");}catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if(key.equals("data")){
            updateJSON(sharedPreferences.getString(key,""));
            // All seven rows are redrawn, because any day's count may have changed.
            notifyItemRangeChanged(0,7);
        }
    }

    @Override
    public void onBindViewHolder(final DaysListAdapterVH holder, int position) {

        // Calendar numbers days from SUNDAY = 1, so position 0 is Sunday and position 6 is
        // Saturday.
        calendar.set(Calendar.DAY_OF_WEEK,position+1);
        holder.dayText.setText(makeFirstUpper(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())));
        try {
            // The "%n" marker in the resource string is replaced with the number of entries in
            // that day's array.
            holder.amountText.setText(context.getString(R.string.elementsNumber).replace("%n",String.valueOf(horario.getJSONArray(position).length())));
        }catch (JSONException e){
            e.printStackTrace();
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ElementsActivity.class);
                // The row position passed on is the day index that ElementsAdapter uses to pick
                // its sub-array of "horario".
                intent.putExtra("day", holder.getAdapterPosition());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public DaysListAdapterVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DaysListAdapterVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.days_list_item,parent,false));
    }

    @Override
    public int getItemCount() {
        return 7;
    }

    class DaysListAdapterVH extends RecyclerView.ViewHolder{

        TextView amountText,dayText;

        private DaysListAdapterVH(View v){
            super(v);
            dayText = v.findViewById(R.id.dayText);
            amountText = v.findViewById(R.id.amountText);

        }
    }

    private String makeFirstUpper(String source){
        // Only the first character is upper-cased; the rest of the name stays unchanged.
        return source.substring(0,1).toUpperCase()+source.substring(1);
    }


}
