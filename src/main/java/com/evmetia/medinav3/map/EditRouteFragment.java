/*
 * Lets the user edit a route and returns a newly built one to the hosting activity. initParams
 * reads the serialized route and any start or destination staff from the fragment arguments. From
 * these it derives the endpoint coordinates, the places and the transportation mode; initViews
 * then fills the text fields and wires the buttons, so initParams must run first. Picking an
 * endpoint or waypoint opens the search activity, and onActivityResult writes the choice back into
 * the fields and labels. Go feeds the current state into a RouteBuilder from the app factory and
 * finishes the activity with the built route.
 */
package com.evmetia.medinav3.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.staff.dao.StaffDao;
import com.evmetia.medinav3.data.staff.model.Staff;
import com.evmetia.medinav3.data.staff.model.StaffLocation;
import com.evmetia.medinav3.data.staff.model.config.Config;
import com.evmetia.medinav3.routebuilder.RouteBuilder;
import com.evmetia.medinav3.routebuilder.RouteEx;
import com.evmetia.medinav3.routebuilder.RouteLeg;
import com.evmetia.medinav3.ui.BaseAppFragment;
import com.evmetia.medinav3.utils.JsonUtils;
import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.utils.DbHelper;
import com.evmetia.sdk.map.model.Waypoint;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Each endpoint has three possible sources: a staff member, a place and a raw coordinate. When
 * building, staff wins over place and place wins over coordinate; the coordinate is only the last
 * fallback.
 */
public class EditRouteFragment extends BaseAppFragment {

    private static final String TAG = EditRouteFragment.class.getSimpleName();

    /**
     * Request codes for the search activity; onActivityResult uses them to decide which field the
     * returned selection fills.
     */
    private static final int REQUEST_SELECT_PLACE_START = 100;
    private static final int REQUEST_SELECT_PLACE_WAYPOINT = 101;
    private static final int REQUEST_SELECT_PLACE_DESTINATION = 102;

    /**
     * Set by initParams, either from the first outside-campus leg's modality or to "walking" or
     * "driving", and later by the mode buttons; read only when Go builds the route.
     */
    private String mTransportationMode;
    /**
     * The route passed in through the arguments. It only seeds the endpoint fields and the campus
     * ids used for the labels; Go builds a fresh route instead of changing this one.
     */
    private RouteEx mRouteEx;
    /**
     * Start of the first leg and destination of the last leg. Each is set to null once the user
     * picks a place or staff member for that endpoint.
     */
    private LocationCoordinate mStartLocation;
    private LocationCoordinate mDestinationLocation;

    private Place mStartPlace;
    private Place mDestinationPlace;
    /**
     * Set only from the waypoint search result; while non-null, Go adds it as the single
     * intermediate stop.
     */
    private Place mWaypoint;
    private Staff mStartStaff;
    private Staff mDestinationStaff;

