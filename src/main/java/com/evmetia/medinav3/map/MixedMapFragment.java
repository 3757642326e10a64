package com.evmetia.medinav3.map;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.routebuilder.RouteLeg;
import com.evmetia.medinav3.ui.BaseAppFragment;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.core.utils.MathHelper;
import com.evmetia.sdk.core.utils.SysHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.data.enums.PlaceLocationTypeToIcon;
import com.evmetia.sdk.map.MapKit;
import com.evmetia.sdk.map.enums.ManeuverTypeEnum;
import com.evmetia.sdk.map.manager.IndoorMapManager;
import com.evmetia.sdk.map.manager.MapEventListener;
import com.evmetia.sdk.map.manager.OutsideNavigationEventListener;
import com.evmetia.sdk.map.manager.impl.IndoorMapSupportFragment;
import com.evmetia.sdk.map.model.Marker;
import com.evmetia.sdk.map.model.RouteStep;
import com.evmetia.sdk.map.model.Waypoint;
import com.evmetia.sdk.map.utils.GoogleDirectionHelper;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment class for displaying mixed content containing map within building and google map
 * outside of building.
 */
public class MixedMapFragment extends BaseAppFragment implements MapEventListener, OnMapReadyCallback {

    public static final String TAG = MixedMapFragment.class.getSimpleName();
    private static final String INSIDE_MAP_TAG = "MixedMapFragment_InsideMap";
    private static final String OUTSIDE_MAP_TAG = "MixedMapFragment_OutsideMap";

    public static final String MAP_MODE_INSIDE = "inside";
    public static final String MAP_MODE_OUTSIDE = "outside";
    public static final String MAP_MODE_BOTH = "both";

    private String mapMode = MAP_MODE_BOTH;
    public String getMapMode() { return mapMode; }
    public void setMapMode(String mode){

        if (mode.equalsIgnoreCase(MAP_MODE_INSIDE)){
        }else if (mode.equalsIgnoreCase(MAP_MODE_OUTSIDE)){
        }else if (mode.equalsIgnoreCase(MAP_MODE_BOTH)){
        }
        mapMode = mode;
    }

    public interface MapReadyListener {
        void onInsideMapReady(MixedMapFragment mixedMapFragment);

        void onOutsideMapReady(MixedMapFragment mixedMapFragment);
    }

    private MapReadyListener mapReadyListener;

    public void setMapReadyListener(MapReadyListener mapReadyListener) {
        this.mapReadyListener = mapReadyListener;
    }

    private final Map<ManeuverTypeEnum, Integer> maneuverIcons = new HashMap<>();

    private LinearLayout insideMapContainer;
    private IndoorMapSupportFragment insideMapFragment;
    private final Stack<LocationCoordinate> cameraStack = new Stack<>();
    private Marker insideMapMyLocationMarker;
    private boolean insideMapReady = false;
    public int insideMapLoadedId = -1;

    private LinearLayout outsideMapContainer;
    private SupportMapFragment outsideMapFragment;
    private GoogleMap outsideMap;
    private boolean outsideMapReady = false;
    private Polyline lastPolyLine = null;

    /**
     * Initializes maneuver icon for requested maneuver type by fetching app resource with given name.
     *
     * @param mte      The maneuver type to store resource id for
     * @param iconName The name of the icon resource to fetch.
     */
    private void initManeuverIcon(ManeuverTypeEnum mte, String iconName) {
        // getIdentifier returns 0 when no drawable has that name. Such maneuvers get no entry and
        // fall back in insideMapGetManeuverIcon.
        int id = this.getResources().getIdentifier(iconName, "drawable", App.get().getPackageName());
        if (id != 0) {
            maneuverIcons.put(mte, id);
        }
    }

