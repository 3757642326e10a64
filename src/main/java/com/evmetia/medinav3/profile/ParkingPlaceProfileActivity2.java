/*
 * Parking place profile screen: it hosts ParkingPlaceProfileFragment2 in the parking place layout
 * and leaves all other setup to BaseProfileActivity.
 */
package com.evmetia.medinav3.profile;

import android.os.Bundle;

import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.BaseAppFragment;

public class ParkingPlaceProfileActivity2 extends BaseProfileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_parking_place_profile;
    }

    @Override
    BaseAppFragment getContainerFragment() {
        return new ParkingPlaceProfileFragment2();
    }
}
