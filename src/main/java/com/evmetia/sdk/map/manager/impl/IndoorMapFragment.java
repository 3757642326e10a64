package com.evmetia.sdk.map.manager.impl;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evmetia.lib.visioglobe.VgMySurfaceView;
import com.evmetia.sdk.core.Config;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.map.MapKit;
import com.evmetia.sdk.map.R;
import com.evmetia.sdk.map.manager.IndoorMapManager;
import com.evmetia.sdk.map.manager.MapViewListener;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * IndoorMapFragment extends the Fragment class and displays a VgMySurfaceView
 * view to a fragment.
 * <p/>
 * Usage in layout XML:
 * <pre>
 * {@code
 * <fragment
 *     android:name="com.evmetia.sdk.map.manager.impl.IndoorMapFragment"
 *     android:id="@+id/indoor_mapfragement"
 *     android:layout_width="fill_parent"
 *     android:layout_height="fill_parent"  />
 * }
 * </pre>
 * <p/>
 * Usage in code (use either statements):
 * <pre>
 * {@code
 * IndoorMapFragment mapFragment = (IndoorMapFragment) getSupportFragmentManager().findFragmentById(R.id.indoor_mapfragment);
 * IndoorMapFragment mapFragment = (IndoorMapFragment) getFragmentManager().findFragmentById(R.id.indoor_mapfragment);
 * }
 * </pre>
 * <p/>
 * Once a reference to the mapFragment is made, the following sequence must be followed:
 * 1) Override the mapViewEventListener, ant take control of the map load
 * 2) init the map() -- mapFragment.initMap();
 * 3) call loadMap() -- mapFragment.loadMap()
 */
public class IndoorMapFragment extends Fragment {

    private static final String TAG = IndoorMapFragment.class.getSimpleName();

    private static final int INSTALL_MAP_BUNDLE_REQUEST = 17;
    private static final boolean SHOW_UPGRADE_PROMPT = false;

    /**
     * Chosen in onCreate from the intent extras, the arguments, the first map in the list or the
     * default; loadMap changes it when it is called.
     */
    public int mMapId;

    /**
     * Stays null until initMap runs, and is set back to null in onDestroy; the lifecycle callbacks
     * check for null, but loadMap does not.
     */
    private IndoorMapManager mapManager;
    private MapViewListener mapViewListener;

    private View mView;
    /**
     * setContentView must be called before onCreateView, because the layout is inflated only once,
     * there.
     */
    private int layoutId = R.layout.fragment_indoor_map;
    private VgMySurfaceView surfaceView;
    public boolean outsideLayersVisible = true;

    public IndoorMapManager getMapManager() {
        return mapManager;
    }

    public MapViewListener getMapViewEventListener() {
        return mapViewListener;
    }

    public void setMapViewEventListener(MapViewListener mapViewListener) {
        this.mapViewListener = mapViewListener;
    }

