package com.evmetia.medinav3.parking;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.BaseLocationAwareActivity;
import com.evmetia.sdk.core.model.LocationCoordinate;

/**
 * Hosts ParkingPlannerFragment, which gets the intent extras (fromDirectory, selectedPlace,
 * passBack) as its arguments, and relays location updates to it.
 */
public class ParkingPlannerActivity extends BaseLocationAwareActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (savedInstanceState == null) {
            Fragment fragment = new ParkingPlannerFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_layout_container, fragment, fragment.getClass().getSimpleName())
                    .commit();
        }
    }

    @Override
    public void onUpdateLocation(final LocationCoordinate location) {
        super.onUpdateLocation(location);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(ParkingPlannerFragment.class.getSimpleName());
                if (fragment instanceof ParkingPlannerFragment) {
                    ((ParkingPlannerFragment) fragment).onUpdateLocation(location);
                }
            }
        });
    }
}
