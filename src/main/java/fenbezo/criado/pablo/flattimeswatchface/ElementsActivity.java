/*
 * Shows the schedule entries of one weekday. It reads the day index from the "day" intent extra,
 * uses 0 when the extra is absent, and gives that index to ElementsAdapter, which does all the
 * reading and editing.
 */
package fenbezo.criado.pablo.flattimeswatchface;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class ElementsActivity extends AppCompatActivity{

    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elements);
        recyclerView=findViewById(R.id.elementsRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ElementsAdapter(this,getIntent().getIntExtra("day",0)));
    }
}