    /**
     * Initializes all maneuver icon to app resource id mapping.
     *
     * @param savedInstanceState Bundle that saves state between configuration changes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared first so a repeated onCreate rebuilds the mapping from scratch.
        maneuverIcons.clear();
        initManeuverIcon(ManeuverTypeEnum.END, "transit_instruction_end");
        initManeuverIcon(ManeuverTypeEnum.GO_DOWN, "transit_instruction_go_down");
        initManeuverIcon(ManeuverTypeEnum.GO_UP, "transit_instruction_go_up");
        initManeuverIcon(ManeuverTypeEnum.START, "transit_instruction_start");

        initManeuverIcon(ManeuverTypeEnum.GO_STRAIGHT, "transit_instruction_go_straight");

        initManeuverIcon(ManeuverTypeEnum.TURN_GENTLE_LEFT, "transit_instruction_turn_gentle_left");
        initManeuverIcon(ManeuverTypeEnum.TURN_GENTLE_RIGHT, "transit_instruction_turn_gentle_right");
        initManeuverIcon(ManeuverTypeEnum.TURN_LEFT, "transit_instruction_turn_left");
        initManeuverIcon(ManeuverTypeEnum.TURN_RIGHT, "transit_instruction_turn_right");
        initManeuverIcon(ManeuverTypeEnum.TURN_SHARP_LEFT, "transit_instruction_turn_sharp_left");
        initManeuverIcon(ManeuverTypeEnum.TURN_SHARP_RIGHT, "transit_instruction_turn_sharp_right");
        initManeuverIcon(ManeuverTypeEnum.U_TURN_LEFT, "transit_instruction_uturn_left");
        initManeuverIcon(ManeuverTypeEnum.U_TURN_RIGHT, "transit_instruction_uturn_right");
        // CHANGE_LAYER reuses the go-straight icon, and CHANGE_WAYPOINT reuses the end icon.
        initManeuverIcon(ManeuverTypeEnum.CHANGE_LAYER, "transit_instruction_go_straight");
        initManeuverIcon(ManeuverTypeEnum.CHANGE_MODALITY, "transit_instruction_modality_change");
        initManeuverIcon(ManeuverTypeEnum.CHANGE_WAYPOINT, "transit_instruction_end");
    }

    /**
     * Inflates view layout instance and initializes views with initViews function.
     *
     * @param inflater           The inflater to inflate layout with.
     * @param container          Container view to parent layout into.
     * @param savedInstanceState Bundle that saves state between configuration changes.
     * @return Inflated layout instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mixed_map, container, false);
        initViews(view);
        return view;
    }

    /**
     * Initializes views for component.
     *
     * @param view The view to find reference views through.
     */
    private void initViews(View view) {
        insideMapContainer = (LinearLayout) view.findViewById(R.id.insideMapContainer);
        // The child map fragments are looked up by tag only, so either may be null. initMap skips
        // a map whose fragment is null.
        insideMapFragment = (IndoorMapSupportFragment) getChildFragmentManager().findFragmentByTag(INSIDE_MAP_TAG);
        outsideMapContainer = (LinearLayout) view.findViewById(R.id.outsideMapContainer);
        outsideMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(OUTSIDE_MAP_TAG);
    }

    /**
     * Initializes maps and loads selected map if it is not loaded yet.
     */
    @Override
    public void onStart() {
        super.onStart();
        initMap();
    }

    public void initMap() {

        Log.d(TAG, "initMap.mapMode = " + mapMode);

        if ((mapMode.equalsIgnoreCase(MAP_MODE_INSIDE) || mapMode.equalsIgnoreCase(MAP_MODE_BOTH)) && insideMapFragment != null){
            int selectedMapId = App.helper().getSelectedMapId();

            boolean isSelectedMapChanged = insideMapFragment.mMapId != selectedMapId;

            // The indoor map is set up and loaded only when it has no manager yet or the selected
            // map id differs from the one in the fragment. This makes repeated onStart calls
            // cheap.
            if (insideMapFragment.getMapManager() == null || isSelectedMapChanged) {
                insideMapInitialize();
                insideMapLoad();
            }
        }

        if ((mapMode.equalsIgnoreCase(MAP_MODE_OUTSIDE) || mapMode.equalsIgnoreCase(MAP_MODE_BOTH)) && outsideMapFragment != null) {
            if (outsideMapIsAvailable()) {
                outsideMapInitialize();
            }
        }
    }

