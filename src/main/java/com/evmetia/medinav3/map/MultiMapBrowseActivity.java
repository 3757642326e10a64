/*
 * Hosts MainInsideMapFragment through the generic ContainerActivity and forwards location fixes to
 * it. Fixes that LocationUtils classes as network-based reach only the superclass. All others are
 * also delivered to the fragment on the UI thread.
 */
package com.evmetia.medinav3.map;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.favorites.ContainerActivity;
import com.evmetia.medinav3.favorites.EmptyParcelable;
import com.evmetia.medinav3.main.MainInsideMapFragment;
import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.sdk.core.model.LocationCoordinate;

public class MultiMapBrowseActivity extends ContainerActivity<MainInsideMapFragment, EmptyParcelable> {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, so the container is set up before the fragment is added.
        super.initializeFragment(MainInsideMapFragment.class);
    }

    @Override
    public void onUpdateLocation(final LocationCoordinate location) {
        super.onUpdateLocation(location);

        if (!LocationUtils.isNetworkLocation(location)) {
            // Posting to the UI thread keeps fragment lookup and its location handling on the main
            // thread, whatever thread delivered the update.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // The instanceof check also covers a null result when no fragment with that
                    // tag is attached.
                    Fragment fragment = fragmentManager.findFragmentByTag(BaseClassFactory.CLASS_MAIN_INSIDE_MAP_FRAGMENT);
                    if (fragment instanceof MainInsideMapFragment) {
                        ((MainInsideMapFragment) fragment).onUpdateLocation(location);
                    }
                }
            });
        }
    }
}
