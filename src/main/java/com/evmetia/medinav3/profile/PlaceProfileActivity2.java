/*
 * Place profile screen: it hosts PlaceProfileFragment2 in the place profile layout. When the
 * activity is finishing, it hides the maps of the shared map fragment if one is found by tag.
 */
package com.evmetia.medinav3.profile;

import android.os.Bundle;

import com.evmetia.medinav3.R;
import com.evmetia.medinav3.map.MixedMapFragment;
import com.evmetia.medinav3.ui.BaseAppFragment;

public class PlaceProfileActivity2 extends BaseProfileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_place_profile;
    }

    @Override
    BaseAppFragment getContainerFragment() {
        return new PlaceProfileFragment2();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing is false on a pause that keeps the activity, such as moving to the
        // background, so the maps are hidden only when the screen is left.
        if (isFinishing()) {
            MixedMapFragment mapFragment = (MixedMapFragment) getSupportFragmentManager().findFragmentByTag(MixedMapFragment.TAG);

            if (mapFragment != null) {
                mapFragment.hideMaps();
            }
        }
    }
}
