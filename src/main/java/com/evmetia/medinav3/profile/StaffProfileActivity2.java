/*
 * Staff profile screen: it hosts StaffProfileFragment2, reuses the place profile layout, and
 * leaves all other setup to BaseProfileActivity.
 */
package com.evmetia.medinav3.profile;

import android.os.Bundle;

import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.BaseAppFragment;

public class StaffProfileActivity2 extends BaseProfileActivity {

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
        return new StaffProfileFragment2();
    }
}
