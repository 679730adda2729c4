/*
 * Main settings screen. It fills the stored schedule JSON with an empty default, shows the weekday
 * list, and keeps the wearable data layer in step with the saved text. A GoogleApiClient is
 * connected in onCreate. Once connected, it sends the current data, and after that each change to
 * the "data" preference is sent again under the "/dataJSON" path. onDestroy disconnects the client
 * and removes the preference listener.
 */
package fenbezo.criado.pablo.flattimeswatchface;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

public class WatchFaceSettingsActivity extends AppCompatActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener,DataApi.DataListener{
    private static final String TAG="WatchFaceSettings";
    /**
     * An empty activity list and seven empty day arrays, because the adapters index "horario" by
     * day 0 to 6.
     */
    private static final String DEFAULT_DATA = "{\"asignaturas\":[],\"horario\":[[],[],[],[],[],[],[]]}";

    GoogleApiClient mGoogleApiClient;


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Sends the whole JSON to the wearable data layer on every save. It is skipped when the
        // client is not connected; onConnected then sends what is stored.
        if(key.equals("data")){
            if(mGoogleApiClient.isConnected()) {
                PutDataRequest request = PutDataRequest.create("/dataJSON");
                // The JSON text is sent as bytes in the platform's default charset.
                request.setData(sharedPreferences.getString("data", "").getBytes());
                Wearable.DataApi.putDataItem(mGoogleApiClient,request);
            }
        }
    }


    /**
     * Registered as a data listener once connected, but incoming changes are ignored.
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {

    }

    RecyclerView daysRecycler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Written before the adapters are created, so DaysListAdapter finds the default object on
        // first run; apply() updates the in-memory value at once.
        if(PreferenceManager.getDefaultSharedPreferences(this).getString("data",null)==null){
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("data",
                    DEFAULT_DATA).apply();
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);


        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle connectionHint) {
                Log.d(TAG,"onConnected: "+connectionHint);
                Wearable.DataApi.addListener(mGoogleApiClient,WatchFaceSettingsActivity.this);
                // Sends the stored data right away, which covers saves made while the client was
                // not connected.
                onSharedPreferenceChanged(PreferenceManager.getDefaultSharedPreferences(WatchFaceSettingsActivity.this),"data");
            }

            @Override
            public void onConnectionSuspended(int cause) {
                Log.d(TAG, "onConnectionSuspended: " + cause);

            }
        })
                .addApi(Wearable.API)
                .build();
        mGoogleApiClient.connect();


        daysRecycler=findViewById(R.id.weekDaysRecycler);
        daysRecycler.setLayoutManager(new LinearLayoutManager(this));
        daysRecycler.setAdapter(new DaysListAdapter(this));

        // Registered after mGoogleApiClient is assigned, because the callback reads it.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mGoogleApiClient.disconnect();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }
}
