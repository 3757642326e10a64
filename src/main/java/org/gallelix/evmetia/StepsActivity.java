/*
 * Shows the indoor map layout. When the SDK reports at least one map for its provider, it
 * initializes the map fragment and loads the map whose id EvmetiaPlugin stored in mapId. Whether
 * or not a map was loaded, onStart schedules closeMap, which produces the result for
 * EvmetiaPlugin's request code 2.
 */
package org.gallelix.evmetia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.evmetia.sdk.EvmetiaSdk;
import com.evmetia.sdk.map.manager.impl.IndoorMapFragment;

import org.gallelix.nyppatient.android.R;

/**
 * Loads the indoor map using EvmetiaPlugin.mapId, then always returns RESULT_OK.
 */
public class StepsActivity extends AppCompatActivity {
	private static final String TAG = StepsActivity.class.getName();

	private IndoorMapFragment mapFragment;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.cnxsteps);
        
		mapFragment = (IndoorMapFragment) getFragmentManager().findFragmentById(com.evmetia.medinav3.R.id.mapInside);
    }

  
    private void closeMap() {
		// return to the caller after a short delay
		new Handler().postDelayed(new Runnable(){
	        @Override
	        public void run() {
		        Intent intent= new Intent();
		        // The empty intent carries no data; EvmetiaPlugin answers with its static steps or
		        // "done".
		        setResult(RESULT_OK, intent);
		        finish();
			}
	    }, 500);
	}
    
    @Override
   	protected void onStart() {
   		super.onStart();
		Log.e(TAG, "onStart");
   		// With no map for this provider, loading is skipped but closeMap still runs.
   		if (EvmetiaSdk.getInstance().getMapListForProvider("VISIOGLOBE").size() > 0) {
	   		mapFragment.initMap();
			// Set by initialize or getPOIs; if neither has run, this static int is still 0.
			final int mapId =  EvmetiaPlugin.mapId;
			Log.e(TAG, "************\nmapId:" + mapId);
			Log.e(TAG, "\n************\n" );
		
			mapFragment.getMapManager().initMap(mapId);
   		}
		closeMap();

   	}
}
