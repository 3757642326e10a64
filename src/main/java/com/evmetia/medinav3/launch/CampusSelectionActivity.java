/*
 * Shows the campus location fragment and keeps it supplied with the newest position. Live updates
 * from the base location-aware activity are passed on through the UI thread, and each resume
 * replays the last known location. The fragment is looked up by the tag it was added under, so
 * onCreate and updateCampusLocationFragment must use the same tag.
 */
package com.evmetia.medinav3.launch;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.main.MainCampusLocationFragment;
import com.evmetia.medinav3.ui.BaseLocationAwareActivity;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.location.LocationKit;

/**
 * Hosts the campus location fragment and forwards location updates to it.
 */
public class CampusSelectionActivity extends BaseLocationAwareActivity {

    private static final String TAG = CampusSelectionActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campus_selection);

        // Adds the fragment only on a fresh start; after recreation the fragment manager restores
        // it under its tag, and adding it again would create a second one.
        if (savedInstanceState == null) {
            Fragment fragment = new MainCampusLocationFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, BaseClassFactory.CLASS_MAIN_CAMPUS_LOCATION_FRAGMENT)
                    .commit();
        }
    }

    @Override
    public void onUpdateLocation(final LocationCoordinate location) {
        super.onUpdateLocation(location);
        // runOnUiThread runs the update at once when already on the UI thread and posts it
        // otherwise, so the fragment is always updated on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateCampusLocationFragment(location);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        LocationCoordinate lastInside = LocationKit.getLocationProvider().getLastInsideLocation();
        if (lastInside == null) {
            Log.d(TAG, "lastInsideLocation = NULL");
        }
        else {
            Log.d(TAG, "lastInsideLocation " + lastInside);
        }

        LocationCoordinate lastOutside = LocationKit.getLocationProvider().getLastOutsideLocation();
        if (lastOutside == null) {
            Log.d(TAG, "lastOutsideLocation = NULL");
        }
        else {
            Log.d(TAG, "lastOutsideLocation " + lastOutside);
        }

        // An inside location wins over an outside one; when both are null, the fragment keeps
        // whatever it had.
        if (lastInside != null) {
            updateCampusLocationFragment(lastInside);
        }
        else if (lastOutside != null) {
                updateCampusLocationFragment(lastOutside);
        }
    }

    private void updateCampusLocationFragment(LocationCoordinate location) {
        // Does nothing while finishing; a missing fragment comes back as null, fails the
        // instanceof check and is ignored.
        if (!isFinishing()) {
            Fragment f = getSupportFragmentManager().findFragmentByTag(BaseClassFactory.CLASS_MAIN_CAMPUS_LOCATION_FRAGMENT);
            if (f instanceof MainCampusLocationFragment) {
                MainCampusLocationFragment cf = (MainCampusLocationFragment) f;
                cf.onUpdateLocation(location);
            }
        }
    }
}
