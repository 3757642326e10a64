/*
 * Shared base for profile fragments that show a location on a map. onCreate reads the arguments
 * through initParams, and onCreateView inflates the layout and calls initHandlers before
 * initViews. It then registers for map-ready callbacks on the MixedMapFragment found by tag.
 * Between onStart and onStop it listens for UI config changes and reruns initViews. When either
 * map becomes ready, it moves the camera to the stored coordinates.
 */
package com.evmetia.medinav3.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.map.MixedMapFragment;
import com.evmetia.medinav3.ui.BaseAppFragment;
import com.evmetia.medinav3.ui.config.UiConfig;
import com.evmetia.sdk.core.model.LocationCoordinate;

public abstract class BaseProfileFragment2 extends BaseAppFragment implements UiConfig.UiChangedListener, MixedMapFragment.MapReadyListener {

    protected String title;
    protected String subtitle;
    protected String address;
    protected LocationCoordinate coordinates;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Retaining the instance keeps the title, subtitle, address and coordinates across
        // configuration changes.
        setRetainInstance(true);
        initParams(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        // Handlers run first because initViews fills the views they look up.
        initHandlers(view);
        initViews();

        // This needs a map fragment with that tag in the fragment manager, since getMapFragment
        // returns null otherwise.
        getMapFragment().setMapReadyListener(this);

        return view;
    }

    protected MixedMapFragment getMapFragment() {
        return getFragmentManager() != null ? (MixedMapFragment) getFragmentManager().findFragmentByTag(MixedMapFragment.TAG) : null;
    }

    @Override
    public void onUiChanged(String groupKey) {
        initViews();
    }

    protected void showLocationOnMap(LocationCoordinate coordinates) {
        // Only coordinates marked inside move the camera. The camera switches to their layer, then
        // targets a copy built from Y minus 5 and X, with bearing 0.
        if(coordinates.isInside()) {
            LocationCoordinate coordinatesAdjusted = new LocationCoordinate(coordinates.getY() + -5.0, coordinates.getX(), 30.0, false);
            coordinatesAdjusted.setLayerIndex(coordinates.getLayerIndex());
            coordinatesAdjusted.setBearing(0d);

                getMapFragment().getInsideMap().setCameraLayer(coordinates.getLayerIndex(), false);
                getMapFragment().getInsideMap().setCamera(coordinatesAdjusted, -85.0, 0);
        }
    }

    @Override
    public void onInsideMapReady(MixedMapFragment mixMapFragment) {
        showLocationOnMap(coordinates);
    }

    @Override
    public void onOutsideMapReady(MixedMapFragment mixMapFragment) {
        showLocationOnMap(coordinates);
    }

    @Override
    public void onStart() {
        super.onStart();
        App.ui().addOnUiChangedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        App.ui().removeOnUiChangedListener(this);
    }

    abstract void initParams(Bundle args);

    abstract void initHandlers(View view);

    abstract void initViews();

    abstract int getLayoutId();
}
