/*
 * Drives an indoor map screen whose child MixedMapFragment holds an inside map and an outside
 * Google map, choosing the starting floor and camera and keeping a blue-dot marker and camera in
 * step with location fixes. Floor changes from the floor list, the map's floor-change callback or
 * the default view all update the shared currentFloor, the floor button label and the building
 * banner. Map gestures stop camera follow and reveal a recenter control, and zoom thresholds
 * switch between the inside and outside maps. Region alerts show a timed banner, and debug mode
 * prints each fix on screen.
 */
package com.evmetia.medinav3.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.config.VenueConfig;
import com.evmetia.medinav3.data.model.CustomAlert;
import com.evmetia.medinav3.debug.MapDebugDialog;
import com.evmetia.medinav3.map.MapFloorListAdapter;
import com.evmetia.medinav3.map.MixedMapFragment;
import com.evmetia.medinav3.ui.BaseAppActivity;
import com.evmetia.medinav3.ui.BaseAppFragment;
import com.evmetia.medinav3.ui.DraggableFloatingActionButton;
import com.evmetia.medinav3.ui.config.UiConfigMap;
import com.evmetia.medinav3.utils.Compass;
import com.evmetia.medinav3.utils.JsonUtils;
import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.medinav3.utils.ScreenshotUtils;
import com.evmetia.sdk.core.model.Building;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.core.utils.GeoHelper;
import com.evmetia.sdk.core.utils.StringHelper;
import com.evmetia.sdk.core.utils.SysHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.location.LocationKit;
import com.evmetia.sdk.location.model.RegionAlert;
import com.evmetia.sdk.map.manager.IndoorMapManager;
import com.evmetia.sdk.map.manager.MapFloorChangeEventListener;
import com.evmetia.sdk.map.manager.MapInteractionEventListener;
import com.evmetia.sdk.map.model.Marker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainInsideMapFragment extends BaseAppFragment implements MixedMapFragment.MapReadyListener, MapInteractionEventListener, MapFloorChangeEventListener, Compass.CompassListener {
    private static final String TAG = MainInsideMapFragment.class.getSimpleName();

    /**
     * Duration in milliseconds of the slide used by showRecenterView.
     */
    private static final long ANIMATION_DURATION = 500;

    private Compass compass;
    private float azimuth;
    /**
     * Set by the first onRecalibrateNeeded call so later calls in this instance return at once.
     */
    private boolean recalibrating;

    private CardView alertBannerCardView;
    private TextView alertTextView;
    private ImageButton closeAlertBannerBtn;

    private LinearLayout layoutMapNearestSearchBox;

    private RecyclerView recyclerFloorList;
    private Button buttonMapSelectFloor;
    private LinearLayout layoutMapReCenter;

    /**
     * Created on the first location fix that has a layer index; until then recenter clicks, follow
     * handling and floor-list clicks skip all blue-dot logic.
     */
    private Marker blueDotMarker;
    /**
     * True while the camera tracks each location fix; a map gesture or picking another floor
     * clears it, and the recenter control sets it back.
     */
    private boolean isCameraFollowingBlueDot = true;

    /**
     * Camera viewpoints keyed by "floorMapId,layerMapId" (or the floor map id alone when the layer
     * is null), filled by setDefaultFloorCameraView and read when a floor is picked from the list.
     */
    private Map<String, UiConfigMap.CameraViewpoint> cachedCameraCoords;

    /**
     * Floor shown on the floor button and used for the building banner and geofence lookups; null
     * until a default, picked or reported floor is found.
     */
    private Floor currentFloor;

    private MapDebugDialog mDebugDialog;

    /**
     * Optional start position for the camera; when it has a location, setDefaultCameraView aims at
     * it instead of the default floor view.
     */
    private LocationCoordinate paramCameraInitialLocation;

    private MapFloorListAdapter mapFloorListAdapter;

    /**
     * Previous fix seen by debugUpdateLocationInfo, kept to compute the time gap to the next one.
     */
    private LocationCoordinate oldLocation;

    /**
     * Puts the currently selected map id into the arguments and asks the framework to keep this
     * instance across configuration changes, so its fields outlive view recreation.
     */
    public MainInsideMapFragment() {
        setRetainInstance(true);
        Bundle args = new Bundle();
        args.putInt("map_id", App.helper().getSelectedMapId());
        setArguments(args);
    }

    /**
     * Looks up the child map fragment by its tag; it returns null if no child fragment carries
     * that tag, and every caller here dereferences it directly.
     */
    public MixedMapFragment getMapFragment() {
        return (MixedMapFragment) getChildFragmentManager().findFragmentByTag(MixedMapFragment.TAG);
    }

    @Override
    public void onShow() {
        // The map is initialised before the default camera is applied, since setDefaultCameraView
        // issues camera and layer calls on the inside map.
        getMapFragment().initMap();
        setDefaultCameraView();
        // requireNonNull throws if onShow runs before the view is created; the debug button is
        // only shown when debug mode is on.
        DraggableFloatingActionButton btnDebugOptions = Objects.requireNonNull(getView()).findViewById(R.id.dragBtnMapDebugOptions);
        if(btnDebugOptions != null) {
            if(App.helper().isDebugModeEnabled())
                btnDebugOptions.show();
            else
                btnDebugOptions.hide();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_main_inside_map, container, false);

        // Registers for the inside and outside map ready callbacks before anything else touches
        // the map, and mode "both" makes the child fragment handle both maps.
        getMapFragment().setMapReadyListener(this);

        getMapFragment().setMapMode("both");

        // Parameters are read before the views are built so paramCameraInitialLocation is in place
        // when the map ready callback calls setDefaultCameraView.
        initParams(getArguments());
        initViews(mView);
        return mView;
    }

    private void initParams(Bundle args) {
        cachedCameraCoords = new HashMap<>();

        if(args != null){
            // Present only if the arguments carry it; when absent the field stays null and
            // setDefaultCameraView uses the default floor view.
            paramCameraInitialLocation = (LocationCoordinate) args.getSerializable("cameraInitialLocation");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseAppActivity) Objects.requireNonNull(getActivity())).setActionBarTitle(getString(R.string.map_and_directions));
        // Restores the viewpoint pushed in onPause, so returning to the screen keeps the camera
        // where the user left it.
        getMapFragment().popCameraViewpoint();
        if (compass != null)
            compass.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the current viewpoint for onResume to pop, and stops the compass so it is not
        // running while the fragment is paused.
        getMapFragment().pushCameraViewpoint();
        if (compass != null)
            compass.stop();
    }

    private void initViews(View v) {

        alertBannerCardView = v.findViewById(R.id.alert_banner_cardview);
        alertTextView = v.findViewById(R.id.alert_banner_textview);
        closeAlertBannerBtn = v.findViewById(R.id.dismiss_alert_banner_button);
        closeAlertBannerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing hides the banner immediately; the 15 second timer from onRegionAlert
                // hiding it again has no further effect.
                alertBannerCardView.setVisibility(View.GONE);
            }
        });

        layoutMapNearestSearchBox = v.findViewById(R.id.layoutMapNearestSearchBox);
        layoutMapNearestSearchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the search screen with categories grouped; distance sorting is requested
                // only when a last known location exists, and the staff group is included unless
                // the config flag is set to false.
                Intent i = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_SEARCH_ACTIVITY));

                i.putExtra("groupCategories", true);

                if (LocationUtils.getLastLocation(getActivity(), true) != null) {
                    i.putExtra("showDistance", true);
                    i.putExtra("orderByDistance", true);
                    i.putExtra("placeTypesWithDistance", (Serializable)App.helper().getNearestMeCategories());
                }

                if (App.config().getBoolean("CONFIG_ENABLE_STAFF_GLOBAL_SEARCH", true))
                    i.putExtra("includeStaffGroup", true);

                startActivity(i);
            }
        });

        recyclerFloorList = v.findViewById(R.id.recyclerFloorList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        recyclerFloorList.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(Objects.requireNonNull(getActivity()),
                linearLayoutManager.getOrientation());
        // Uses the floor-list separator drawable for the divider between floor rows.
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.item_separator_floor_list_recycler_view, null));

        recyclerFloorList.addItemDecoration(dividerItemDecoration);

        // Starts with an empty adapter; showFloorSelectionList swaps in a fresh adapter with the
        // venue's floors each time the list is opened.
        mapFloorListAdapter = new MapFloorListAdapter(new ArrayList<>());

        recyclerFloorList.setAdapter(mapFloorListAdapter);

        buttonMapSelectFloor = v.findViewById(R.id.buttonMapSelectFloor);
        buttonMapSelectFloor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFloorSelectionList();
            }
        });

        layoutMapReCenter = v.findViewById(R.id.layoutMapReCenter);
        layoutMapReCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts when a blue dot exists and follow was turned off, so a second click
                // while already following does nothing.
                if (blueDotMarker != null && !isCameraFollowingBlueDot) {
                    isCameraFollowingBlueDot = true;
                    centerCameraOnBlueDot();
                }
            }
        });
        DraggableFloatingActionButton btnDebugOptions = v.findViewById(R.id.dragBtnMapDebugOptions);
        if(btnDebugOptions != null) {
            if(App.helper().isDebugModeEnabled())
                btnDebugOptions.show();
            else
                btnDebugOptions.hide();
            btnDebugOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The debug dialog is created once and reused, with the current map fragment
                    // set on it before every show.
                    if(mDebugDialog==null)
                        mDebugDialog= new MapDebugDialog();

                    mDebugDialog.setMapFragment(getMapFragment());
                    mDebugDialog.showInsideMapDebugDialog(getContext());
                }
            });
        }

        // Compass callbacks come back to this fragment; onResume and onPause start and stop it.
        compass = new Compass(this.getActivity());
        compass.setListener(this);

        // Shows the inside map as soon as the views exist.
        getMapFragment().insideMapShow();
    }

    private void centerCameraOnBlueDot() {
        // Needs both the marker and a user location on the map; the layer index is derived from
        // the user location while the camera goes to the marker's location.
        if (blueDotMarker == null || getMapFragment().getInsideMap().getUserLocation() == null)
            return;
        showRecenterView(false);
        int layerIndex = getMapFragment().getInsideMap().getLayerIndexFromPosition(getMapFragment().getInsideMap().getUserLocation());
        getMapFragment().getInsideMap().animateCameraTo(blueDotMarker.getLocation(), layerIndex);
    }

    /**
     * Rebuilds the floor list from the database on every open, so floors are read for the
     * currently selected venue and the adapter marks currentFloor as selected.
     */
    private void showFloorSelectionList() {
        floorListShow();
        int mapId = App.helper().getSelectedMapId();

        MapDao mapDao = new MapDao(mapId);
        final List<Floor> floors = mapDao.getFloorsForVenue(App.helper().getSelectedVenue().getID());

        mapFloorListAdapter = new MapFloorListAdapter(floors, currentFloor);

        mapFloorListAdapter.setOnFloorClickListener(new MapFloorListAdapter.FloorViewHolder.OnFloorClickListener() {
            @Override
            public void onClick(int index) {
                Floor floor = floors.get(index);
                // A click on the floor already shown, compared by map id, only closes the list;
                // any other floor stops camera follow and moves to that floor.
                if (currentFloor == null || !Objects.equals(floor.getMapId(), currentFloor.getMapId())) {
                    if (blueDotMarker != null) {
                        isCameraFollowingBlueDot = false;
                        showRecenterView(true);
                    }
                    currentFloor = floor;
                    buttonMapSelectFloor.setText(floor.getDisplayLabel());
                    // Brings the inside map back if it is ready but hidden, for example after
                    // zooming out to the outside map.
                    if (!getMapFragment().insideIsMapVisible() && getMapFragment().insideIsMapReady()) {
                        getMapFragment().insideMapShow();
                    }
                    // currentFloor was reassigned just above, so both halves of the key are the
                    // chosen floor's map id, for example "F2,F2", the same form
                    // setDefaultFloorCameraView caches.
                    String keyMapId = currentFloor.getMapId() + "," + floor.getMapId();
                    UiConfigMap.CameraViewpoint cameraCoords = cachedCameraCoords.get(keyMapId);
                    // A cached viewpoint is applied straight away; otherwise the floor's default
                    // view is used with the floor as both focus and layer, which then fills the
                    // cache for next time.
                    if (cameraCoords != null)
                        setCameraPosition(floor.getMapId(), cameraCoords, false);
                    else
                        setDefaultFloorCameraView(currentFloor.getMapId(), currentFloor.getMapId());
                    updateBuildingBanner();
                }
                // The list closes after every click, whether or not the floor changed.
                floorListHide();
            }
        });
        recyclerFloorList.setAdapter(mapFloorListAdapter);
    }

    @Override
    public void onInsideMapReady(MixedMapFragment mixedMapFragment) {

        // The camera is set once the inside map is ready, then this fragment listens for gestures
        // and floor changes before points of interest are loaded.
        setDefaultCameraView();
        mixedMapFragment.getInsideMap().setMapInteractionEventListener(this);
        mixedMapFragment.getInsideMap().setMapFloorChangeEventListener(this);
        mixedMapFragment.insideMapLoadPois();
    }

    /**
     * Map id and default-floor key that stand for the outside view rather than an indoor floor.
     */
    private String getOutsideMapName() {
        return "outside";
    }

    @Override
    public void onMapAction(MotionEvent event) {
        // Gestures are ignored unless the fragment is attached, visible, not hidden and not being
        // removed, since the handler below reads the view and database.
        if (isRemoving()) {
            Log.e(TAG, "Ignoring MainInsideMapFragment.onMapAction as fragment is being removed.");
            return;
        }

        if (isDetached()) {
            Log.e(TAG, "Ignoring MainInsideMapFragment.onMapAction as fragment is detached.");
            return;
        }

        if (!isVisible()) {
            Log.e(TAG, "Ignoring MainInsideMapFragment.onMapAction as fragment is not visible.");
            return;
        }

        if (isHidden()) {
            Log.e(TAG, "Ignoring MainInsideMapFragment.onMapAction as fragment is hidden.");
            return;
        }

        double currentAltitude = getMapFragment().getInsideMap().getCameraPosition().getAltitude();
        int selectedMapId = App.helper().getSelectedMapId();
        MapDao mapDao = new MapDao(selectedMapId);
        Venue v = mapDao.getVenueByMapId(selectedMapId);
        // The venue's JSON config can set a maximum altitude; a missing config or a value of 0
        // falls back to 300, so with no setting the outside map appears once the camera altitude
        // exceeds 300.
        VenueConfig venueConfig = JsonUtils.jsonToObject(new TypeToken<VenueConfig>() {
        }, v.getConfig());
        int showOutsideMapAltitude;
        if (venueConfig != null && venueConfig.getAndroid() != null && venueConfig.getAndroid().getMaximumAltitude() != 0) {
            showOutsideMapAltitude = venueConfig.getAndroid().getMaximumAltitude();
        } else {
            showOutsideMapAltitude = 300;
        }

        // Switches to the outside map only when the inside map is currently showing, so further
        // gestures on the outside map do not repeat the switch.
        if (getMapFragment().insideIsMapVisible() && currentAltitude > showOutsideMapAltitude) {
            getMapFragment().outsideMapShow();

            if (currentFloor != null) {
                Building building = mapDao.getBuilding(currentFloor.getBuildingId());
                if (building != null) {
                    Venue venue = mapDao.getVenue(building.getVenueId());
                    if (venue != null && venue.getConfig() != null) {
                        try {
                            // Reads the venue's "locations" geofence; a missing key or bad JSON
                            // throws JSONException, which is logged and leaves the outside camera
                            // where it was.
                            JSONObject config = new JSONObject(venue.getConfig());

                            // Get geofence from venue.
                            JSONArray ptsArray = config.getJSONArray("locations");
                            if (ptsArray != null) {
                                List<LocationCoordinate> geofencePoints = GeoHelper.parseJSONGeofence(ptsArray);
                                if (geofencePoints != null && !geofencePoints.isEmpty()) {
                                    // Create bounds that include all map points.
                                    LatLngBounds.Builder latLngBoundBuilder = new LatLngBounds.Builder();
                                    for (LocationCoordinate pt : geofencePoints) {
                                        LatLng l = new LatLng(pt.getLatitude(), pt.getLongitude());
                                        latLngBoundBuilder.include(l);
                                    }
                                    LatLngBounds bounds = latLngBoundBuilder.build();

                                    // Move map to fit all points.
                                    getMapFragment().getOutsideMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                                            /* padding */16));
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "onMapAction: Invalid venue geofence values", e);
                        }
                    }
                }
            }
        }

        // Any gesture while following hands the camera to the user and slides in the recenter
        // control; it also closes an open floor list.
        if (blueDotMarker != null && isCameraFollowingBlueDot) {
            isCameraFollowingBlueDot = false;
            showRecenterView(true);
        }
        floorListHide();
    }

    /**
     * The floor button and the floor list take turns on screen: one is visible while the other is
     * gone.
     */
    private void floorListShow() {
        buttonMapSelectFloor.setVisibility(View.GONE);
        recyclerFloorList.setVisibility(View.VISIBLE);
    }

    private void floorListHide() {
        buttonMapSelectFloor.setVisibility(View.VISIBLE);
        recyclerFloorList.setVisibility(View.GONE);
    }


    private void setDefaultCameraView() {

        // Without a usable start location, the default floor comes from the UI config, else from
        // the "map_default_layer_map_id" config value; an empty id matches no floor.
        if (!(paramCameraInitialLocation != null && paramCameraInitialLocation.hasLocation())) {
            {
                String defaultFloorMapId;
                if (App.ui().getMap() != null && !TextUtils.isEmpty(App.ui().getMap().getDefaultFloorMapId()))
                    defaultFloorMapId = App.ui().getMap().getDefaultFloorMapId();
                else
                    defaultFloorMapId = App.config().getString("map_default_layer_map_id");

                if (TextUtils.isEmpty(defaultFloorMapId)) {
                    Log.w(TAG, "Default floor layer id not found in json or config. Defaulting to outside");
                }

                int selectedMapId = App.helper().getSelectedMapId();
                MapDao mapDao = new MapDao(selectedMapId);
                final List<Floor> floors = mapDao.getFloorsForVenue(App.helper().getSelectedVenue().getID());

                // getting floor set as default
                for (Floor floor : floors) {
                    // Takes the first floor whose map id equals the default id; if none matches,
                    // currentFloor keeps whatever value it had.
                    if (floor.getMapId().equals(defaultFloorMapId)) {
                        currentFloor = floor;
                        buttonMapSelectFloor.setText(floor.getDisplayLabel());
                        break;
                    }
                }

                // An empty string is passed as the layer when no floor is known, which
                // setCameraPosition handles through its String branch.
                String currentFloorMapId = "";
                if (currentFloor != null)
                    currentFloorMapId = currentFloor.getMapId();

                updateBuildingBanner();
                floorListHide();
                // The default id picks the viewpoint and the current floor's id picks the layer,
                // so for default "F2" found on floor "F2" both are "F2".
                setDefaultFloorCameraView(defaultFloorMapId, currentFloorMapId);
            }
        } else {
            // Fills a missing layer index from the position and converts geographic coordinates to
            // scene coordinates before the camera is aimed.
            if (!paramCameraInitialLocation.hasLayerIndex())
                getMapFragment().getInsideMap().updateLayerIndex(paramCameraInitialLocation);
            if (paramCameraInitialLocation.isUsingGeoCoordinates())
                paramCameraInitialLocation = getMapFragment().getInsideMap().convertLatLngToScenePos(paramCameraInitialLocation);

            // Posted 100 ms later, so the camera move runs after the current main-thread work; the
            // start location's pitch and bearing become the viewpoint's pitch and heading.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    UiConfigMap.CameraViewpoint cameraViewpoint = new UiConfigMap.CameraViewpoint();
                    cameraViewpoint.setPosition(paramCameraInitialLocation);
                    cameraViewpoint.setPitch(paramCameraInitialLocation.getPitch());
                    cameraViewpoint.setHeading(paramCameraInitialLocation.getBearing());
                    setCameraPosition(paramCameraInitialLocation.getLayerIndex(), cameraViewpoint, false);
                }
            }, 100);
        }

    }

    /**
     * requireNonNull throws if the view is gone; the banner text depends on whether a real indoor
     * floor is current.
     */
    private void updateBuildingBanner() {
        // Update banner text
        TextView txtMapBuilding = Objects.requireNonNull(getView()).findViewById(R.id.txtMapBuildingBanner);
        // A current floor other than "outside" shows its building's name, looked up by the floor's
        // building id.
        if (currentFloor != null && !TextUtils.isEmpty(currentFloor.getMapId()) && !currentFloor.getMapId().equals(getOutsideMapName())) {
            MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
            Building buildingData = mapDao.getBuilding(currentFloor.getBuildingId());
            txtMapBuilding.setText(buildingData.getName());
        } else {
            // With no indoor floor, the hospital name is shown alone when the venue has the same
            // name ignoring case, otherwise as "hospital - venue", for example "A - B" for
            // hospital name A and venue B.
            if(getString(R.string.app_hospital_name).equalsIgnoreCase(App.helper().getSelectedVenue().getName()))
                txtMapBuilding.setText(getString(R.string.app_hospital_name));
            else
                txtMapBuilding.setText(String.format(Locale.ENGLISH, "%s - %s", getString(R.string.app_hospital_name), App.helper().getSelectedVenue().getName()));
        }
    }

    /**
     * focusMapId chooses which default viewpoint to use and currentMapId chooses the camera layer;
     * the two differ when the outside view is requested with a null layer.
     */
    private void setDefaultFloorCameraView(String focusMapId, String currentMapId) {

        Map<String, UiConfigMap.CameraViewpoint> defaultFloorCameraCoordsMap = new HashMap<>();
        /* get the default floor camera views from the UI config, else the helper's default viewpoint for the floor */
        if (App.ui().getMap() != null && App.ui().getMap().getDefaultFloorViews() != null && !App.ui().getMap().getDefaultFloorViews().isEmpty()) {
            // A non-empty map of floor views from the UI config is used as is, even if it lacks
            // focusMapId; in that case the else branch below only sets the layer.
            defaultFloorCameraCoordsMap = App.ui().getMap().getDefaultFloorViews();
        } else {

            int venueMapId = App.helper().getSelectedVenue().getMapID();

            // Without UI config views, the helper is asked for one default viewpoint for this
            // venue map and focus id.
            UiConfigMap.CameraViewpoint defaultCameraPosition = App.helper().getDefaultCameraViewpoint(venueMapId, focusMapId);
            if (defaultCameraPosition != null)
                defaultFloorCameraCoordsMap.put(focusMapId, defaultCameraPosition);
        }

        if (defaultFloorCameraCoordsMap != null && !defaultFloorCameraCoordsMap.isEmpty() && defaultFloorCameraCoordsMap.containsKey(focusMapId)) {

            final UiConfigMap.CameraViewpoint cameraLocation = defaultFloorCameraCoordsMap.get(focusMapId);

            final String cameraLayerMapId = currentMapId;
            // The camera is set 100 ms later on the main thread; currentFloor is read when the
            // runnable runs, not when it is posted.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    setCameraPosition(cameraLayerMapId, cameraLocation, false);

                    // Cache key is "currentFloorMapId,layerMapId", for example "F2,F2"; with a
                    // null layer id only the floor map id is used. Nothing is cached when no
                    // current floor is set by the time this runs.
                    if (currentFloor != null) {
                        String keyMapIds = currentFloor.getMapId();
                        if (cameraLayerMapId != null)
                            keyMapIds = keyMapIds + "," + cameraLayerMapId;
                        cachedCameraCoords.put(keyMapIds, cameraLocation);
                    }
                }
            }, 100);

        } else {
            // With no viewpoint found, only the layer changes and the camera keeps its position.
            setCameraPosition(currentMapId, null, false);
            Log.w(TAG, "default camera view for floor " + focusMapId + " not found in json or config");
        }
    }

    /**
     * camLayer may be an Integer layer index or a String map id; the string "outside", in any
     * case, calls showVenueView(false) instead of choosing a layer, and null or other types leave
     * the layer unchanged.
     */
    private void setCameraPosition(Object camLayer, UiConfigMap.CameraViewpoint cameraViewpoint, boolean animate) {
        /* Map Layer Index or MapId set as per the provided floor map id */

        IndoorMapManager map = getMapFragment().getInsideMap();

        if (camLayer != null) {
            if (camLayer instanceof Integer) {
                map.setCameraLayer((int) camLayer, animate);
            } else if (camLayer instanceof String) {
                String mapId=(String) camLayer;
                if (mapId.equalsIgnoreCase(getOutsideMapName())) {
                    map.showVenueView(false);
                } else {
                    map.setCameraLayer(mapId, animate);
                }
            }
        }

        // Applies the viewpoint's x, y and altitude with its pitch and heading; a null viewpoint
        // leaves the camera position alone.
        if(cameraViewpoint!=null) {
            map.setCamera(cameraViewpoint.getPosition().getX(), cameraViewpoint.getPosition().getY(), cameraViewpoint.getPosition().getAltitude(), cameraViewpoint.getPitch(), cameraViewpoint.getHeading());
        }
    }

    @Override
    public void onOutsideMapReady(MixedMapFragment mixedMapFragment) {

        Log.d(TAG, "Outside map ready");

        // Stops when the activity is gone or finishing or the outside map view does not exist,
        // since the code below measures that view.
        if(getActivity() == null || getActivity().isFinishing() || getMapFragment().getOutsideMapFragment().getView() == null)
            return;

        if (currentFloor != null) {
            MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
            Building building = mapDao.getBuilding(currentFloor.getBuildingId());
            if (building != null) {
                Venue venue = mapDao.getVenue(building.getVenueId());
                if (venue != null && venue.getConfig() != null) {
                    try {
                        JSONObject config = new JSONObject(venue.getConfig());

                        // Get geofence from venue.
                        JSONArray ptsArray = config.getJSONArray("locations");
                        if (ptsArray != null) {
                            List<LocationCoordinate> geofencePoints = GeoHelper.parseJSONGeofence(ptsArray);
                            if (geofencePoints != null && !geofencePoints.isEmpty()) {
                                // Create bounds that include all map points.
                                LatLngBounds.Builder latLngBoundBuilder = new LatLngBounds.Builder();
                                for (LocationCoordinate pt : geofencePoints) {
                                    LatLng l = new LatLng(pt.getLatitude(), pt.getLongitude());
                                    latLngBoundBuilder.include(l);
                                }
                                LatLngBounds bounds = latLngBoundBuilder.build();

                                // Move map to fit all points.
                                int width = getResources().getDisplayMetrics().widthPixels;
                                int height = getResources().getDisplayMetrics().heightPixels;
                                // Padding is 12% of the screen width, truncated to an int: a 1080
                                // px wide screen gives 129 px around the geofence bounds.
                                int padding = (int) (width * 0.12); // offset from edges of the map 12% of screen

                                getMapFragment().getOutsideMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding));
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "onOutsideMapReady: Invalig venue geofences", e);
                    }
                }
            }
        }


        // Fills rect with the part of the outside map view currently on screen, used below to size
        // the bottom padding.
        Rect rect = new Rect();
        Objects.requireNonNull(getMapFragment().getOutsideMapFragment().getView()).getLocalVisibleRect(rect);

        int custom_map_poi_size = 80;
        // Bottom padding is the visible height minus 80 and the banner height, for example 1500 -
        // 80 - 60 = 1360 px, leaving a strip at the top as the region the map centres in.
        getMapFragment().getOutsideMap().setPadding(0, 0, 0, rect.height() - custom_map_poi_size - Objects.requireNonNull(getView()).findViewById(R.id.txtMapBuildingBanner).getHeight());

        getMapFragment().getOutsideMap().setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {

            @Override
            public void onCameraMove() {
                // Google Maps zoom level, not altitude; past 18 the camera is close enough to hand
                // back to the inside map.
                float currentAltitude = getMapFragment().getOutsideMap().getCameraPosition().zoom;
                if (currentAltitude > 18) {
                    getMapFragment().getInsideMap().showVenueView(false);
                    // Requests the "outside" default viewpoint with a null layer, so only the
                    // viewpoint is applied and the cache key is the floor map id alone.
                    setDefaultFloorCameraView(getOutsideMapName(), null);
                    getMapFragment().insideMapShow();
                }
            }
        });

    }


    /*************************************************************************
     * alert
     *************************************************************************/

    @SuppressWarnings({"unused"})
    public void onRegionAlert(RegionAlert alert) {
        // Check entering
        if (alert.isEnter()) {
            String alertMessage = alert.getMessage();
            if (alertMessage != null) {
                List<CustomAlert> customZoneAlerts = new ArrayList<>();
                int customAlertIndex = -1;
                // Custom zone alerts are checked only when the COVID-19 info flag is on; a
                // returned index of -1 means none matched and the plain message is shown.
                if (App.config().getBoolean("CONFIG_COVID_19_INFO", false)) {
                    customZoneAlerts = App.helper().getCustomZoneAlertsForVenue(App.helper().getSelectedVenue());
                    customAlertIndex = App.helper().checkCustomZoneAlerts(customZoneAlerts, alert);
                }
                if (customAlertIndex != -1) {
                    CustomAlert displayAlert = customZoneAlerts.get(customAlertIndex);
                    String alertText = displayAlert.getRichText();
                    // A matched custom alert supplies its own background colour, HTML text and a
                    // URL opened in the web view fragment when the text is tapped.
                    alertBannerCardView.setCardBackgroundColor(Color.parseColor(displayAlert.getBackgroundColor()));
                    alertTextView.setText(Html.fromHtml(alertText));
                    alertTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", displayAlert.getUrl());
                            ((MainDrawerActivity) getActivity()).showFragment(BaseClassFactory.CLASS_MAIN_WEB_VIEW_FRAGMENT, bundle);
                        }
                    });
                } else {
                    // Opaque ARGB colour used for plain region messages.
                    alertBannerCardView.setCardBackgroundColor(0xFF00A9F4);
                    alertTextView.setText(alertMessage);
                }
                // The timer cancels itself after one run; TimerTask runs off the main thread, so
                // hiding the banner is posted back with runOnUiThread and skipped if the fragment
                // has no activity.
                final Timer t = new Timer();
                t.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        t.cancel();
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    alertBannerCardView.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }, 15000);
                // Shown after scheduling, so it disappears 15 seconds after this alert unless
                // dismissed earlier.
                alertBannerCardView.setVisibility(View.VISIBLE);
            }
        }
        // Check exit
        else if (alert.isExit()) {
            alertBannerCardView.setVisibility(View.GONE);
        }
    }

    /*************************************************************************
     * location changed
     *************************************************************************/

    @SuppressWarnings({"unused"})
    public void onUpdateLocation(LocationCoordinate location) {
        // Fixes are dropped until the inside map exists and is ready; network fixes are always
        // dropped, and GPS fixes when LocationUtils says not to use them.
        if(getMapFragment() ==null)
            return;

        if(getMapFragment().getInsideMap() == null)
            return;

        // if inside not ready, don't do anything
        if (!getMapFragment().insideIsMapReady())
            return;
        if (LocationUtils.isNetworkLocation(location)) {
            return;
        }

        if (LocationUtils.isGPSLocation(location) && !LocationUtils.shouldUseGPSLocation(getActivity(), location)) return;

        // Always update the layer index
        getMapFragment().getInsideMap().updateLayerIndex(location);
        Log.e(TAG, "onUpdateLocation: location=" + location.getDetails());
        if (App.helper().isDebugModeEnabled())
            debugUpdateLocationInfo(location);
        if (location.hasLayerIndex()) {

            // If location is iBeacon, always flag as inside
            if (LocationUtils.isBeaconLocation(location))
                location.setInside(true);

            // Read before setUserLocation so the code can tell the first fix from later ones.
            boolean isUserLocationSet = getMapFragment().getInsideMap().getUserLocation() != null;
            // Set the user location in the map
            getMapFragment().getInsideMap().setUserLocation(location);

            // Always update the blue dot to the new location at a fixed altitude
            final LocationCoordinate blueDotLocation = new LocationCoordinate(location);
            // The marker uses a copy of the fix pinned at altitude 1, leaving the fix passed to
            // setUserLocation with its own altitude.
            blueDotLocation.setAltitude(1);

            if (blueDotMarker == null) {
                blueDotMarker = new Marker(blueDotLocation);
                blueDotMarker.setImageName("nav_route_blue_dot");
                getMapFragment().getInsideMap().addMarker(blueDotMarker, location.getLayerIndex());
            }
            Log.e(TAG, "onUpdateLocation: blueDotLocation=" + blueDotLocation.getDetails());
            // Compares the marker's stored layer with the new fix's layer; on the first fix the
            // marker was just made from this fix, so the layers match.
            boolean isLayerIndexChanged = blueDotMarker.getLocation().getLayerIndex() != blueDotLocation.getLayerIndex();
            // Moves on the same layer animate over 0.5; the first fix or a layer change places the
            // marker directly.
            if (isUserLocationSet && !isLayerIndexChanged) {
                getMapFragment().getInsideMap().animateMarkerTo(blueDotMarker, blueDotLocation, blueDotLocation.getLayerIndex(), 0.5);
            } else {
                getMapFragment().getInsideMap().setMarkerPosition(blueDotMarker, blueDotLocation, blueDotLocation.getLayerIndex());
            }

            // Get the camera position
            double heading = getMapFragment().getInsideMap().getCameraHeading();

            // Handle camera follow
            if (!isUserLocationSet) {
                getMapFragment().getInsideMap().setCameraLayer(location.getLayerIndex(), false);
                getMapFragment().getInsideMap().setCamera(location, -70, heading);
            } else if (isCameraFollowingBlueDot) {
                // Check if layer index changed
                if (isLayerIndexChanged) {
                    getMapFragment().getInsideMap().setCameraLayer(location.getLayerIndex(), false);
                    getMapFragment().getInsideMap().setCamera(location, -70, heading);
                } else {
                    getMapFragment().getInsideMap().setCameraLayer(location.getLayerIndex(), false);

                    // If camera is more than 3 away from the user, animate to the user
                    double currentCameraDistanceFromUser;
                    currentCameraDistanceFromUser = getMapFragment().getInsideMap().getUserLocationDistanceFromCamera();

                    // The camera only animates to the user once it is more than 3 units from them,
                    // with the heading taken from the camera's position toward the user so it
                    // faces the way it travels.
                    if (currentCameraDistanceFromUser > 3) {
                        LocationCoordinate newTarget = getMapFragment().getInsideMap().getCameraPosition();
                        double bearing = getMapFragment().getInsideMap().computeHeading(newTarget, location);
                        getMapFragment().getInsideMap().animateCameraTo(location, location.getLayerIndex(), -70, bearing);
                    }

                }
            }
            Log.e(TAG, "onUpdateLocation: blueDotMarkerLocation=" + blueDotMarker.getLocation().getDetails());

        }
    }

    private void debugUpdateLocationInfo(LocationCoordinate location) {
        if(location==null)
            return;
        // Scene x/y fixes are shown as latitude and longitude; the converted values are set on a
        // new LocationCoordinate built from the location, not on the one passed in.
        if(!location.isUsingGeoCoordinates()) {
            LocationCoordinate latlngLocation = getMapFragment().getInsideMap().convertSceneToLatLngPos(location);
            LocationCoordinate tmpLocation = new LocationCoordinate(location);
            // Update the Location to use lat/longitude rather than sensor X/Y
            tmpLocation.setUsingGeoCoordinates(latlngLocation.isUsingGeoCoordinates());
            tmpLocation.setLatitude(latlngLocation.getLatitude());
            tmpLocation.setLongitude(latlngLocation.getLongitude());
            tmpLocation.setAltitude(latlngLocation.getAltitude());

            location = tmpLocation;
        }

        boolean showSpeed = false;
        long timeDelta = 0;
        long speedChange = 0;
        // The time gap is only computed when an earlier fix with a non-zero time exists.
        if(oldLocation != null && oldLocation.getTime() != 0 && location != null) {
            showSpeed = true;
            timeDelta = location.getTime() - oldLocation.getTime();
            speedChange = Math.round(oldLocation.getLatitudeOrY() - location.getLatitudeOrY());
            speedChange = Math.round(oldLocation.getLongitudeOrX() - location.getLongitudeOrX());
        }

        final LocationCoordinate finalLocation = location;
        // The text view is updated on the main thread, and only if the view and its debug text
        // view exist.
        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(getView() != null) {
                    TextView debugTextView = getView().findViewById(R.id.txtMapDebug);
                    if (debugTextView != null) {
                        // A layer index of -1 means the position matched no layer, and the layer
                        // name is left out of the line.
                        int layerIndex = getMapFragment().getInsideMap().getLayerIndexFromPosition(finalLocation);
                        String provider = finalLocation.getProviderName();
                        String s = String.format(Locale.US,
                                "<b>%s (%d)</b>   <b>PROVIDER:</b> %s   <b>MEMS:</b> %3s<br>" +
                                        "<b>NAO START:</b> %s<br>" +
                                        "<b>NAO UPDATE:</b> %s<br>" +
                                        "<b>LAT:</b> %.6f  <b>LONG:</b> %.6f  (%s)<br>" +
                                        "<b>ALT:</b> %5.1f %s  <b>ACC:</b> %5.1f  <b>HEAD:</b> %5.1f",
                                SysHelper.getAppVersionName(App.get()), SysHelper.getAppVersionCode(App.get()),
                                provider,
                                finalLocation.getMems() ? "ON" : "off",
                                StringHelper.toDateString(LocationKit.getLocationProvider().getSessionStartTime()),
                                StringHelper.toDateString(finalLocation.getTime()),
                                finalLocation.getLatitudeOrY(),
                                finalLocation.getLongitudeOrX(),
                                finalLocation.isInside() ? "in" : "out",
                                finalLocation.getAltitude(),
                                layerIndex != -1 ? String.format(Locale.getDefault(), "(%d, %s)", layerIndex, getMapFragment().getInsideMap().getLayerName(layerIndex)) : "",
                                finalLocation.getAccuracy(),
                                finalLocation.getBearing()
                        );
                        Log.d(TAG, s);
                        debugTextView.setText(Html.fromHtml(s));
                        debugTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Stored after the runnable is posted, ready for the next call's time gap.
        oldLocation = location;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //Screenshot response
        if (requestCode == ScreenshotUtils.REQUEST_CODE_SCREENSHOT) {
            // The screenshot data is handed over whatever the result; only RESULT_OK goes on,
            // after 300 ms, to restore the camera and send the log with the screenshot.
            App.helper().getScreenshotUtils().setData(data);
            if (resultCode == Activity.RESULT_OK) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMapFragment().popCameraViewpoint();
                        App.helper().sendLogWithScreenshot(getActivity());
                    }
                }, 300);
            }
        }
    }

    @Override
    public void onBeforeFloorChange(String fromFloorMapId, String toFloorMapId) {
        // Runs on the main thread because it updates the floor button and banner.
        Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
            MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
            Venue venue = App.helper().getSelectedVenue();
            if(venue != null) {
                Floor toFloor = mapDao.getFloorInVenueByMapId(venue.getID(), toFloorMapId);
                // If mapId changed, update the current floor label and get new building banner
                if ((toFloor != null && currentFloor != null && !currentFloor.getMapId().equals(toFloor.getMapId())) || (currentFloor == null) ) {
                    currentFloor = toFloor;
                    if (toFloor != null) {
                        buttonMapSelectFloor.setText(toFloor.getDisplayLabel());
                    }
                    updateBuildingBanner();
                }
            }
        });
    }

    @Override
    @Deprecated
    public void onAfterFloorChange(String fromFloorMapId, String toFloorMapId) {
        // Only logs the transition; floor state is handled in onBeforeFloorChange.
        Log.e(TAG, "onAfter changed from:" + fromFloorMapId + ". to:" + toFloorMapId);
    }

    @Override
    public void onAzimuth(float azimuth) {
        // Keeps the latest compass azimuth from the Compass listener.
        this.azimuth = azimuth;
    }

    @Override
    public void onAccuracyChanged(int accuracy) {

    }

    @Override
    public void onRecalibrateNeeded(int accuracy) {

        // Returns when this instance already handled it or the app config flag is already set, so
        // the flag is written at most once per instance.
        if(recalibrating || App.config().getBoolean("COMPASS_ALIGNMENT_WARNING", false))
            return;

        recalibrating = true; // Prevents handling this more than once

        App.config().put("COMPASS_ALIGNMENT_WARNING", true);
    }

    /**
     * Slides the recenter control in from one view-height below, or out by the same distance, over
     * ANIMATION_DURATION; visibility changes before the animation starts.
     */
    private void showRecenterView(boolean displayRecenterView) {
        if(layoutMapReCenter != null) {
            TranslateAnimation animate;
            if(displayRecenterView) {
                animate = new TranslateAnimation(0, 0, layoutMapReCenter.getHeight(), 0);
                layoutMapReCenter.setVisibility(View.VISIBLE);
            } else {
                animate = new TranslateAnimation(0, 0, 0, layoutMapReCenter.getHeight());
                layoutMapReCenter.setVisibility(View.GONE);
            }

            animate.setDuration(ANIMATION_DURATION);
            layoutMapReCenter.startAnimation(animate);
        }
    }
}