    public void hideMaps() {
        insideMapContainer.setVisibility(View.GONE);
        outsideMapContainer.setVisibility(View.GONE);
    }


    /**
     * Retrieves map manager from underlying inside map fragment.
     *
     * @return An IndoorMapManager instance for the inside map.
     */
    public IndoorMapManager getInsideMap() {
        return insideMapFragment == null ? null : insideMapFragment.getMapManager();
    }

    public IndoorMapSupportFragment getInsideMapFragment() {
        return insideMapFragment;
    }

    /**
     * Loads selected map unless it is still being downloaded in the background.
     */
    private void insideMapLoad() {
        int id = App.helper().getSelectedMapId();
        // While the selected map is still downloading in the background, nothing is loaded here.
        // onMapLoaded will not fire until a later load.
        if (!MapKit.isDownloadingInBackground(id)) {
            insideMapFragment.loadMap(id);
        }
    }

    public boolean insideIsMapReady() {
        return insideMapReady;
    }

    public boolean insideIsMapVisible() {
        return insideMapReady && insideMapContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Initializes map with mapEventListener linking.
     */
    private void insideMapInitialize() {
        insideMapFragment.initMap();
        // The listener is attached right after initMap, which is expected to create the manager
        // that getMapManager returns.
        insideMapFragment.getMapManager().setMapEventListener(this);
    }

    public void insideMapShow() {
        if (insideMapContainer.getVisibility() != View.VISIBLE) {
            insideMapContainer.setVisibility(View.VISIBLE);
            // The other map is made INVISIBLE rather than GONE, so it keeps its layout space while
            // hidden.
            outsideMapContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Updates user location marker (blue dot) to be positioned at given coordinates.
     *
     * @param location Location indicating the position of the user on the map.
     */
    public void insideMapUpdateMyLocation(LocationCoordinate location) {
        insideMapUpdateMyLocation(location, false);
    }

    public void insideMapUpdateMyLocation(LocationCoordinate location, boolean followMe) {
        // Locations without a layer (negative index) are ignored, so the dot stays where it was.
        if (location != null && location.getLayerIndex() >= 0) {
            LocationCoordinate placement = new LocationCoordinate(location);
            // Altitude 1 keeps the dot drawn above the map surface. The caller's coordinate is
            // copied so it is not changed.
            placement.setAltitude(1); // Keep the image above the map

            // The blue dot marker is created and added once. Later calls only move it, including
            // to a different layer.
            if (insideMapMyLocationMarker == null) {
                insideMapMyLocationMarker = new Marker(placement);
                insideMapMyLocationMarker.setImageName("nav_route_blue_dot");
                getInsideMap().addMarker(insideMapMyLocationMarker, placement.getLayerIndex());
            }

            getInsideMap().setMarkerPosition(insideMapMyLocationMarker, placement, placement.getLayerIndex());

            if (followMe) {
                // The heading is read before switching layers so follow mode keeps the current
                // rotation. -89 is passed as the camera pitch.
                final double cameraHeading = getInsideMap().getCameraHeading();
                getInsideMap().setCameraLayer(location.getLayerIndex(), false);
                getInsideMap().setCamera(location, -89.0, cameraHeading);
            }
        }
    }

    /**
     * Gets icon resource associated with maneuver type.
     *
     * @param step The maneuver type to fetch icon resource of
     * @return Resource id associated with icon for requested route step.
     */
    public int insideMapGetManeuverIcon(RouteStep step) {
        // Unknown maneuvers, or ones whose drawable was not found, fall back to the GO_STRAIGHT
        // icon.
        return maneuverIcons.containsKey(step.getManeuver()) ?
                maneuverIcons.get(step.getManeuver()) : maneuverIcons.get(ManeuverTypeEnum.GO_STRAIGHT);
    }

    /**
     * Stores current camera position onto camera stack.
     */
    public void pushCameraViewpoint() {
        // Nothing is pushed before the inside map is ready, so push and pop counts can differ.
        if (insideIsMapReady()) {
            LocationCoordinate cameraLocation =
                    new LocationCoordinate(getInsideMap().getCameraPosition());
            cameraLocation.setBearing(getInsideMap().getCameraHeading());
            cameraLocation.setPitch(getInsideMap().getCameraPitch());
            cameraStack.push(cameraLocation);
        }
    }

    /**
     * Restores map camera position by popping last camera position from stack.
     */
    public void popCameraViewpoint() {
        // Popping an empty stack, or popping before the map is ready, does nothing.
        if (insideIsMapReady() && !cameraStack.empty()) {
            LocationCoordinate lastPosition = cameraStack.pop();
            getInsideMap().setCamera(lastPosition.getX(), lastPosition.getY(), lastPosition.getAltitude(),
                    lastPosition.getPitch(), lastPosition.getBearing());
        }
    }

    /**
     * Generic call back called when unable to load map.
     *
     * @param i Error code associated with specific map loading error.
     */
    @Override
    public void onMapLoadFailure(int i) {
        Log.d(TAG, "onMapLoadFailure: " + i);
    }

    /**
     * Called when loading progress of map is updated.
     *
     * @param i Progress percentage of map loading progress.
     * @param s Map name of map getting loaded.
     */
    @Override
    public void onMapLoadingProgress(int i, String s) {
        Log.d(TAG, "onMapLoadingProgress: " + i);
    }

    /**
     * Application can keep up to date of available maps with this callback.
     *
     * @param s Map name of new map that is available.
     */
    @Override
    public void onMapUpdateAvailable(String s) {
        Log.d(TAG, "onMapUpdateAvailable: " + s);
    }

    /**
     * Called when a specified map data has successfully loaded and is ready to be used in the application.
     */
    @Override
    public void onMapLoaded() {

        Log.d(TAG, "onMapLoaded");

        // The load callback is moved onto the UI thread. Nothing is done if the fragment is
        // already detached when the callback fires.
        final Activity activity = getActivity();
        if (activity == null) {
            Log.w(TAG, "onMapLoaded: fragment is detached");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onMapLoaded-1");

                // This is checked again inside the Runnable because the activity or map can be
                // gone by the time it runs.
                if (getActivity() == null || getActivity().isFinishing() || getInsideMap() == null) {
                    Log.w(TAG, "onMapLoaded: map has been destroyed");
                    return;
                }

                insideMapReady = true;
                // Records which map id was selected when loading finished.
                insideMapLoadedId = App.helper().getSelectedMapId();

                if (mapReadyListener != null) {
                    Log.d(TAG, "onMapLoaded-2");
                    mapReadyListener.onInsideMapReady(MixedMapFragment.this);
                }
            }
        });
    }

    /**
     * Called after map data is loaded and post-initialization may now be done (setting place names).
     */
    @Override
    public void onMapSetup() {

        Log.d(TAG, "onMapSetup");

        // Place names are set for every known location type.
        final List<PlaceLocationType> typeList = new ArrayList<>(Arrays.asList(PlaceLocationType.values()));

        Log.d(TAG, "onMapSetup-1");

        final Venue venue = App.helper().getSelectedVenue();
        final MapDao dao = new MapDao(App.helper().getSelectedMapId());
        final List<Place> places = new ArrayList<>();
        if (!typeList.isEmpty()) {
            places.addAll(dao.getPlacesInVenueByLocationType(venue.getID(), typeList));
        }

        Log.d(TAG, "onMapSetup-2");

        // Each place's map object is renamed by its map id.
        if (!places.isEmpty()) {
            for (Place place : places) {
                getInsideMap().setPlaceName(place.getMapID(), place.getName());
            }
        }

        Log.d(TAG, "onMapSetup-3");
    }

    public GoogleMap getOutsideMap() {
        return outsideMap;
    }

    public SupportMapFragment getOutsideMapFragment() {
        return outsideMapFragment;
    }

    /**
     * Called once OutSide map has finished loading and is initialized by app.
     *
     * @param googleMap GoogleMap instance loaded by OutsideMapFragment.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(TAG, "GoogleMap::onMapReady");

        outsideMap = googleMap;
        outsideMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        outsideMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        outsideMap.getUiSettings().setMapToolbarEnabled(false);

        // The flag is set before the listener is notified, so listeners see outsideMapIsReady() as
        // true.
        outsideMapReady = true;

        if (mapReadyListener != null) {
            mapReadyListener.onOutsideMapReady(this);
        }
    }

    public boolean outsideMapIsAvailable() {
        // 0 is the success result code, meaning Play Services are usable. Otherwise the outside
        // map is never requested.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.getContext()) == 0;
    }

    public boolean outsideMapIsReady() {
        return outsideMapReady;
    }

    /**
     * Requests the Google map asynchronously after a short delay.
     */
    private void outsideMapInitialize() {
        // The map request is deferred by 500 ms on the looper of the calling thread. onMapReady
        // arrives later through getMapAsync.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                outsideMapFragment.getMapAsync(MixedMapFragment.this);
            }
        },500);
    }

    public void outsideMapShow() {
        if (outsideMapContainer.getVisibility() != View.VISIBLE) {
            outsideMapContainer.setVisibility(View.VISIBLE);
            insideMapContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * @param result        GoogleDirectionHelper.DirectionResult instance retrieved from GoogleDirectionHelper.
     * @param keepHeadingUp Flag indicating whether the camera bearing is left unchanged instead of
     *                      being turned towards the route direction.
     * @return True if parsed Google API results, otherwise False.
     */
    @SuppressWarnings("UnusedReturnValue")
    protected boolean outsideMapLegDisplayDirectionResult(GoogleDirectionHelper.DirectionResult result, boolean keepHeadingUp) {
        JSONObject json = null;
        if (result != null) {
            String jsonResultAsString = result.getJsonResultAsString();
            if (!TextUtils.isEmpty(jsonResultAsString)) {

                try {
                    json = new JSONObject(jsonResultAsString);
                } catch (JSONException e) {
                    Log.e(TAG, "Google DirectionResult error", e);
                    return false;
                }
            }
        }

        // In case we have null we stop
        if (json == null) return false;

        try {
            String status = json.getString("status");

            // Any status other than "OK" is shown to the user with the raw status text appended,
            // and nothing is drawn.
            if (status != null && !status.equals("OK")) {
                Toast.makeText(App.get(), getString(R.string.there_was_an_error_calculating_route) + " " + status, Toast.LENGTH_SHORT).show();
                return false;
            }

            List<List<LocationCoordinate>> routePoints = result.getRoutePoints();
            // An empty route list ends here with a toast, before any index 0 access.
            if (routePoints.isEmpty()) {
                Toast.makeText(App.get(), getString(R.string.no_routes_available), Toast.LENGTH_SHORT).show();

                return false;
            }

            // Only the first route is used. Here "southwest" and "northeast" are the first and
            // last points of the route, not its geographic corners. They are used only to compute
            // the heading below.
            List<LocationCoordinate> positions = routePoints.get(0);
            LatLng southwest = new LatLng(positions.get(0).getLatitude(), positions.get(0).getLongitude());
            LatLng northeast = new LatLng(positions.get(positions.size() - 1).getLatitude(),
                    positions.get(positions.size() - 1).getLongitude());

            // Move miniMapCamera to view bounds
            final JSONArray routes = json.getJSONArray("routes");
            // The camera framing comes from the response's own "bounds" of the first route, not
            // from the point list.
            JSONObject nortEastJsonObj = routes.getJSONObject(0).getJSONObject("bounds");
            JSONObject nortEast = nortEastJsonObj.getJSONObject("northeast");
            JSONObject southWest = nortEastJsonObj.getJSONObject("southwest");

            LatLng northeastLatLong = new LatLng(nortEast.getDouble("lat"), nortEast.getDouble("lng"));
            LatLng southwestLatLong = new LatLng(southWest.getDouble("lat"), southWest.getDouble("lng"));

            View mapView = getView();
            if (mapView == null) {
                Toast.makeText(App.get(), getString(R.string.error_calculating_desired_route, status), Toast.LENGTH_SHORT).show();

                return false;
            }

            LatLngBounds bounds = LatLngBounds.builder()
                    .include(southwestLatLong)
                    .include(northeastLatLong)
                    .build();

            // Calculating Bearing and zoom level taking into consideration if we want to keep heading to route
            CameraPosition.Builder cameraPosition = new CameraPosition.Builder();
            // Without keepHeadingUp, the bearing points from the route's first point to its last.
            // With it, no bearing is set on the builder.
            if (!keepHeadingUp) {
                // If we don't want to keep heading to this route we calculate where it's heading (e.g East etc)
                double heading = MathHelper.computeHeading(
                        new LocationCoordinate(southwest.latitude, southwest.longitude),
                        new LocationCoordinate(northeast.latitude, northeast.longitude));

                cameraPosition.bearing((float) heading);
            }

            CameraUpdate camera = CameraUpdateFactory.newCameraPosition(cameraPosition
                    .tilt(0)
                    .target(bounds.getCenter())
                    .zoom(outsideMapGetBoundsZoomLevel(bounds, mapView.getMeasuredWidth(), mapView.getMeasuredHeight()))
                    .build());

            GoogleMap miniMap = getOutsideMap();
            miniMap.animateCamera(camera);

            // Display the route
            if (lastPolyLine != null) lastPolyLine.remove();

            // The line is 8 dp wide. The color is ARGB: alpha 0xA0 over pure blue.
            lastPolyLine = getOutsideMap().addPolyline(outsideMapGetPolyline(positions, 8, 0xA00000FF));
            return true;
        } catch (JSONException e) {
            Toast.makeText(App.get(), getString(R.string.error_calculating_desired_route, ""), Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Error while reading Google DirectionResult", e);
        }

        return false;
    }

    /**
     * Calculates zoom level needed to display given bounds in requested screen dimensions.
     *
     * @param bounds      LatLngBounds of the screen to be computed from.
     * @param mapWidthPx  Width of screen in pixels.
     * @param mapHeightPx Height of screen in pixels.
     * @return Zoom level needed for requested map bounds.
     */
    private int outsideMapGetBoundsZoomLevel(LatLngBounds bounds, int mapWidthPx, int mapHeightPx) {
        int GLOBE_WIDTH = 256;
        int ZOOM_MAX = 21;

        LatLng northeast = bounds.northeast;
        LatLng southwest = bounds.southwest;

        // The latitude span is measured in latRad units over PI, not in raw degrees, so it is
        // comparable to the world height used by outsideMapCalcZoom.
        double latFraction = (MathHelper.latRad(northeast.latitude) - MathHelper.latRad(southwest.latitude)) / Math.PI;

        double lngDiff = northeast.longitude - southwest.longitude;
        // A negative difference means the bounds cross the 180° meridian, so 360 is added. For
        // example, southwest 170 and northeast -170 give -340 + 360 = 20 degrees, or 20/360 of the
        // world.
        double lngFraction = ((lngDiff < 0) ? (lngDiff + 360) : lngDiff) / 360;

        float density = getResources().getDisplayMetrics().density;

        // The world tile width is scaled by screen density because the map sizes come in physical
        // pixels. At density 3 this is 768 px.
        int tileSize = (int) (density * GLOBE_WIDTH);
        double latZoom = outsideMapCalcZoom(mapHeightPx, tileSize, latFraction);
        double lngZoom = outsideMapCalcZoom(mapWidthPx, tileSize, lngFraction);
        // The smaller of the two zooms is taken so the bounds fit both vertically and
        // horizontally. The result is capped at 21 so very small bounds do not exceed that level.
        return Math.min(Math.min((int) latZoom, (int) lngZoom), ZOOM_MAX);
    }

    /**
     * Calculates the zoom level at which the given fraction of the world fits into the map size.
     *
     * @param mapPx       Maximum pixel width of map to be displayed.
     * @param worldPx     World pixel width of whole map.
     * @param fraction    Fraction of the world to be displayed.
     * @return Zoom level for requested map.
     */
    private double outsideMapCalcZoom(int mapPx, int worldPx, double fraction) {
        // Returns whole zoom levels, rounded down so the fraction always fits. For example, with
        // mapPx 1080, worldPx 672 (256 at density 2.625) and fraction 0.01, we get 1080/672/0.01 ≈
        // 160.7, log2 ≈ 7.33, so the zoom is 7. A fraction of 0 divides to infinity.
        return Math.floor(Math.log((((double) mapPx) / worldPx) / fraction) / Math.log(2));
    }

    /**
     * Generates map poly line options as requested by parameters.
     *
     * @param positions List of coordinates to generate line through.
     * @param size      Relative density pixel size of generated line.
     * @param color     Color of generated line.
     * @return An object containing parameters to generate a PolyLine with.
     */
    private PolylineOptions outsideMapGetPolyline(List<LocationCoordinate> positions, int size, int color) {
        PolylineOptions polylineOptions = new PolylineOptions()
                .width(SysHelper.dpToPx(Objects.requireNonNull(getContext()), size))
                .color(color);

        for (LocationCoordinate position : positions) {
            polylineOptions.add(new LatLng(position.getLatitude(), position.getLongitude()));
        }

        return polylineOptions;
    }

    /**
     * Computes route for a leg by requesting directions from GoogleDirectionHelper.
     *
     * @param leg Route leg to be calculated from.
     * @param callback Route callback to be invoked after route is calculated.
     */
    void outsideMapRouteLegCalculate(RouteLeg leg, final OutsideNavigationEventListener callback) {
        // Move miniMapCamera to the start of the leg
        LatLng latLng = new LatLng(leg.getStart().getLatitude(), leg.getStart().getLongitude());
        GoogleMap miniMap = getOutsideMap();
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(12)
                .build();
        // The camera jumps to the leg start at zoom 12 right away, before directions arrive. It is
        // reframed later when the result is displayed.
        miniMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        String apiKey = new String(Base64.decode("QUd6IIV2X0jeZBV5M9kKTxDQH7E2qhDyTqJmlFPiV2nvGHlhBj8W", Base64.DEFAULT));

        GoogleDirectionHelper.DirectionRequest request = new GoogleDirectionHelper.DirectionRequest(apiKey);
        request.setStart(leg.getStart());
        request.setDestination(leg.getDestination());
        request.setMode(leg.getModalityType());

        final List<Waypoint> legWaypoints = leg.getWaypointList();
        if (legWaypoints != null && !legWaypoints.isEmpty()) {
            ArrayList<Location> wayPoints = new ArrayList<>();
            for (Waypoint waypoint : legWaypoints) {
                LocationCoordinate lc = waypoint.getLocation();

                // Each waypoint is copied into an android Location carrying latitude, longitude
                // and altitude, in leg order.
                Location location = new Location(lc.getProviderName());
                location.setAltitude(lc.getAltitude());
                location.setLongitude(lc.getLongitude());
                location.setLatitude(lc.getLatitude());
                wayPoints.add(location);
            }

            request.setWayPoints(wayPoints);
        }

        new GoogleDirectionHelper().getDirections(request, new GoogleDirectionHelper.OnDirectionResponseListener() {
            @Override
            public void onStart() {
                Toast.makeText(App.get(), getString(R.string.getting_directions), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(GoogleDirectionHelper.DirectionResult result) {
                try {
                    // A response arriving after the activity is gone or finishing is dropped
                    // without any toast.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    // A null result is reported as a network problem. An empty leg list is
                    // reported as a failed calculation. Only a non-empty result reaches the
                    // callback.
                    if (result == null) {
                        Toast.makeText(App.get(), getString(R.string.network_not_avalaible), Toast.LENGTH_SHORT).show();
                    } else if (result.getRouteLegs() == null || result.getRouteLegs().isEmpty()) {
                        Toast.makeText(App.get(), getString(R.string.unable_to_calculate_outside_route), Toast.LENGTH_SHORT).show();
                    } else {
                        if (callback != null) {
                            callback.onOutsideRouteCalculated(result);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "GoogleDirectionHelper.getDirections route was not generated successfully", e);
                }
            }
        });
    }

    public void insideMapLoadPois() {
        if (!insideIsMapReady()) {
            return;
        }

        final MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
        final Venue venue = App.helper().getSelectedVenue();

        final List<PlaceLocationType> placeLocationTypeList = mapDao.getPlaceLocationTypeList();

        // Load layer indexes
        Map<Integer, Floor> floors = new HashMap<>();
        List<Floor> floorsList = mapDao.getFloorsForVenue(venue.getID());
        for (Floor floor : floorsList) {
            final int layerIndex = floor.getLayerIndex();
            // Floors whose layer the indoor map does not have are left out. Places on those floors
            // then get no layer and are skipped.
            if (!getInsideMap().isLayerValid(layerIndex)) {
                Log.e(TAG, "insideMapLoadPois: Layer index " + layerIndex + " not valid.");
                continue;
            }
            floors.put(floor.getId(), floor);
        }

        // Load supported place icons
        for (int i=0; i<placeLocationTypeList.size(); i++) {
            // Each location type whose icon drawable does not exist is skipped entirely, including
            // all its places.
            int id = getResources().getIdentifier(PlaceLocationTypeToIcon.fromInt(placeLocationTypeList.get(i).getId()).getIcon(), "drawable",
                    Objects.requireNonNull(getContext()).getPackageName());
            if (id == 0) {
                Log.w(TAG, "Image " + PlaceLocationTypeToIcon.fromInt(placeLocationTypeList.get(i).getId()).getIcon() + " not found");
                continue;
            }
            final List<Place> places = mapDao.getPlacesInVenueByLocationType(venue.getID(), Collections.singletonList(placeLocationTypeList.get(i)));
            for (Place place : places) {
                final LocationCoordinate location = new LocationCoordinate(place.getLocation());
                if (!location.hasLocation()) {
                    Log.w(TAG, "insideMapLoadPois: Place has no location: " + place);
                    continue;
                }

                // Verify place has valid layer index
                int layerIndex = -1;
                final String floorID = place.getFloorID();
                if (!TextUtils.isEmpty(floorID)) {
                    // floorID must parse as an integer. A non-numeric value makes Integer.valueOf
                    // throw.
                    final Floor floor = floors.get(Integer.valueOf(floorID));
                    if (floor != null) {
                        layerIndex = floor.getLayerIndex();
                    }
                }

                // Places with no floor, an unknown floor or an invalid layer are logged and not
                // drawn.
                if (layerIndex < 0) {
                    Log.e(TAG, "insideMapLoadPois: Place location has invalid layer index: " + place);
                    continue;
                }

                // Keep marker position and dot position the same and higher than map (altitude +1)
                location.setAltitude(1);

                final Marker tempMarker = new Marker(location);
                tempMarker.setImageName(PlaceLocationTypeToIcon.fromInt(placeLocationTypeList.get(i).getId()).getIcon());
                tempMarker.setDrawOnTop(true);
                // Markers are scaled to 3.75 and drawn on top so they stay visible over map
                // geometry.
                tempMarker.setScale(3.75);
                getInsideMap().addMarker(tempMarker, layerIndex);
            }
        }
    }
}
