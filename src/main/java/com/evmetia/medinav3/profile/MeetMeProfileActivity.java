package com.evmetia.medinav3.profile;

import android.os.Bundle;

import com.evmetia.medinav3.R;
import com.evmetia.medinav3.map.MixedMapFragment;
import com.evmetia.medinav3.ui.BaseAppFragment;

/**
 * Profile screen for a meeting point; hides the maps when the screen is closing.
 */
public class MeetMeProfileActivity extends BaseProfileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_meetme_profile;
    }

    @Override
    BaseAppFragment getContainerFragment() {
        return new MeetMeProfileFragment();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only when finishing, so a pause that is followed by a resume leaves the maps as they
        // were.
        if (isFinishing()) {
            MixedMapFragment mapFragment = (MixedMapFragment) getSupportFragmentManager().findFragmentByTag(MixedMapFragment.TAG);

            if (mapFragment != null) {
                mapFragment.hideMaps();
            }
        }
    }
}
