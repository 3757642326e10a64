/*
 * Turns a deep link URI into a typed request and then acts on it. parseIntent and parseUri check
 * the scheme, take the action name from the host or the last path segment, and hand the query to
 * one builder per action. Each builder checks its required parameters and returns null when they
 * are missing. handleDeepLink resolves the request's venue, switches the selected map to it
 * through loadVenue, and then starts the activity for the action, finishing the caller when asked.
 * Parsing leaves map state alone; only handleDeepLink and loadVenue change the selected map, UI
 * and analytics.
 */
package com.evmetia.medinav3.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.routebuilder.RouteBuilder;
import com.evmetia.medinav3.routebuilder.RouteEx;
import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.sdk.analytics.AnalyticsKit;
import com.evmetia.sdk.analytics.enums.AnalyticsEventType;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.location.LocationKit;
import com.evmetia.sdk.map.MapKit;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Helper class for routing a deep link intent into the application.
 *
 * Parses a deep link <code>Intent</code> and builds a <code>Request</code>
 * object from the information. The <code>Request</code> can be connected with
 * a target <code>Activity</code> using the <code>DeepLinkHandler#handleDeepLink</code>
 * method.
 */
public class DeepLinkHandler {

    private static final String TAG = DeepLinkHandler.class.getSimpleName();

    /**
     * One value for each action name that parseUri accepts: map, route, meetme, goto and home.
     */
    public enum RequestType {
        MAP,
        ROUTE,
        MEET_ME,
        GOTO,
        HOME
    }