    /**
     * Created in initViews; onActivityResult and the reverse button rewrite their text, so
     * initViews must have run before either.
     */
    private TextView mTxtStart;
    private TextView mTxtDestination;
    private TextView mTxtWayPoint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_edit_route, container, false);

        // initParams finishes the activity when there are no arguments. In that case mRouteEx
        // stays null and the bare layout is returned, because initViews dereferences its leg list.
        initParams(getArguments());
        if (mRouteEx == null) {
            return rootView;
        }
        initViews(rootView);

        return rootView;
    }

    private void initViews(final View rootView) {
        // Finishes without calling setResult, so the caller gets no route back.
        rootView.findViewById(R.id.btnEditRouteCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Objects.requireNonNull(getActivity()).finish();
            }
        });

        rootView.findViewById(R.id.btnEditRouteGo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh builder is taken from the factory on every Go click, so nothing from an
                // earlier failed attempt carries over.
                RouteBuilder builder = (RouteBuilder) App.factory().build(BaseClassFactory.CLASS_ROUTE_BUILDER);

                Intent intent = new Intent();

                // Start point and destination might be locations,
                // places or staff hence depending on what we need to
                // render we populate the appropriate result params

                if (mStartStaff != null) {
                    // The staff member is also passed back to the caller. The helper resolves
                    // their place or coordinate, and if none is found, no start is added for this
                    // endpoint.
                    intent.putExtra("startStaff", mStartStaff);
                    addStaffStartDestinationPlace(mStartStaff, builder, true);
                } else if (mStartPlace != null) {
                    builder.addStart(mStartPlace);
                } else {
                    builder.addStart(mStartLocation);
                }

                // Waypoint is optional and if it is specified
                // we basically build a complete trip from start
                // point to destination using the waypoint in
                // between

                if (mWaypoint != null) {
                    // At most one waypoint is supported, wrapped in a one-element list.
                    builder.addWaypointList(Collections.singletonList(new Waypoint(mWaypoint)));
                }

                if (mDestinationStaff != null) {
                    intent.putExtra("destinationStaff", mDestinationStaff);
                    addStaffStartDestinationPlace(mDestinationStaff, builder, false);
                } else if (mDestinationPlace != null) {
                    builder.addDestination(mDestinationPlace);
                    // Only a destination given as a place gets a registration waypoint; staff and
                    // coordinate destinations do not.
                    builder.addRegistrationWaypoint(getContext(), mDestinationPlace);
                } else {
                    builder.addDestination(mDestinationLocation);
                }

                // Set the mode and build the route object

                builder.setMode(mTransportationMode);

                // Both coordinates stay non-null only while neither endpoint has been replaced
                // through the search, since onActivityResult nulls them. Reversing swaps them but
                // keeps both set.
                if (mStartLocation != null && mDestinationLocation != null) {
                    // Both start and destination locations are set,
                    // so add parking waypoints
                    builder.addParkingWaypoint();
                }

                RouteEx route = builder.build();

                // We exit failure if route is null or route leg list is empty

                if (route == null || route.getLegList() == null || route.getLegList().isEmpty()) {
                    Snackbar.make(rootView, getString(R.string.unable_to_calculate_route), Snackbar.LENGTH_SHORT).setAction("Marker Action", null).show();
                    return;
                }

                // The route is dumped before and after compact, and the compacted route is the one
                // put into the result.
                route.dump();
                route.compact();
                route.dump();

                intent.putExtra("route", route);

                // If no current location is set we start the route
                // at the first leg index

                if (LocationUtils.getLastLocation(getActivity(), true) == null) {
                    intent.putExtra("routeLegIndex", 0);
                    intent.putExtra("mapMode", route.getRequiredMapMode());
                } else {
                    intent.putExtra("mapMode", "inside");
                }

                // Store the map ID of the venue of the first route leg

                Venue venue = route.getLegList().get(0).getVenue();

                if (venue != null) {
                    int mapId = venue.getMapID();
                    // Sets the app-wide selected map id to the first leg's venue map before
                    // returning; later MapDao instances built from the helper use it.
                    App.helper().setSelectedMapId(mapId);
                    intent.putExtra("map_id", mapId);
                }

                // The result holds "route", "mapMode", and optionally "startStaff",
                // "destinationStaff", "routeLegIndex" and "map_id".
                Objects.requireNonNull(getActivity()).setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });

        // Set the start location and set click listener on it

        mTxtStart = (TextView) rootView.findViewById(R.id.txtEditRouteStart);
        String startMapId = mStartPlace != null ? mStartPlace.getMapID() : null;
        // A staff start is labelled by profile name. Otherwise the name is resolved in the first
        // leg's campus, either by the place map id or, when there is no start place, by the start
        // coordinate.
        String startTitle = mStartStaff == null ? getLocationNameByVenue(mRouteEx.getLegList().get(0).getCampusId(), startMapId, mStartLocation) : mStartStaff.getConcatenatedProfileName();
        mTxtStart.setText(startTitle);
        mTxtStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // passBack asks the search screen to return the selection. Distance display and
                // ordering are requested only when a last location exists, and the staff group is
                // included unless the config flag is false (it defaults to true).
                final Intent intent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_SEARCH_ACTIVITY));
                intent.putExtra("groupCategories", true);

                if (LocationUtils.getLastLocation(getActivity(), true) != null) {
                    intent.putExtra("showDistance", true);
                    intent.putExtra("orderByDistance", true);
                    intent.putExtra("placeTypesWithDistance", (Serializable)App.helper().getNearestMeCategories());
                }

                if (App.config().getBoolean("CONFIG_ENABLE_STAFF_GLOBAL_SEARCH", true)) {
                    intent.putExtra("includeStaffGroup", true);
                }

                intent.putExtra("passBack", true);
                startActivityForResult(intent, REQUEST_SELECT_PLACE_START);
            }
        });

        // Set the waypoint location and set click listener on it

        mTxtWayPoint = (TextView) rootView.findViewById(R.id.txtEditRouteWayPoint);
        mTxtWayPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The waypoint search has no grouping, distance or staff options, and
                // onActivityResult accepts only a Place for this request.
                final Intent intent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_SEARCH_ACTIVITY));
                intent.putExtra("passBack", true);
                startActivityForResult(intent, REQUEST_SELECT_PLACE_WAYPOINT);
            }
        });

        // Set the destination location and set click listener on it

        mTxtDestination = (TextView) rootView.findViewById(R.id.txtEditRouteDestination);
        String destinationMapId = mDestinationPlace != null ? mDestinationPlace.getMapID() : null;
        // Resolved in the campus of the last leg, mirroring the start label.
        String destinationTitle = mDestinationStaff == null ? getLocationNameByVenue(mRouteEx.getLegList().get(mRouteEx.getLegList().size() - 1).getCampusId(),
                destinationMapId,
                mDestinationLocation) : mDestinationStaff.getConcatenatedProfileName();
        mTxtDestination.setText(destinationTitle);
        mTxtDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_SEARCH_ACTIVITY));
                intent.putExtra("groupCategories", true);

                if (LocationUtils.getLastLocation(getActivity(), true) != null) {
                    intent.putExtra("showDistance", true);
                    intent.putExtra("orderByDistance", true);
                    intent.putExtra("placeTypesWithDistance", (Serializable)App.helper().getNearestMeCategories());
                }

                if (App.config().getBoolean("CONFIG_ENABLE_STAFF_GLOBAL_SEARCH", true)) {
                    intent.putExtra("includeStaffGroup", true);
                }

                intent.putExtra("passBack", true);
                startActivityForResult(intent, REQUEST_SELECT_PLACE_DESTINATION);
            }
        });

        final ImageButton btnEditRouteAddStop = (ImageButton) rootView.findViewById(R.id.btnEditRouteAddStop);
        final ImageButton btnEditRouteRemoveWayPoint = (ImageButton) rootView.findViewById(R.id.btnEditRouteRemoveWayPoint);
        final ImageButton btnEditRouteReverse = (ImageButton) rootView.findViewById(R.id.btnEditRouteReverse);

        btnEditRouteAddStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the waypoint field hides reverse, so the endpoints cannot be swapped
                // while a stop is being edited; the remove button restores both.
                btnEditRouteAddStop.setVisibility(View.GONE);
                btnEditRouteReverse.setVisibility(View.GONE);
                mTxtWayPoint.setVisibility(View.VISIBLE);
                btnEditRouteRemoveWayPoint.setVisibility(View.VISIBLE);
            }
        });

        btnEditRouteRemoveWayPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTxtWayPoint.setVisibility(View.GONE);
                btnEditRouteRemoveWayPoint.setVisibility(View.GONE);
                btnEditRouteAddStop.setVisibility(View.VISIBLE);
                btnEditRouteReverse.setVisibility(View.VISIBLE);
            }
        });

        btnEditRouteReverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swap start & destination location and places

                final LocationCoordinate tempLocationCoordinate = mStartLocation;
                mStartLocation = mDestinationLocation;
                mDestinationLocation = tempLocationCoordinate;

                final Place tempLocationPlace = mStartPlace;
                mStartPlace = mDestinationPlace;
                mDestinationPlace = tempLocationPlace;

                final Staff tempStaff = mStartStaff;
                mStartStaff = mDestinationStaff;
                mDestinationStaff = tempStaff;

                // Swap start & destination texts

                final String temp = mTxtStart.getText().toString();
                mTxtStart.setText(mTxtDestination.getText());
                mTxtDestination.setText(temp);
            }
        });

        // Adding stops is disabled
        btnEditRouteAddStop.setEnabled(false);

        final Button btnEditRouteModeDrive = (Button) rootView.findViewById(R.id.btnEditRouteModeDrive);
        final Button btnEditRouteModeWalk = (Button) rootView.findViewById(R.id.btnEditRouteModeWalk);
        final Button btnEditRouteModeTransit = (Button) rootView.findViewById(R.id.btnEditRouteModeTransit);

        // Set the correct transportation mode on the UI

        if (mTransportationMode.equals("walking")) {
            btnEditRouteModeWalk.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_directions_walk_active, 0, 0);
            btnEditRouteModeWalk.setTextColor(getResources().getColor(R.color.transportation_mode_icon_active));
        } else if (mTransportationMode.equals("driving")) {
            btnEditRouteModeDrive.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_directions_car_active, 0, 0);
            btnEditRouteModeDrive.setTextColor(getResources().getColor(R.color.transportation_mode_icon_active));
        } else { // transit
            btnEditRouteModeTransit.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_directions_transit_active, 0, 0);
            btnEditRouteModeTransit.setTextColor(getResources().getColor(R.color.transportation_mode_icon_active));
        }

        // Each mode button resets the other two to their inactive icon and text colour, then
        // activates itself and records its mode string for Go.
        btnEditRouteModeDrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnEditRouteModeWalk.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_directions_walk, 0, 0);
                btnEditRouteModeWalk.setTextColor(getResources().getColor(R.color.map_edit_route_transportation_mode_text));

                btnEditRouteModeTransit.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_directions_transit, 0, 0);
                btnEditRouteModeTransit.setTextColor(getResources().getColor(R.color.map_edit_route_transportation_mode_text));

                btnEditRouteModeDrive.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_directions_car_active, 0, 0);
                btnEditRouteModeDrive.setTextColor(getResources().getColor(R.color.transportation_mode_icon_active));

                mTransportationMode = "driving";
            }
        });

        btnEditRouteModeWalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnEditRouteModeWalk.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_directions_walk_active, 0, 0);
                btnEditRouteModeWalk.setTextColor(getResources().getColor(R.color.transportation_mode_icon_active));

                btnEditRouteModeTransit.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_directions_transit, 0, 0);
                btnEditRouteModeTransit.setTextColor(getResources().getColor(R.color.map_edit_route_transportation_mode_text));

                btnEditRouteModeDrive.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_directions_car, 0, 0);
                btnEditRouteModeDrive.setTextColor(getResources().getColor(R.color.map_edit_route_transportation_mode_text));

                mTransportationMode = "walking";
            }
        });

        btnEditRouteModeTransit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnEditRouteModeWalk.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_directions_walk, 0, 0);
                btnEditRouteModeWalk.setTextColor(getResources().getColor(R.color.map_edit_route_transportation_mode_text));

                btnEditRouteModeTransit.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_directions_transit_active, 0, 0);
                btnEditRouteModeTransit.setTextColor(getResources().getColor(R.color.transportation_mode_icon_active));

                btnEditRouteModeDrive.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_directions_car, 0, 0);
                btnEditRouteModeDrive.setTextColor(getResources().getColor(R.color.map_edit_route_transportation_mode_text));

                mTransportationMode = "transit";
            }
        });
    }

    /**
     * Resolves a staff member into a start or destination on the builder. It opens the staff
     * database through the factory; if that returns null, nothing is added. The staff's JSON
     * config is parsed into a Config, used to load the staff locations, and those are stored on
     * the staff object.
     */
    private void addStaffStartDestinationPlace(Staff staff, RouteBuilder builder, boolean isStart) {
        // Load all of the associated info for the given staff ID
        final DbHelper staffHelper = App.factory().buildDbHelper(App.get(), "medinav3-staff.db");
        if (staffHelper != null) {
            Integer venueId = App.helper().getSelectedVenue().getID();
            StaffDao dao = new StaffDao(staffHelper);
            Config config = JsonUtils.jsonToObject(new TypeToken<Config>(){}, staff.getConfig());
            List<StaffLocation> locations = dao.getStaffLocations(config);
            staff.setLocations(locations);
            //Determine if the staff has a location on the map
            Place place = null;
            String mapId = null;
            // Built from the selected map id, while venueId comes from the selected venue; both
            // are read from the app helper at call time.
            MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
            // A map id is taken only from the primary location. With no primary location but, say,
            // two other locations, the first one's place is used by its coordinate rather than
            // looked up by map id.
            if (staff.getPrimaryLocation() != null) {
                place = staff.getPrimaryLocation().getPlace();
                mapId = staff.getPrimaryLocation().getPlace().getMapID();
            } else if (staff.getLocations() != null && !staff.getLocations().isEmpty()) {
                place = staff.getLocations().get(0).getPlace();
            }
            // Determine if the staff has maps data for this venue
            if (!TextUtils.isEmpty(mapId)) {
                Place destinationPlace = mapDao.getPlaceInVenueByMapId(venueId, mapId);
                if (isStart) {
                    builder.addStart(destinationPlace);
                } else {
                    builder.addDestination(destinationPlace);
                }

            } else if (place != null) {
                if (isStart) {
                    builder.addStart(place.getGeoLocation());
                } else {
                    builder.addDestination(place.getGeoLocation());
                }
            }
        }
    }

    /**
     * Builds a list of zero or one registration waypoint from the "waypoint" object in the
     * destination place config. It needs mDestinationPlace to be non-null. The list stays empty
     * unless that object has a non-empty "map_id" that resolves to a place in the selected venue.
     */
    private List<Waypoint> getWaypoints() {
        List<Waypoint> waypoints = new ArrayList<>();
        // Check the destination place config for a registration
        // waypoint required on the way to the destination
        JSONObject waypointConfig = mDestinationPlace.getConfigObject("waypoint");
        if (waypointConfig != null) {
            String mapId = waypointConfig.optString("map_id");
            if (!TextUtils.isEmpty(mapId)) {
                // Here the MapDao is built from the selected venue's map id, not from the helper's
                // selected map id as elsewhere.
                MapDao dao = new MapDao(App.helper().getSelectedVenue().getMapID());
                Place place = dao.getPlaceInVenueByMapId(App.helper().getSelectedVenue().getID(), mapId);
                if (place != null) {
                    // Missing or empty "route_start_message" and "route_end_message" fall back to
                    // resource strings. For example, config {"map_id": "X"} gives a start message
                    // naming place X and the default check-in arrival message.
                    String startMessage = waypointConfig.optString("route_start_message");
                    if (TextUtils.isEmpty(startMessage)) {
                        startMessage = String.format(Locale.getDefault(), "%s. %s %s?", getString(R.string.department_requires_registration), getString(R.string.directions_to), place.getName()) + "?";
                    }
                    String arrivalMessage = waypointConfig.optString("route_end_message");
                    if (TextUtils.isEmpty(arrivalMessage)) {
                        arrivalMessage = getString(R.string.check_in_at_registration);
                    }
                    Waypoint waypoint = new Waypoint(place);
                    waypoint.setStartMessage(startMessage);
                    waypoint.setArrivalMessage(arrivalMessage);
                    waypoint.setRegistrationWaypoint(true);
                    waypoints.add(waypoint);
                }
            }
        }
        return waypoints;
    }

    /**
     * Returns a place name for a label, or the current-location string. A non-empty map id looks
     * the place up directly; otherwise the place at the coordinate in venue id is used.
     */
    private String getLocationNameByVenue(int id, String mapId, LocationCoordinate locationCoordinate) {

        MapDao dao = new MapDao(App.helper().getSelectedMapId());
        Place place = null;

        if (!TextUtils.isEmpty(mapId)) {
            place = dao.getPlaceInVenueByMapId(id, mapId);
        } else {
            place = dao.getPlaceInVenueAtLocation(id, locationCoordinate);
        }

        // If the location of the place equals the
        // given location the place resolves it,
        // otherwise it is shown as the current
        // location

        if (place != null && place.getGeoLocation().equalTo(locationCoordinate)) {
            return place.getName();
        }

        return getString(R.string.current_location);
    }

    private void initParams(Bundle bundle) {
        // A missing bundle is logged and the activity finished, leaving mRouteEx null for
        // onCreateView.
        if (bundle != null) {

            mStartStaff = (Staff) bundle.getSerializable("startStaff");
            mDestinationStaff = (Staff) bundle.getSerializable("destinationStaff");

            // Extract the requested parameters from the
            // bundle and map the start & destination
            // of the route to place if possible

            final MapDao dao = new MapDao(App.helper().getSelectedMapId());
            mRouteEx = (RouteEx)bundle.getSerializable("route");

            // The start comes from the first leg and the destination from the last; a single-leg
            // route uses the same leg for both. Places are resolved only when the leg carries a
            // non-empty map id.
            mStartLocation = mRouteEx.getLegList().get(0).getStart();
            if (!TextUtils.isEmpty(mRouteEx.getLegList().get(0).getStartMapId())) {
                mStartPlace = dao.getPlaceInVenueByMapId(mRouteEx.getLegList().get(0).getCampusId(), mRouteEx.getLegList().get(0).getStartMapId());
            }

            mDestinationLocation = mRouteEx.getLegList().get(mRouteEx.getLegList().size() - 1).getDestination();
            if (!TextUtils.isEmpty(mRouteEx.getLegList().get(mRouteEx.getLegList().size() - 1).getDestinationMapId())) {
                mDestinationPlace = dao.getPlaceInVenueByMapId(mRouteEx.getLegList().get(mRouteEx.getLegList().size() - 1).getCampusId(), mRouteEx.getLegList().get(mRouteEx.getLegList().size() - 1).getDestinationMapId());
            }

            // If one of the legs is not inside a campus
            // we use the modality associated with the
            // first such leg

            boolean found = false;

            // For example, legs [campus, outside with driving, campus] give the middle leg's
            // modality. The loop stops at the first outside leg, so later outside legs are
            // ignored.
            for (RouteLeg routeLeg : mRouteEx.getLegList()) {
                if (routeLeg.getCampusId() == RouteLeg.OUTSIDE_CAMPUS_ID) {
                    mTransportationMode = routeLeg.getModalityType();
                    found = true;
                    break;
                }
            }

            // Otherwise we use walking when a last location
            // is known and driving when it is not

            if (!found) {
                // The fallback mode depends on whether a last known location exists.
                if (LocationUtils.getLastLocation(getActivity(), true) != null) {
                    mTransportationMode = "walking";
                } else {
                    mTransportationMode = "driving";
                }
            }
            return;
        }

        Log.e(TAG, "Cant initialize with missing arguments");
        Objects.requireNonNull(getActivity()).finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored unless they are OK and carry extras. "selectedPlace" may be a Place
        // or a Staff; any other type leaves the place and staff fields unchanged.
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {

            Serializable selectedPlace = data.getSerializableExtra("selectedPlace");

            switch (requestCode) {
                case REQUEST_SELECT_PLACE_START:
                    if (selectedPlace instanceof Place) {
                        // Choosing a place clears the staff field and the reverse, so at most one
                        // of them is set per endpoint.
                        mStartPlace = (Place) selectedPlace;
                        mStartStaff = null;
                        mTxtStart.setText(mStartPlace.getName());
                    } else if (selectedPlace instanceof Staff) {
                        mStartStaff = (Staff) selectedPlace;
                        mStartPlace = null;
                        mTxtStart.setText(mStartStaff.getConcatenatedProfileName());
                    }
                    // The coordinate is cleared for every accepted start result. Go then relies on
                    // the place or staff, and the parking waypoint is no longer added.
                    mStartLocation = null;
                    break;

                case REQUEST_SELECT_PLACE_WAYPOINT:
                    // A Staff returned for the waypoint request is ignored.
                    if (selectedPlace instanceof Place) {
                        mWaypoint = (Place) selectedPlace;
                        mTxtWayPoint.setText(mWaypoint.getName());
                    }
                    break;

                case REQUEST_SELECT_PLACE_DESTINATION:
                    if (selectedPlace instanceof Place) {
                        mDestinationPlace = (Place)selectedPlace;
                        mDestinationStaff = null;
                        mTxtDestination.setText(mDestinationPlace.getName());
                    } else if (selectedPlace instanceof Staff) {
                        mDestinationStaff = (Staff) selectedPlace;
                        mDestinationPlace = null;
                        mTxtDestination.setText(mDestinationStaff.getConcatenatedProfileName());
                    }
                    // Like the start, the destination coordinate is cleared once any accepted
                    // result arrives, so the old coordinate is no longer a fallback.
                    mDestinationLocation = null;
                    break;
            }
        }
    }
}
