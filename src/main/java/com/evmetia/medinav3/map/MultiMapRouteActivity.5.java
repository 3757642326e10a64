package com.evmetia.medinav3.map;

import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.staff.model.Staff;
import com.evmetia.medinav3.debug.MapDebugDialog;
import com.evmetia.medinav3.routebuilder.RouteEx;
import com.evmetia.medinav3.routebuilder.RouteLeg;
import com.evmetia.medinav3.utils.ParkingUtils;
import com.evmetia.medinav3.utils.SharedPreferencesUtils;
import com.evmetia.sdk.analytics.AnalyticsKit;
import com.evmetia.sdk.analytics.enums.AnalyticsEventType;
import com.evmetia.sdk.core.Config;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.core.utils.SysHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.location.manager.PositionListener;
import com.evmetia.sdk.map.MapKit;
import com.evmetia.sdk.map.enums.RouteAlgorithmType;
import com.evmetia.sdk.map.manager.IndoorMapManager;
import com.evmetia.sdk.map.manager.MapInteractionEventListener;
import com.evmetia.sdk.map.manager.NavigationEventListener;
import com.evmetia.sdk.map.manager.OutsideNavigationEventListener;
import com.evmetia.sdk.map.manager.impl.IndoorMapSupportFragment;
import com.evmetia.sdk.map.model.Route;
import com.evmetia.sdk.map.utils.GoogleDirectionHelper;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class MultiMapRouteActivity extends BaseMapRouteActivity implements PositionListener, MixedMapFragment.MapReadyListener,
        NavigationEventListener, OutsideNavigationEventListener, MapInteractionEventListener, MapDebugDialog.DebugDialogListener {

    private Boolean accessibleRouteEnabled;
    private Boolean routeSpeechEnabled;
    private Staff startStaff;
    private Staff destinationStaff;

    private String routeId;


    /**
     * Blue dot following
     */
    private boolean isCameraFollowingBlueDot;

    /**
     * Route Information and Instructions
     */
    private int appCurrentRouteStepIndex = -1;
    private int appLastSpokenNormalInstructionIndex = -1;
    private int appLastSpokenShortInstructionIndex = -1;
    private int appCurrentRouteSegmentIndex = -1;
    private boolean appWaypointIsVisited = false;
    private boolean appWaypointShouldShowArrivalMessage = false;

    private final Map<RouteLeg, GoogleDirectionHelper.DirectionResult> outsideLegRouteMap;

    private Route vgRoute;

    private final RouteOptionTile.OnClickListener tileListener;

    //=======================================================================================================================

    private void initRouteOptions() {

        SysHelper.logMethod();

        RecyclerView list = findViewById(R.id.recyclerOptionList);
        list.setHasFixedSize(true);
        // There are three tiles per row in the grid of route options.
        list.setLayoutManager(new GridLayoutManager(this, 3));

        List<RouteOptionTile> listItems = initRouteOptionsTiles();

        RouteOptionTilesAdapter adapter = new RouteOptionTilesAdapter(listItems);
        adapter.setOnOptionTileListener(tileListener);

        list.setAdapter(adapter);
    }

    private List<RouteOptionTile> initRouteOptionsTiles() {

        SysHelper.logMethod();

        List<RouteOptionTile> tiles = new ArrayList<>();
        tiles.add(new RouteOptionTile(R.drawable.icon_route_options_cancel, R.string.cancel, RouteOptionTile.TileStatus.ENABLED));
        tiles.add(new RouteOptionTile(R.drawable.icon_route_options_edit, R.string.edit_route, RouteOptionTile.TileStatus.ENABLED));
        tiles.add(new RouteOptionTile(R.drawable.icon_route_options_preview, R.string.preview_route, RouteOptionTile.TileStatus.ENABLED));
        tiles.add(new RouteOptionTile(R.drawable.icon_route_options_direction_list, R.string.direction_list, RouteOptionTile.TileStatus.ENABLED));

        // The share tile appears unless "disable_share_route" is set; it is absent when the key is
        // missing.
        if (!App.config().getBoolean("disable_share_route", false)) {
            tiles.add(new RouteOptionTile(R.drawable.icon_route_options_share, R.string.share, RouteOptionTile.TileStatus.ENABLED));
        }

        tiles.add(new RouteOptionTile(R.drawable.icon_route_options_help, R.string.faq, RouteOptionTile.TileStatus.ENABLED));

        // The audio and accessible tiles are always added, with their enabled or disabled state
        // taken from the current flags. This keeps the tile count at seven, or eight with share.
        if (routeSpeechEnabled) {
            tiles.add(new RouteOptionTile(R.drawable.icon_route_options_audio_enabled, R.string.audio, RouteOptionTile.TileStatus.ENABLED));
        } else {
            tiles.add(new RouteOptionTile(R.drawable.icon_route_options_audio_disabled, R.string.audio, RouteOptionTile.TileStatus.DISABLED));
        }

        if (accessibleRouteEnabled) {
            tiles.add(new RouteOptionTile(R.drawable.icon_route_options_handicap_enabled, R.string.accesible_route, RouteOptionTile.TileStatus.ENABLED));
        } else {
            tiles.add(new RouteOptionTile(R.drawable.icon_route_options_handicap_disabled, R.string.accesible_route, RouteOptionTile.TileStatus.DISABLED));
        }

        return tiles;
    }

    //======================================================================================================================

    private RouteLeg getCurrentRouteLeg() {

        int legIndex = getRouteCurrentLegIndex();
        // An index of -1 means no current leg; callers treat a null result as browse mode.
        if (legIndex == -1) {
            return null;
        }

        return getRoute().getLegList().get(legIndex);
    }

    /**
     * Assumes the leg list is not empty; an empty list makes the index -1, and get(-1) throws.
     */
    private RouteLeg getLastLeg() {
        int lastIndex = getRoute().getLegList().size() - 1;
        return getRoute().getLegList().get(lastIndex);
    }

    private String getStartName() {

        SysHelper.logMethod();

        String result;

        if (startStaff != null) {
            result = startStaff.getConcatenatedProfileName();
        } else {
            // Without a start staff member, the name comes from the first leg's start.
            RouteLeg leg = getRoute().getLegList().get(0);

            MapDao dao = new MapDao(App.helper().getSelectedMapId());
            Place place;

            // A start map id takes priority over a coordinate lookup in the leg's campus.
            if (!TextUtils.isEmpty(leg.getStartMapId())) {
                place = dao.getPlaceInVenueByMapId(leg.getCampusId(), leg.getStartMapId());
            } else {
                place = dao.getPlaceInVenueAtLocation(leg.getCampusId(), leg.getStart());
            }

            // A place found by map id or location is used only if its geo location equals the leg
            // start exactly. Otherwise the name falls back to the saved car location, then to the
            // generic current-location label.
            if (place != null && place.getGeoLocation().equalTo(leg.getStart())) {
                result = place.getName();
            } else {
                Log.e("MEDINAV_SDK", "Unable to locate place at " + leg.getStart().toString());
                LocationCoordinate coordinate = (LocationCoordinate) SharedPreferencesUtils.getFromPreferences(this, "saved_car_location", LocationCoordinate.class);
                if (coordinate != null && coordinate.equalTo(leg.getStart())) {
                    result = getString(R.string.saved_car_location);
                } else {
                    result = getString(R.string.current_location);
                }
            }
        }

        return result;
    }

    private String getDestinationName() {

        SysHelper.logMethod();

        RouteEx route = getRoute();
        String result;

        if (destinationStaff != null) {
            result = destinationStaff.getConcatenatedProfileName();
        } else {

            int rc = route.getLegList().size() - 1;
            RouteLeg leg = route.getLegList().get(rc);

            LocationCoordinate coordinate = leg.getDestination();

            MapDao dao = new MapDao(App.helper().getSelectedMapId());
            Place place;

            if (!TextUtils.isEmpty(route.getLegList().get(route.getLegList().size() - 1).getDestinationMapId())) {
                String mapId = route.getLegList().get(route.getLegList().size() - 1).getDestinationMapId();
                place = dao.getPlaceInVenueByMapId(route.getLegList().get(route.getLegList().size() - 1).getCampusId(), mapId);
            } else {
                place = dao.getPlaceInVenueAtLocation(route.getLegList().get(route.getLegList().size() - 1).getCampusId(), coordinate);
            }

            // As with the start, the place is accepted only on an exact coordinate match. When
            // nothing matches and the point is not the saved car location, the raw coordinate is
            // shown instead of a label.
            if (place != null && place.getGeoLocation().equalTo(coordinate)) {
                result = place.getName();
            } else {
                Log.e("MEDINAV_SDK", "Unable to locate place at " + coordinate.toString());
                LocationCoordinate savedCarCoordinate = (LocationCoordinate) SharedPreferencesUtils.getFromPreferences(this, "saved_car_location", LocationCoordinate.class);
                if (savedCarCoordinate != null && savedCarCoordinate.equalTo(coordinate)) {
                    result = getString(R.string.saved_car_location);
                } else {
                    // Order is longitude/X, latitude/Y, altitude, formatted in the default locale.
                    // In locales with a decimal comma, the values print with commas, for example
                    // "[1,500000, 2,000000, 0,000000]".
                    result = String.format(Locale.getDefault(), "[%f, %f, %f]",
                            coordinate.getLongitudeOrX(), coordinate.getLatitudeOrY(), coordinate.getAltitude());
                }
            }
        }

        return result;
    }

    private void mapShowRouteLeg(RouteLeg leg) {

        SysHelper.logMethod();

        MixedMapFragment mapFragment = getMapFragment();
        if (mapFragment == null) {
            return;
        }

        if (leg.getCampusId() == -1) { //outside

            if (!mapFragment.outsideMapIsAvailable()) {
                Toast.makeText(App.get(), getString(R.string.google_play_services_missing), Toast.LENGTH_SHORT).show();
                return;
            }

            mapFragment.outsideMapShow();

            // The directions use the current route leg, not the leg passed in, so the two are
            // expected to be the same when this branch runs.
            RouteLeg outsideRouteLeg = getCurrentRouteLeg();
            GoogleDirectionHelper.DirectionResult directionResult = outsideLegRouteMap.get(outsideRouteLeg);

            // Outside direction results are cached per leg. The directions are calculated only the
            // first time a leg is shown, and this activity gets the result as the listener.
            if (directionResult == null) {
                mapFragment.outsideMapRouteLegCalculate(outsideRouteLeg, this);
            } else {
                showOutsideRoute(directionResult);
            }
        } else { //inside

            Venue venue = leg.getVenue();
            if (venue != null) {

                int mapId = venue.getMapID();
                Log.e(Config.TAG, "venue = " + mapId);

                // The indoor map is already loaded for this venue, so the route is set up at once.
                // Otherwise the selected map id changes and the map loads, unless it is still
                // downloading in the background.
                if (mapId == mapFragment.insideMapLoadedId) {
                    initMap();
                } else {
                    // The selected map id is updated before loading, so MapDao lookups elsewhere
                    // read from the new venue's map.
                    App.helper().setSelectedMapId(mapId);

                    boolean mapIsDownloading = MapKit.isDownloadingInBackground(mapId);
                    if (!mapIsDownloading) {

                        Log.e(Config.TAG, "venue (1)");

                        IndoorMapSupportFragment indoorMapSupportFragment = mapFragment.getInsideMapFragment();
                        if (indoorMapSupportFragment != null)
                            indoorMapSupportFragment.loadMap(mapId);

                    } else {
                        Log.e(Config.TAG, "venue (2)");
                    }
                }
            } else {
                Log.e(Config.TAG, "Null venue");
            }
        }
    }

    private void initMap() {
        SysHelper.logMethod();

        MixedMapFragment mapFragment = getMapFragment();

        if (mapFragment == null) {
            Log.d(TAG, "initMap: Something went wrong with MixedMapFragment instance");
            return;
        }

        boolean mapReady = true;

        // Map mode "both" waits for both maps. "outside" or "inside" waits only for that one, so
        // initMap returns early and is meant to be called again once the maps become ready.
        if (!mapFragment.outsideMapIsReady() && (mapFragment.getMapMode().equalsIgnoreCase("outside")
                || mapFragment.getMapMode().equalsIgnoreCase("both"))) {
            Log.d("MEDINAV_SDK", "Waiting for outside map to become ready...");
            mapReady = false;
        }

        if (!mapFragment.insideIsMapReady() && (mapFragment.getMapMode().equalsIgnoreCase("inside")
                || mapFragment.getMapMode().equalsIgnoreCase("both"))) {
            Log.d("MEDINAV_SDK", "Waiting for inside map to become ready...");
            mapReady = false;
        }

        if (!mapReady) {
            Log.e("MEDINAV_SDK", "Map not ready");
            return;
        } else {
            Log.d("MEDINAV_SDK", "Map is ready");
        }

        RouteLeg currentLeg = getCurrentRouteLeg();

        if (currentLeg == null) {
            Log.e("MEDINAV_SDK", "Map went to browse mode (current leg is null)");
            return;
        }

        // The route id is created once and kept across later initMap calls, so analytics for every
        // leg share one id.
        if (routeId == null) {
            routeId = UUID.randomUUID().toString();
        }

        // start
        if (getLastLocation(true) == null) { // no current location, no blue dot

            // check for legs of routing type 2

            boolean outdoorRoute = true;
            for (RouteLeg leg : getRoute().getLegList()) {
                if (leg.getRoutingType() == 2) {
                    outdoorRoute = false;
                    break;
                }
            }

            if (outdoorRoute) {
                routeView = 1;
            } else {
                routeView = 2;
            }
        } else {
            // With a known location, routeView is always 1, whatever the leg routing types are.
            routeView = 1;
        }

        if (currentLeg.getCampusId() == -1) {

            // An outside leg saves the whole route as unfinished before any map work. The save
            // happens even if the outside map turns out to be unavailable.
            SharedPreferencesUtils.saveToPreferences(this, "unfinished_route", getRoute());

            if (!mapFragment.outsideMapIsAvailable()) {
                return;
            }

            mapFragment.outsideMapShow();

            RouteLeg outsideRouteLeg = getCurrentRouteLeg();
            GoogleDirectionHelper.DirectionResult directionResult = outsideLegRouteMap.get(outsideRouteLeg);

            if (directionResult == null) {
                mapFragment.outsideMapRouteLegCalculate(outsideRouteLeg, this);
            } else {
                showOutsideRoute(directionResult);
            }

            // Only on the first leg, and only if no car was saved during this session, is a stale
            // saved car location cleared.
            if (getRouteCurrentLegIndex() == 0 && !App.helper().wasCarSavedOnThisSession()) {
                ParkingUtils.removeSavedCarLocation();
            }

        } else {

            mapFragment.insideMapShow();
            IndoorMapManager indoorMapManager = mapFragment.getInsideMap();

            if (indoorMapManager == null) {
                Log.d(TAG, "initMap: Unable to initialize the inside route: IndoorMapManager instance does not exists");
                return;
            }

            // If the start coordinate's altitude matches no layer, it is reset to 0 and looked up
            // again, so a start with an unknown floor falls back to the layer at altitude 0. This
            // changes the leg's start in place, so later reads of getStart() see the altitude as
            // 0.
            if (indoorMapManager.getLayerIndexFromPosition(currentLeg.getStart()) == -1) {
                currentLeg.getStart().setAltitude(0);
            }

            int startLayer = indoorMapManager.getLayerIndexFromPosition(currentLeg.getStart());

            // Reached only when even the altitude-0 lookup finds no layer. The user sees a
            // snackbar and a report is forced, but no indoor route is drawn.
            if (startLayer == -1) {
                Snackbar.make(getRootView(), "Unable to initialize inside route: " + currentLeg.getStart().toString(), Snackbar.LENGTH_LONG)
                        .setAction("Marker Action", null).show();

                App.helper().forceReport(null);
            } else {
                indoorMapManager.setCameraLayer(startLayer, false);

                MapDao dao = new MapDao(App.helper().getSelectedMapId());
                Place place;

                vgRoute = new Route();

                // A place is used as the start only if it belongs to the same venue as the leg's
                // campus. Otherwise the raw start coordinate is used at the next step.
                if (!TextUtils.isEmpty(currentLeg.getStartMapId())) {
                    place = dao.getPlaceInVenueByMapId(App.helper().getSelectedVenue().getID(), currentLeg.getStartMapId());
                    if (place != null && place.getVenueID().intValue() == currentLeg.getCampusId()) {
                        vgRoute.setStart(place);
                    }
                }

                // This is the fallback when there is no map id, no place, or the place is in
                // another venue.
                if (vgRoute.getStart() == null)
                    vgRoute.setStartLocation(currentLeg.getStart());


                if (!TextUtils.isEmpty(currentLeg.getDestinationMapId())) {
                    place = dao.getPlaceInVenueByMapId(App.helper().getSelectedVenue().getID(), currentLeg.getDestinationMapId());
                    if (place != null && place.getVenueID().intValue() == currentLeg.getCampusId()) {
                        vgRoute.setDestination(place);
                    }
                }

                // The same fallback applies to the destination: a coordinate when no place in this
                // venue matched.
                if (vgRoute.getDestination() == null)
                    vgRoute.setDestinationLocation(currentLeg.getDestination());


                vgRoute.setHandicappedAccessibleMode(accessibleRouteEnabled);
                vgRoute.setRouteAlgorithmType(RouteAlgorithmType.INTERSECTION);

                if (currentLeg.getWaypointList().isEmpty()) {
                    indoorMapManager.drawRoute(vgRoute);
                } else {

                    // Only the first waypoint of the leg is ever passed to the route, and only
                    // when the registration waypoint setting is on. Otherwise the route is drawn
                    // without waypoints.
                    if (App.config().getBoolean("registration_waypoint_enabled", false)) {
                        vgRoute.setWaypoint(currentLeg.getWaypointList().get(0));
                    }

                    indoorMapManager.drawRoute(vgRoute);
                }

                // Set the route steps instruction messages threshold from the configuration
                indoorMapManager.setNextInstructionThreshold(
                        App.config().getDouble("CONFIG_NEXT_INSTRUCTION_THRESHOLD_METERS", 4.0));

                // Set the previous steps instruction messages threshold from the configuration
                indoorMapManager.setPrevInstructionThreshold(
                        App.config().getDouble("CONFIG_PREVIOUS_INSTRUCTION_THRESHOLD_METERS", 3.0));

                // The off-route threshold is set only when the venue defines one; otherwise the
                // manager keeps its own value.
                Double offrouteDistanceThreshold = App.helper().getVenueOffrouteDistanceThreshold(currentLeg.getVenue());
                if (offrouteDistanceThreshold != null)
                    indoorMapManager.setOffrouteDistanceThreshold(offrouteDistanceThreshold);

            }
        }

    }


    //======================================================================================================================

    @Override
    public void onRouteCalculated() {
        SysHelper.logMethod();

        // The step and segment indexes start at 0 for a new route. Spoken-instruction indexes go
        // back to -1, so the first instruction is spoken again.
        appCurrentRouteStepIndex = 0;
        appLastSpokenNormalInstructionIndex = -1;
        appLastSpokenShortInstructionIndex = -1;
        appCurrentRouteSegmentIndex = 0;
        appWaypointIsVisited = false;
        appWaypointShouldShowArrivalMessage = false;

        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> values = new HashMap<>();

        params.put("route", String.format("source=%s, destination=%s", getStartName(), getDestinationName()));
        values.put("routeID", routeId);

        AnalyticsKit.logEvent(AnalyticsEventType.ShowRouteInMap, params, values);

        View instructionInfoView = findViewById(R.id.layoutMapRouteInstructionInfo);

        if (routeView == 1) {
            routeStartInside();

        } else if (routeView == 2) {

            IndoorMapManager indoorMapManager = getIndoorMapManager();
            if (indoorMapManager != null) {
                indoorMapManager.gotoRouteSegmentInstruction(vgRoute, appCurrentRouteSegmentIndex, true);
            }
        }

        instructionInfoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMapAction(MotionEvent motionEvent) {
        SysHelper.logMethod();

        IndoorMapManager indoorMapManager = getIndoorMapManager();

        // Following stops only on user map interaction while a blue dot exists and following was
        // on. The recenter control is shown so the user can turn following back on.
        if (indoorMapManager != null && indoorMapManager.getUserLocation() != null && isCameraFollowingBlueDot) {
            isCameraFollowingBlueDot = false;
            showRecenterView(true);
        }
    }

    @Override
    public void onRouteNotCalculated() {
        SysHelper.logMethod();

        String message = getString(R.string.unable_to_calculate_route);

        // A failed calculation resets all indexes to -1, the same "no route" value used at field
        // setup.
        appCurrentRouteStepIndex = -1;
        appLastSpokenNormalInstructionIndex = -1;
        appLastSpokenShortInstructionIndex = -1;
        appCurrentRouteSegmentIndex = -1;

        Log.e("MEDINAV_SDK", message);

        // The toast and the hiding of the instruction panel are posted to the UI thread, because
        // this callback may arrive on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.get(), message, Toast.LENGTH_SHORT).show();
                findViewById(R.id.layoutMapRouteInstructionInfo).setVisibility(View.GONE);
            }
        });
    }

}
