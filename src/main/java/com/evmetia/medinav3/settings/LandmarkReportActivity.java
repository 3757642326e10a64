/*
 * Opens LandmarkReportFragment in the shared container activity, with EmptyParcelable as the
 * container's second type argument.
 */
package com.evmetia.medinav3.settings;

import android.os.Bundle;

import com.evmetia.medinav3.favorites.ContainerActivity;
import com.evmetia.medinav3.favorites.EmptyParcelable;

public class LandmarkReportActivity extends ContainerActivity<LandmarkReportFragment, EmptyParcelable> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeFragment(LandmarkReportFragment.class);
    }
}
