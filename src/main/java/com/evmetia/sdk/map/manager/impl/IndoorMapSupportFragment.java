/*
 * Hosts an indoor map inside an AndroidX fragment and drives an IndoorMapManagerVisioglobe through
 * the fragment lifecycle. onCreate picks the map id and the outside-layers flag from launch data,
 * and onCreateView inflates the configured layout. The host must then call initMap to build the
 * manager on the layout's VgMySurfaceView before any loadMap call. Resume and pause reach the
 * manager once it exists, and onDestroy tears it down and detaches the surface listener. Surface
 * size changes and surface loss are passed on to the MapViewListener set by the host.
 */
package com.evmetia.sdk.map.manager.impl;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evmetia.lib.visioglobe.VgMySurfaceView;
import com.evmetia.sdk.core.Config;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.map.MapKit;
import com.evmetia.sdk.map.R;
import com.evmetia.sdk.map.manager.IndoorMapManager;
import com.evmetia.sdk.map.manager.MapViewListener;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class IndoorMapSupportFragment extends Fragment {

    private static final String TAG = IndoorMapSupportFragment.class.getSimpleName();

    private IndoorMapManager mapManager;
    private VgMySurfaceView surfaceView;
    /**
     * Map to show. loadMap() treats -1 as unset and replaces it with the default map id.
     */
    public int mMapId;
    private View mView;
    /**
     * Read once in onCreate and handed to the manager by initMap, so changing it afterwards does
     * not affect a manager that is already built.
     */
    public boolean outsideLayersVisible = true;

    /**
     * Read at each surface callback instead of being captured, so it may be set or replaced after
     * initMap. While it is null, surface events are dropped.
     */
    private MapViewListener mapViewListener;
    /**
     * Layout inflated in onCreateView, so setContentView must run before the view is created. The
     * layout must contain a VgMySurfaceView with id VgSurfaceView for initMap to work.
     */
    private int layoutId = R.layout.fragment_indoor_map;

    public IndoorMapManager getMapManager() {
        return mapManager;
    }

    public MapViewListener getMapViewEventListener() {
        return this.mapViewListener;
    }

    public void setMapViewEventListener(MapViewListener eventListener) {
        mapViewListener = eventListener;
    }

    public void setContentView(int layoutResId) {
        layoutId = layoutResId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Only the first non-null source is used, in this order: activity extras, then parent
        // fragment arguments, then own arguments. If the intent has extras without map_id, the
        // arguments are never checked and the map-list fallback applies.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle == null && getParentFragment() != null) {
            bundle = getParentFragment().getArguments();
        }
        if (bundle == null) {
            bundle = getArguments();
        }

        // Without an explicit id, the first entry of MapKit's map list is used. A null or empty
        // list falls back to the default map id.
        if (bundle == null || !bundle.containsKey("map_id")) {
            List<MapInfo> maps = MapKit.getMapList();

            if (maps==null || maps.isEmpty()) {
                mMapId = MapKit.getDefaultMapId();
                Log.d(TAG, "onCreate() - got mapId from default: "+ mMapId);
            } else {
                MapInfo mapInfo =  maps.get(0);
                mMapId = mapInfo.getMapId();
                Log.d(TAG, "onCreate() - got mapId from first entry: "+ mMapId);
            }
        } else {
            mMapId = bundle.getInt("map_id");
            Log.d(TAG, "onCreate() - got mapId from bundle: "+ mMapId);
        }

        // Read from the same bundle chosen above. The flag stays true when the key is absent or no
        // bundle was found.
        if (bundle != null && bundle.containsKey("VG_PARAM_OUTSIDE_LAYERS_VISIBLE")) {
            outsideLayersVisible = bundle.getBoolean("VG_PARAM_OUTSIDE_LAYERS_VISIBLE");
            Log.d(TAG, "onCreate() - got outside layers visible from bundle: "+ outsideLayersVisible);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        Log.i(Config.TAG, "IndoorMapSupportFragment.onCreateView");

        mView = inflater.inflate(layoutId, container, false);
        return mView;
    }

    /**
     * Returns the view kept from onCreateView so initMap can find the surface. It is null before
     * creation and after onDestroyView.
     */
    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.i(Config.TAG, "IndoorMapSupportFragment.onDestroy");
        // Releases the manager before the fragment finishes being destroyed. From then on the
        // manager stays null unless initMap runs again.
        deinit();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Log.i(Config.TAG, "IndoorMapSupportFragment.onResume");
        super.onResume();

        // The manager exists only after initMap, so a resume before that is logged and skipped.
        if (mapManager != null) {
            mapManager.onResume();
        } else {
            Log.i(Config.TAG, "IndoorMapSupportFragment.onResume: mapManager == null");
        }
    }

    @Override
    public void onPause() {
        Log.i(Config.TAG, "IndoorMapSupportFragment.onPause");
        super.onPause();
        if (mapManager != null) {
            mapManager.onPause();
        } else {
            Log.i(Config.TAG, "IndoorMapFragment.onPause: mapManager == null");
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i(Config.TAG, "IndoorMapSupportFragment.onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Destroys the manager and drops the reference, then removes this fragment's surface listener
     * so the surface view stops calling back into it.
     */
    private void deinit() {
        Log.i(Config.TAG, "IndoorMapSupportFragment.deinit");
        if (mapManager != null) {
            mapManager.onDestroy();
            mapManager = null;
        } else {
            Log.i(Config.TAG, "IndoorMapSupportFragment.onStop: mapManager == null");
        }
        if (surfaceView != null) {
            surfaceView.removeSurfaceViewListener(surfaceViewListener);
        }
        surfaceView = null;
    }

    /**
     * A single listener instance, so the exact object added in initMap can be removed in deinit.
     */
    private VgMySurfaceView.VgMySurfaceViewListener surfaceViewListener = new VgMySurfaceView.VgMySurfaceViewListener() {

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            if(getMapViewEventListener() != null){
                getMapViewEventListener().onSurfaceChanged(width, height);
            }
        }

        @Override
        public void onSurfaceDestroyed() {
            if(getMapViewEventListener() != null){

                getMapViewEventListener().onSurfaceDestroyed();
            }
        }
    };

    private void initMapView(View view) {
        Log.d(Config.TAG, "IndoorMapSupportFragment.initMapView()");
        if (view != null && view instanceof VgMySurfaceView) {
            surfaceView = (VgMySurfaceView) view;
            surfaceView.addSurfaceViewListener(surfaceViewListener);
            Log.d(TAG, "initMapView() - creating IndoorMapManagerVisioglobe for mapID: " + mMapId);
            mapManager = new IndoorMapManagerVisioglobe(surfaceView, mMapId);
        }
    }

    /**
     * Must be called after onCreateView. It looks up the surface, attaches the listener, builds a
     * manager for the current mMapId and then applies the outside-layers flag.
     */
    public void initMap() {
        Log.d(Config.TAG, "IndoorMapFragment.initMap()");
        if (getView() == null) {
            Log.e(Config.TAG, "IndoorMapFragment.initMap.getView() == null");
            return;
        }
        // If the layout has no view with this id, findViewById gives null and the next line
        // throws.
        surfaceView = (VgMySurfaceView) getView().findViewById(R.id.VgSurfaceView);
        surfaceView.addSurfaceViewListener(surfaceViewListener);
        Log.d(TAG, "initMapView() - creating IndoorMapManagerVisioglobe for mapID: " + mMapId);
        mapManager = new IndoorMapManagerVisioglobe(surfaceView, mMapId);
        ((IndoorMapManagerVisioglobe) mapManager).setLayersVisible(outsideLayersVisible);
    }

    /**
     * Requires initMap to have built the manager first, otherwise getMapManager() returns null
     * here. An id of -1 is replaced by the default before loading.
     */
    public void loadMap(){

        Log.d(TAG, "LoadMap(3) - mapId: " + mMapId);
        if (mMapId == -1) {
            mMapId = MapKit.getDefaultMapId();
        }
        getMapManager().initMap(mMapId);
        loadMap(mMapId);
    }

    /**
     * Stores the id, points the manager at it, then loads using the hosting activity.
     * getActivity() is null while the fragment is detached.
     */
    public void loadMap(int mapId){

        this.mMapId = mapId;
        getMapManager().initMap(mapId);
        getMapManager().loadMap(this.getActivity());
    }
}