    public void setContentView(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order of lookup is the activity intent extras, then the parent fragment's arguments,
        // then this fragment's own arguments; the first bundle that is not null wins, even if it
        // has no "map_id".
        Bundle b = getActivity().getIntent().getExtras();
        if (b == null && getParentFragment() != null) {
            b = getParentFragment().getArguments();
        }
        if (b == null) {
            b = getArguments();
        }
        if (b != null && b.containsKey("map_id")) {
            mMapId = b.getInt("map_id");
            Log.d(TAG, "onCreate() - got mapId from bundle: " + mMapId);
        } else {
            // No map id was passed in, fall back to the map list
            List<MapInfo> maps = MapKit.getMapList();

            // Did we get any maps?
            if (maps == null || maps.isEmpty()) {
                // No, so just grab the default map id
                mMapId = MapKit.getDefaultMapId();
                Log.d(TAG, "onCreate() - got mapId from default: " + mMapId);
            } else {
                // Use the first map in the list
                mMapId = maps.get(0).getMapId();
                Log.d(TAG, "onCreate() - got mapId from first entry: " + mMapId);
            }
        }

        // This is read only from the bundle chosen above; if the key is missing, layers stay
        // visible.
        if (b != null && b.containsKey("VG_PARAM_OUTSIDE_LAYERS_VISIBLE")) {
            outsideLayersVisible = b.getBoolean("VG_PARAM_OUTSIDE_LAYERS_VISIBLE");
            Log.d(TAG, "onCreate() - got outside layers visible from bundle: " + outsideLayersVisible);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.w(Config.TAG, "IndoorMapFragment.onCreateView");
        // Passing false leaves adding the view to the fragment machinery; attaching it here as
        // well would add it to the container twice.
        mView = inflater.inflate(layoutId, container, false); // false important !
        return mView;
    }

    @Override
    public View getView() {
        // Returns the view kept from onCreateView, so initMap still works after onCreateView has
        // run.
        return this.mView;
    }

    @Override
    public void onDestroy() {
        Log.w(Config.TAG, "IndoorMapFragment.onDestroy");
        // The manager is released before super.onDestroy and then set to null so later calls
        // cannot reach a manager that was destroyed.
        if (mapManager != null) {
            mapManager.onDestroy();
            mapManager = null;
        } else {
            Log.w(Config.TAG, "IndoorMapFragment.onDestroy: mapManager == null");
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Log.w(Config.TAG, "IndoorMapFragment.onResume");
        // super runs first here, but in onDestroy the manager is torn down before super.
        super.onResume();

        if (mapManager != null) {
            mapManager.onResume();
        } else {
            Log.w(Config.TAG, "IndoorMapFragment.onResume: mapManager == null");
        }
    }

    @Override
    public void onPause() {
        Log.w(Config.TAG, "IndoorMapFragment.onPause");
        super.onPause();

        if (mapManager != null) {
            mapManager.onPause();
        } else {
            Log.w(Config.TAG, "IndoorMapFragment.onPause: mapManager == null");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.w(Config.TAG, "IndoorMapFragment.onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    // Initialize the map for the app
    public void initMap() {
        Log.d(Config.TAG, "IndoorMapFragment.initMap()");
        if (getView() == null) {
            Log.e(Config.TAG, "IndoorMapFragment.initMap.getView() == null");
            return;
        }

        // The layout must contain a VgMySurfaceView with id VgSurfaceView, or the cast fails or
        // the next line throws a NullPointerException.
        surfaceView = (VgMySurfaceView) getView().findViewById(R.id.VgSurfaceView);
        surfaceView.addSurfaceViewListener(new VgMySurfaceView.VgMySurfaceViewListener() {
            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                // The listener is read each time an event fires, so one set after initMap is still
                // notified.
                if (getMapViewEventListener() != null) {
                    getMapViewEventListener().onSurfaceChanged(width, height);
                }
            }

            @Override
            public void onSurfaceDestroyed() {
                if (getMapViewEventListener() != null) {
                    getMapViewEventListener().onSurfaceDestroyed();
                }
            }
        });

        Log.d(TAG, "initMapView() - creating IndoorMapManagerVisioglobe for mapID: "+mMapId);
        mapManager = new IndoorMapManagerVisioglobe(surfaceView, mMapId);
        // The value read in onCreate is applied once here; changing the field later has no effect
        // on this manager.
        mapManager.setLayersVisible(outsideLayersVisible);
    }

    /**
     * Initializes the map manager with the current map id, falling back to the
     * default map id if none is set, then loads the map.
     */
    public void loadMap() {
        Log.d(TAG, "LoadMap(3) - mapId: " + mMapId);
        // -1 means no map id, so the default is used; the id chosen in onCreate is normally not
        // -1.
        if (mMapId == -1) {
            mMapId = MapKit.getDefaultMapId();
        }
        // initMap runs here and then again inside loadMap(int), so the manager is initialized
        // twice.
        getMapManager().initMap(mMapId);
        loadMap(mMapId);
    }

    /**
     * Sets the map id, initializes the map manager with it and loads the map.
     */
    public void loadMap(int mapId) {
        mMapId = mapId;
        getMapManager().initMap(mapId);
        getMapManager().loadMap(getActivity());
    }
}