    /**
     * Used for string resources and passed to the route builder when it adds a registration
     * waypoint.
     */
    private final Context context;
    /**
     * These names are read from the URI query and are also the keys under which values are kept in
     * Request.params.
     */
    private final String PARAM_MAP_ID = "map_id";
    private final String PARAM_VENUE_MAP_ID = "venue_map_id";
    private final String PARAM_SRC_MAP_ID = "src_map_id";
    private final String PARAM_DEST_MAP_ID = "dest_map_id";
    private final String PARAM_DEST_LLA = "dest_lla";
    private final String PARAM_PROFILE_NAME = "profile_name";
    private final String PARAM_EXTERNAL_ID = "external_map_id";
    /**
     * parseIntent and parseUri return their result without storing it here; only setRequest writes
     * this field.
     */
    private Request request;

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public DeepLinkHandler(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the intent carries no data URI; otherwise the result is whatever parseUri
     * gives.
     */
    public Request parseIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return null;
        }
        return parseUri(uri);
    }

    /**
     * Returns null unless the scheme matches, an action name is present, and that action's builder
     * finds its required parameters.
     */
    public Request parseUri(Uri uri) {
        String uriScheme = uri.getScheme();

        boolean match = false;
        boolean http = false;

        if (uriScheme != null && !TextUtils.isEmpty(uriScheme)) {

            // When the config flag is set, the scheme must be "medinav"; otherwise it must equal
            // the scheme string resource. Both comparisons ignore case.
            if (App.config().getBoolean("CONFIG_SDK_LIBRARY_APP", false)) {
                match = uriScheme.equalsIgnoreCase("medinav");

            } else {
                match = uriScheme.equalsIgnoreCase(context.getString(R.string.deep_links_scheme));
            }
        }

        // http and https links are accepted only when the custom scheme did not match, and they
        // switch action lookup to the path.
        if (!match && uriScheme != null && (uriScheme.equalsIgnoreCase("https") || uriScheme.equalsIgnoreCase("http"))) {
            http = true;
            match = true;
        }

        if (!match) {
            return null;
        }

        String action;
        if (http) {
            action = uri.getLastPathSegment();
        }
        else {
            action = uri.getHost();
        }

        if (action == null || TextUtils.isEmpty(action)) {
            return null;
        }

        if (TextUtils.isEmpty(uri.getQuery()) && !action.equalsIgnoreCase("home")) {
            return null;
        }

        // An action name that matches none of the branches below leaves this null.
        Request request = null;

        if (action.equalsIgnoreCase("map")) {
            request = getRequestMap(uri);
        }
        else if (action.equalsIgnoreCase("route")) {
            request = getRequestRoute(uri);
        }
        else if (action.equalsIgnoreCase("meetme")) {
            request = getRequestMeetMe(uri);
        }
        else if (action.equalsIgnoreCase("goto")) {
            request = getRequestGoto(uri);
        }
        else if (action.equalsIgnoreCase("home")) {
            request = getRequestHome(uri);
        }

        return request;
    }

    /**
     * Needs map_id or external_map_id. The venue ID is optional and may be stored as null. Any
     * exception while reading the query leaves the result null.
     */
    private Request getRequestMap(Uri uri) {
        Request request = null;
        try {

            String venueId = uri.getQueryParameter(PARAM_VENUE_MAP_ID);
            String mapId = uri.getQueryParameter(PARAM_MAP_ID);
            String externalId = uri.getQueryParameter(PARAM_EXTERNAL_ID);
            // The check fails only when both IDs are missing or empty, so either one is enough.
            if (TextUtils.isEmpty(mapId) && TextUtils.isEmpty(externalId)) {
                Log.e("MEDINAV_SDK", "Invalid or missing deep link parameters for /map request: " + uri.getQuery());
            }
            else {
                request = new Request();
                request.type = RequestType.MAP;
                request.params.put(PARAM_VENUE_MAP_ID, venueId);
                request.params.put(PARAM_MAP_ID, mapId);
                request.params.put(PARAM_EXTERNAL_ID, externalId);
            }
        }
        catch (Exception e) { }
        return request;
    }

    /**
     * Needs source, destination and venue IDs; if any one is missing or empty, the result is null.
     */
    private Request getRequestRoute(Uri uri) {
        Request request = null;
        try {

            String venueId = uri.getQueryParameter(PARAM_VENUE_MAP_ID);
            String srcId   = uri.getQueryParameter(PARAM_SRC_MAP_ID);
            String destId  = uri.getQueryParameter(PARAM_DEST_MAP_ID);
            if (TextUtils.isEmpty(srcId) || TextUtils.isEmpty(destId) || TextUtils.isEmpty(venueId)) {
                Log.e("MEDINAV_SDK", "Invalid or missing deep link parameters for /route request: " + uri.getQuery());
            }
            else {
                request = new Request();
                request.type = RequestType.ROUTE;
                request.params.put(PARAM_VENUE_MAP_ID, venueId);
                request.params.put(PARAM_SRC_MAP_ID, srcId);
                request.params.put(PARAM_DEST_MAP_ID, destId);
            }
        }
        catch (Exception e) { }
        return request;
    }

    /**
     * Needs venue ID, coordinates and profile name; the coordinates are stored as raw text and
     * parsed later in handleDeepLink.
     */
    private Request getRequestMeetMe(Uri uri) {
        Request request = null;
        try {

            String venueId = uri.getQueryParameter(PARAM_VENUE_MAP_ID);
            String coordinates = uri.getQueryParameter(PARAM_DEST_LLA);
            String profileName = uri.getQueryParameter(PARAM_PROFILE_NAME);
            if (TextUtils.isEmpty(coordinates) || TextUtils.isEmpty(venueId) || TextUtils.isEmpty(profileName)) {
                Log.e("MEDINAV_SDK", "Invalid or missing deep link parameters for /meetme request: " + uri.getQuery());
            }
            else {
                request = new Request();
                request.type = RequestType.MEET_ME;
                request.params.put(PARAM_VENUE_MAP_ID, venueId);
                request.params.put(PARAM_DEST_LLA, coordinates);
                request.params.put(PARAM_PROFILE_NAME, profileName);
            }
        }
        catch (Exception e) { }
        return request;
    }

    /**
     * Needs destination and venue IDs; the start point is not in the link and is taken from the
     * device location when handled.
     */
    private Request getRequestGoto(Uri uri) {
        Request request = null;
        try {

            String venueId = uri.getQueryParameter(PARAM_VENUE_MAP_ID);
            String destId  = uri.getQueryParameter(PARAM_DEST_MAP_ID);
            if (TextUtils.isEmpty(destId) || TextUtils.isEmpty(venueId)) {
                Log.e("MEDINAV_SDK", "Invalid or missing deep link parameters for /goto request: " + uri.getQuery());
            }
            else {
                request = new Request();
                request.type = RequestType.GOTO;
                request.params.put(PARAM_VENUE_MAP_ID, venueId);
                request.params.put(PARAM_DEST_MAP_ID, destId);
            }
        }
        catch (Exception e) { }
        return request;
    }

    /**
     * The only builder with a default: a missing venue ID becomes MapKit's default map ID, so a
     * default of 7 is stored as "7".
     */
    private Request getRequestHome(Uri uri) {
        Request request = null;
        try {

            String venueId = uri.getQueryParameter(PARAM_VENUE_MAP_ID);
            if (TextUtils.isEmpty(venueId)) {
                int mapID = MapKit.getDefaultMapId();
                Log.d("MEDINAV_SDK", "Using default venue map ID (" + mapID + ") for /home request: " + uri.getQuery());
                venueId = String.valueOf(mapID);
            }
            request = new Request();
            request.type = RequestType.HOME;
            request.params.put(PARAM_VENUE_MAP_ID, venueId);
        }
        catch (Exception e) {
            request = null;
        }
        return request;
    }


    /**
     * Same as handleDeepLink with finishing on, so the caller closes once the target activity has
     * been started.
     */
    public void handleDeepLinkAndFinish(Activity caller, Request request) {
        handleDeepLink(caller, request, true);
    }


    /**
     * The request must be non-null and must have a type, because a switch on a null enum throws
     * NullPointerException.
     */
    public void handleDeepLink(Activity caller, Request request, boolean finishWhenDone) {

        String venueMapId = request.getParamValue(PARAM_VENUE_MAP_ID);
        // With no venue ID, a map request that carries an external ID gets its venue from the
        // place with that ID, then that place's venue, then the venue's map ID.
        if (TextUtils.isEmpty(venueMapId)) {
            String extId = request.getParamValue(PARAM_EXTERNAL_ID);
            if (!TextUtils.isEmpty(extId)) {
                MapDao mapDao = new MapDao();
                Place place = mapDao.getPlaceByExternalId(extId);
                if (place != null) {
                    Venue venue = mapDao.getVenue(place.getVenueID());
                    if (venue != null) {
                        venueMapId = String.valueOf(venue.getMapID());
                    }
                }
            }
        }


        // Returns without finishing the caller, so a link whose venue cannot be resolved leaves
        // the caller open.
        if (TextUtils.isEmpty(venueMapId)) {
            Log.e("MEDINAV_SDK", "handleDeepLink: undefined request venue ID");
            Log.e("MEDINAV_SDK", request.toString());
            return;
        }

        MapDao mapDao = new MapDao();
        // A venue ID that is not numeric is treated as an undefined venue.
        Venue venue;
        // A non-numeric ID such as "abc" throws NumberFormatException, which is treated like an
        // unknown venue.
        try {
            venue = mapDao.getVenueByMapId(Integer.parseInt(venueMapId));
        } catch (NumberFormatException e) {
            venue = null;
        }
        if (venue == null) {
            Log.e("MEDINAV_SDK", "handleDeepLink: undefined venue for map ID = " + venueMapId);
            Log.e("MEDINAV_SDK", request.toString());
            return;
        }

        // Must run before the switch: the DAOs below are built from the selected map ID, which
        // loadVenue sets to this venue's map.
        loadVenue(venue);

        switch (request.getType()) {
            case MAP:


                mapDao = new MapDao(App.helper().getSelectedMapId());
                Place place = null;
                // map_id is tried first; the external ID is used only when map_id is empty.
                if (!TextUtils.isEmpty(request.getParamValue(PARAM_MAP_ID))) {
                    place = mapDao.getPlaceInVenueByMapId(venue.getID(), request.getParamValue(PARAM_MAP_ID));
                }
                else if (!TextUtils.isEmpty(request.getParamValue(PARAM_EXTERNAL_ID))) {
                    place = mapDao.getPlaceByExternalId(request.getParamValue(PARAM_EXTERNAL_ID));
                }

                // If no place is found, nothing is started and the caller stays open even when
                // finishing was asked for.
                if (place != null) {
                    Intent intent = new Intent(caller, App.factory().get(BaseClassFactory.CLASS_PLACE_PROFILE_ACTIVITY));
                    intent.putExtra("place", place);
                    intent.putExtra("startedFromDeepLink", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    caller.startActivity(intent);

                    if (finishWhenDone) {
                        caller.finish();
                    }
                }
                break;


            case ROUTE:
                mapDao = new MapDao(App.helper().getSelectedMapId());
                // Both places are looked up within the resolved venue; if either is missing, the
                // case ends without any message or activity.
                Place srcPlace = mapDao.getPlaceInVenueByMapId(venue.getID(), request.getParamValue(PARAM_SRC_MAP_ID));
                Place dstPlace = mapDao.getPlaceInVenueByMapId(venue.getID(), request.getParamValue(PARAM_DEST_MAP_ID));

                if (srcPlace != null && dstPlace != null) {
                    // Start, destination, registration waypoint, then parking waypoint are added
                    // in that order before build is called.
                    RouteBuilder builder = (RouteBuilder) App.factory().build(BaseClassFactory.CLASS_ROUTE_BUILDER);
                    builder.addStart(srcPlace);
                    builder.addDestination(dstPlace);
                    builder.addRegistrationWaypoint(context, dstPlace);
                    builder.addParkingWaypoint();
                    RouteEx route = builder.build();

                    // A route is used only if it exists and has at least one leg; otherwise a
                    // toast is shown and the caller is left open.
                    if (route != null && route.getLegList() != null && !route.getLegList().isEmpty()) {
                        route.dump();
                        route.compact();
                        route.dump();
                        Intent intent = new Intent(caller, App.factory().get(BaseClassFactory.CLASS_MAP_ROUTE_ACTIVITY));
                        intent.putExtra("route", route);
                        // With no last location, the route screen opens at leg 0 in the map mode
                        // the route requires; with a known location, it opens in "inside" mode.
                        if (LocationUtils.getLastLocation(caller, true) == null) {
                            // current location is unknown and might be outside => show first route leg
                            intent.putExtra("routeLegIndex", 0);
                            intent.putExtra("mapMode", route.getRequiredMapMode());
                        }
                        else {
                            intent.putExtra("mapMode", "inside");
                        }
                        // This is the map ID that loadVenue just selected for the resolved venue.
                        intent.putExtra("map_id", App.helper().getSelectedMapId());
                        intent.putExtra("startedFromDeepLink", true);

                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        caller.startActivity(intent);

                        if (finishWhenDone) {
                            caller.finish();
                        }

                    }
                    else {
                        Log.e("MEDINAV_SDK", "Route creation failed or doesn't have any legs." + route);
                        Toast.makeText(App.get(), context.getString(R.string.unable_to_calculate_route), Toast.LENGTH_SHORT).show();
                    }
                }
                break;


            case MEET_ME:
                LocationCoordinate coordinate = null;
                if(!TextUtils.isEmpty(request.getParamValue(PARAM_DEST_LLA))) {
                    // Expects exactly three comma-separated numbers, as in "1.5,2.5,3.0". A
                    // non-numeric part leaves the coordinate unset.
                    String[] coordinatesFromRequest = request.getParamValue(PARAM_DEST_LLA).split(",");
                    // "1.5,2.5" splits into two parts and is rejected; the three parts go to
                    // LocationCoordinate in their given order.
                    if(coordinatesFromRequest.length == 3) {
                        try {
                            coordinate = new LocationCoordinate(Double.parseDouble(coordinatesFromRequest[0]),
                                    Double.parseDouble(coordinatesFromRequest[1]),
                                    Double.parseDouble(coordinatesFromRequest[2]));
                            // Marks whether the point falls inside the resolved venue.
                            coordinate.setInside(venue.isLocationInside(coordinate));
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "Deep link coordinates are not numeric");
                        }

                    } else {
                        Log.e(TAG, "Deep link coordinates are not complete");
                    }
                } else {
                    Log.w(TAG, "deep link meet me contains no coordinates");
                }

                //attempt to get the map id parameter, if it exists
                String mapIdFromDeepLink = null;

                // Only a non-empty destination map ID is kept; an empty one stays null.
                if(!TextUtils.isEmpty(request.getParamValue(PARAM_DEST_MAP_ID))) {
                    mapIdFromDeepLink = request.getParamValue(PARAM_DEST_MAP_ID);
                }

                // The profile activity starts if either a coordinate or a map ID is present;
                // otherwise only a warning is logged.
                if(coordinate == null && mapIdFromDeepLink == null) {
                    Log.w(TAG, "deep link meet me contains no coordinates");
                }
                else
                {
                    Intent intent = new Intent(caller, App.factory().get(BaseClassFactory.CLASS_MEETME_PROFILE_ACTIVITY));
                    intent.putExtra("startedFromDeepLink", true);
                    intent.putExtra("profileName", request.getParamValue(PARAM_PROFILE_NAME));
                    // This extra may be null when only the map ID was given.
                    intent.putExtra("coordinates", coordinate);
                    intent.putExtra("mapId", request.getParamValue(PARAM_DEST_MAP_ID));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    caller.startActivity(intent);
                }

                // Unlike the other cases, the caller is finished here even when no activity was
                // started.
                if (finishWhenDone) {
                    caller.finish();
                }
                break;


            case GOTO:
                mapDao = new MapDao(App.helper().getSelectedMapId());
                // The start point is the last outside location from the location kit, falling back
                // to the Android location provider.
                coordinate = LocationKit.getLocationProvider().getLastOutsideLocation();
                if (coordinate == null) {
                    coordinate = LocationUtils.getLastLocationFromAndroidProvider();
                }
                // With no location from either source, a toast is shown, the caller is finished if
                // asked, and the method returns.
                if (coordinate == null) {
                    Toast.makeText(App.get(), context.getString(R.string.unable_to_detect_current_location), Toast.LENGTH_SHORT).show();
                    if (finishWhenDone) {
                        caller.finish();
                    }
                    return;
                }

                // Only the destination comes from the link; if it is not found in the venue,
                // nothing is started and the caller stays open.
                Place goToPlace = mapDao.getPlaceInVenueByMapId(venue.getID(), request.getParamValue(PARAM_DEST_MAP_ID));
                if (goToPlace != null) {
                    RouteBuilder builder = (RouteBuilder) App.factory().build(BaseClassFactory.CLASS_ROUTE_BUILDER);
                    builder.addStart(coordinate);
                    builder.addDestination(goToPlace);
                    builder.addRegistrationWaypoint(context, goToPlace);
                    builder.addParkingWaypoint();
                    RouteEx route = builder.build();

                    // The route and intent steps match the ROUTE case, except that the route
                    // starts at the device location.
                    if (route != null && route.getLegList() != null && !route.getLegList().isEmpty()) {
                        route.dump();
                        route.compact();
                        route.dump();
                        Intent intent = new Intent(caller, App.factory().get(BaseClassFactory.CLASS_MAP_ROUTE_ACTIVITY));
                        intent.putExtra("route", route);
                        if (LocationUtils.getLastLocation(caller, true) == null) {
                            // current location is unknown and might be outside => show first route leg
                            intent.putExtra("routeLegIndex", 0);
                            intent.putExtra("mapMode", route.getRequiredMapMode());
                        }
                        else {
                            intent.putExtra("mapMode", "inside");
                        }
                        intent.putExtra("map_id", App.helper().getSelectedMapId());
                        intent.putExtra("startedFromDeepLink", true);

                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        caller.startActivity(intent);
                        if (finishWhenDone) {
                            caller.finish();
                        }

                    }
                    else {
                        Log.e("MEDINAV_SDK", "Route creation failed or doesn't have any legs." + route);
                        Toast.makeText(App.get(), context.getString(R.string.unable_to_calculate_route), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case HOME:
                // The home case needs no parameter beyond the venue that has already been loaded;
                // the initial target comes from the UI configuration.
                Intent intent = new Intent(caller, App.factory().get(BaseClassFactory.CLASS_MAIN_DRAWER_ACTIVITY));
                intent.putExtra("startedFromDeepLink", true);
                intent.putExtra("startedFromLauncherScreen", true);
                intent.putExtra("initialTarget", App.ui().getGeneral().getInitialTarget());

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                caller.startActivity(intent);

                if (finishWhenDone) {
                    caller.finish();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Does nothing when the venue's map is already selected, so handling another link for the same
     * map does not reload it.
     */
    private void loadVenue(Venue venue) {
        if (venue.getMapID() != App.helper().getSelectedMapId()) {
            App.helper().setSelectedMapId(venue.getMapID());

            // If no map info exists, the analytics client ID keeps its earlier value.
            MapInfo mapInfo = MapKit.getMapInfoForId(venue.getMapID());
            if (mapInfo != null) {
                AnalyticsKit.APP_CLIENT_ID = mapInfo.getAnalyticsId();
            }

            // The map is loaded and the local UI is rebuilt after the selected ID changes, and
            // only then is the open-app event logged.
            MapKit.loadMap(App.get(), venue.getMapID());
            App.ui().initLocalUi();
            AnalyticsKit.logEvent(AnalyticsEventType.OpenApp);
        }
    }

    /**
     * An inner, non-static class, so each instance belongs to a handler; the handler's builders
     * set type and params directly.
     */
    public class Request {

        private RequestType type;
        private final Map<String, String> params;

        RequestType getType() { return type; }

        /**
         * Returns null for a missing key, and also for a key stored with a null value, such as a
         * map request's missing venue ID.
         */
        String getParamValue(String paramName) {
            if (params.containsKey(paramName)) {
                return params.get(paramName);
            }
            return null;
        }

        public Request() {
            this.params = new HashMap<>();
        }

        /**
         * Prints the type, then one line per parameter; the parameter order follows the HashMap
         * and is not fixed.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("Type: ").append(type).append("\n");
            Iterator<String> it = params.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                String val = params.get(key);
                sb.append("Param: ").append(key).append(" (").append(val).append(")").append("\n");
            }
            return sb.toString();
        }
    }

}
