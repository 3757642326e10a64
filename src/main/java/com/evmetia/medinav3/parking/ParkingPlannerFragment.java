/*
 * Runs the parking screen: it lists the venue's car garages, shows and edits the user's saved car
 * location, places garage markers on either the inside or the outside map, and offers an inside
 * route back to the car. onCreateView reads the arguments, builds the views, fills
 * parkingPlaceList and then registers for map-ready callbacks; each callback places markers half a
 * second later from that same list. parkingPlaceList is shared by the list adapter, both marker
 * routines and the level dialog, while mapParkingPlaceMarkers links outside markers to place
 * locations. Profile and save-my-car screens return their picks through onActivityResult under one
 * request code.
 */
package com.evmetia.medinav3.parking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.config.FloorConfig;
import com.evmetia.medinav3.debug.MapDebugDialog;
import com.evmetia.medinav3.map.MixedMapFragment;
import com.evmetia.medinav3.routebuilder.RouteBuilder;
import com.evmetia.medinav3.routebuilder.RouteEx;
import com.evmetia.medinav3.routebuilder.RouteLeg;
import com.evmetia.medinav3.ui.BaseAppFragment;
import com.evmetia.medinav3.ui.ConfirmationDialog;
import com.evmetia.medinav3.ui.DraggableFloatingActionButton;
import com.evmetia.medinav3.utils.JsonUtils;
import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.medinav3.utils.ParkingUtils;
import com.evmetia.medinav3.utils.SharedPreferencesUtils;
import com.evmetia.sdk.core.model.Building;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.core.utils.StringHelper;
import com.evmetia.sdk.core.utils.SysHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.location.LocationKit;
import com.evmetia.sdk.map.enums.MarkerOrientationType;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.reflect.TypeToken;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fragment that shows our parking spots and allows user to navigate to a parking spot, get directions to their
 * parking spot, and/or set a parking spot for their current location or manually update the spot.
 */
public class ParkingPlannerFragment extends BaseAppFragment implements MixedMapFragment.MapReadyListener {

    private static final String TAG = ParkingPlannerFragment.class.getSimpleName();
    /**
     * Request code used for the parking profile (from the list or an info window) and for the
     * save-my-car screen; all of their results share the REQUEST_SELECT_PARKING case in
     * onActivityResult.
     */
    private static final int REQUEST_SELECT_PARKING = 1001;
    /**
     * Tilt and zoom are used together whenever the outside camera centres on one garage, both on
     * first placement and after a new parking place comes back from a profile screen.
     */
    private static final float DEFAULT_MAP_TILT = 60;
    private static final float DEFAULT_MAP_ZOOM = 18;
    /**
     * Pixel padding passed to newLatLngBounds so markers at the edge of the fitted bounds do not
     * touch the map border.
     */
    private static final int VIEW_OFFSET_FROM_MAP_EDGES_PX = 50;

    /**
     * Set in initViews and reassigned in showParkingDescription by a fresh lookup under the
     * activity's content view.
     */
    private TextView txtParkingInfo;
    private TextView txtSavedCarLocationLabel;
    /**
     * When true, the screen acts as a picker: tapping a row opens the profile for a result, the
     * chosen place is handed back to the host activity, and the saved-car row and edit button are
     * disabled.
     */
    private boolean passBack = false;
    /**
     * When set from the "fromDirectory" argument, initParkingList runs the off-campus check right
     * away, without the add/edit fallback.
     */
    private boolean paramFromDirectory;
    private ParkingListAdapter parkingPlaceAdapter;

    /**
     * Comes from the "selectedPlace" argument. When present, the list is limited to the garages
     * nearest to it, it is highlighted in the adapter, and the outside camera focuses on it if its
     * geo location matches a marker.
     */
    private Place initialPlace = null;

    /**
     * Filled only by initParkingList. The adapter gets this same list, so a row position indexes
     * straight into it; the marker routines and ParkingLevelSelectionDialog also iterate it.
     */
    private final List<Place> parkingPlaceList = new ArrayList<>();
    /**
     * Keyed by the getDetails() string of each place's geo location. Rebuilt by
     * addParkingPoiIconsOutsideMap and read by onActivityResult to reopen the info window of a
     * newly chosen place; it stays empty when only the inside map is used.
     */
    private final Map<String, Marker> mapParkingPlaceMarkers = new HashMap<>();

    private Button btnEditSavedCarLocation;

    private View layoutMySavedCarLocation;

    /**
     * Last location handled by debugUpdateLocationInfo, kept after its conversion to lat/long.
     */
    private LocationCoordinate oldLocation = null;
    /**
     * Created on the first tap of the debug button and reused on later taps.
     */
    private MapDebugDialog mDebugDialog;

    /*
     * Activity lifecycle methods
     */

    public ParkingPlannerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parking_planner, container, false);

        // Order matters: passBack must be known before initViews wires the row and button
        // listeners, and the adapter must exist (made in initViews) before initParkingList hands
        // it the list.
        initParams(getArguments());
        initViews(view);
        initParkingList();

        // Marker placement waits for the map-ready callbacks, which rely on parkingPlaceList
        // having been filled just above.
        getMapFragment().setMapReadyListener(this);

        return view;
    }

    /**
     * Reads initial params from intent bundle (if any)
     */
    private void initParams(Bundle params) {
        // With no arguments every field keeps its default: no initial place, and both passBack and
        // fromDirectory stay false.
        if (params == null)
            return;

        // Missing keys give null for the place and false for both flags through the given
        // defaults.
        initialPlace = (Place) params.getSerializable("selectedPlace");
        passBack = params.getBoolean("passBack", false);
        paramFromDirectory = params.getBoolean("fromDirectory", false);
    }

    private MixedMapFragment getMapFragment() {
        // Looks up the child map fragment by its tag, so the result is null when no fragment with
        // that tag is attached.
        return (MixedMapFragment) getChildFragmentManager().findFragmentByTag(MixedMapFragment.TAG);
    }

    /**
     * Sets up UI elements for parking planner page
     */
    private void initViews(View view) {

        // Initialize sliding up panel and listener
        final SlidingUpPanelLayout mSlidingPanelLayout = view.findViewById(R.id.slidingPanelLayoutPP);

        // Initialize recycler view and adapter
        RecyclerView mParkingRecyclerView = view.findViewById(R.id.recyclerParkingList);
        // Registers the list as the panel's scrollable child so list scrolling is handled inside
        // the sliding panel.
        mSlidingPanelLayout.setScrollableView(mParkingRecyclerView);
        mParkingRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        parkingPlaceAdapter = new ParkingListAdapter(getActivity());
        mParkingRecyclerView.setAdapter(parkingPlaceAdapter);
        parkingPlaceAdapter.setOnItemClickListener(new ParkingListAdapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The row position is used directly as an index into parkingPlaceList, which only
                // holds while the adapter shows this same list in this same order.
                final Place selectedPlace = parkingPlaceList.get(position);

                // Open the parking place profile activity
                if (passBack) {
                    // In picker mode the profile screen opens in outside map mode with its outside
                    // layers flag off; its pick comes back through onActivityResult.
                    Class<?> parkingPlaceProfileActivity = App.factory().get(BaseClassFactory.CLASS_PARKING_PLACE_PROFILE_ACTIVITY);
                    Intent i = new Intent(getActivity(), parkingPlaceProfileActivity);
                    i.putExtra("place", selectedPlace);
                    i.putExtra("mapMode", "outside");
                    i.putExtra("VG_PARAM_OUTSIDE_LAYERS_VISIBLE", false);

                    startActivityForResult(i, REQUEST_SELECT_PARKING);
                    // Set parking
                } else {
                    // Show a dialog to choose appropriate parking level
                    showParkingLevelSelectionDialogFromMainList(selectedPlace);
                }
            }
        });

        // Initialize my saved car location and parking description
        final Place selectedPlace = getSavedCarPlace();
        // The saved car exists in two forms: a place stored under "saved_car_place" and
        // coordinates read through ParkingUtils. The coordinate description is preferred and the
        // place description is the fallback.
        LocationCoordinate parkingCordinates = ParkingUtils.getSavedCarLocation(App.get());
        btnEditSavedCarLocation = view.findViewById(R.id.btnEditSavedCarLocation);
        btnEditSavedCarLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the dialog that allows them to set a parking place from their last geofence or place it manually
                showOffCampusRemoveSavedCarDialog(true);
            }
        });

        txtParkingInfo = view.findViewById(R.id.txtParkingInfo);
        layoutMySavedCarLocation = view.findViewById(R.id.layoutMySavedCarLocation);
        txtSavedCarLocationLabel = view.findViewById(R.id.txtSavedCarLocationLabel);
        final String parkingDescription;
        if (parkingCordinates != null) {
            parkingDescription = ParkingUtils.getParkingDescription(parkingCordinates);
        } else {
            parkingDescription = null;
        }
        // For example, if coordinates were saved but give an empty description, the description of
        // the saved place is shown instead.
        final String parkingDescriptionToDisplay = (!TextUtils.isEmpty(parkingDescription)) ? parkingDescription : ParkingUtils.getParkingDescription(selectedPlace);
        // With no saved data of either form, or no description from either, the stored car
        // location is removed and the local coordinates are nulled so the debug block below is
        // skipped.
        if ((selectedPlace == null && parkingCordinates == null) || TextUtils.isEmpty(parkingDescriptionToDisplay)) {
            // Remove saved car location from shared preferences
            ParkingUtils.removeSavedCarLocation();
            parkingCordinates = null;
        } else {
            // Update the parking place in layout
            txtSavedCarLocationLabel.setText(getString(R.string.my_saved_car_location));
            btnEditSavedCarLocation.setText(getString(R.string.edit));
            txtParkingInfo.setText(parkingDescriptionToDisplay);
            txtParkingInfo.setVisibility(View.VISIBLE);
            // Tapping the saved-car row asks whether to route inside to the car.
            layoutMySavedCarLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Open route to last set parking spot
                    promptRouteToSavedCarLocation();
                }
            });
        }

        // If passBack flag is on
        if (passBack) {
            // Make sure the layout is disabled
            layoutMySavedCarLocation.setOnClickListener(null);

            // Hide the edit button
            btnEditSavedCarLocation.setVisibility(View.GONE);
        }

        // The saved-car debug panel appears only in debug mode and only when saved coordinates
        // survived the check above.
        if (App.helper().isDebugModeEnabled() && (parkingCordinates != null)) {
            TextView txtParkingPlannerDebug = view.findViewById(R.id.txtParkingPlannerDebug);
            // Stays -1 while the inside map does not exist yet, in which case the ALT line carries
            // no layer suffix.
            int currentLayerIndex = -1;
            if (getMapFragment().getInsideMap() != null) {
                currentLayerIndex = getMapFragment().getInsideMap().getLayerIndexFromPosition(parkingCordinates);
            }
            // Locale.US keeps a decimal point in the numbers; the layer suffix uses the default
            // locale. The string is HTML so bold labels and line breaks render after
            // Html.fromHtml.
            String details = String.format(Locale.US,
                    "<b>Saved Car Coordinates</b>" +
                            "<br>" +
                            "<b>PROVIDER:</b> %s   <b>MEMS:</b> %3s" +
                            "<br>" +
                            "<b>LAT:</b> %.6f  <b>LONG:</b> %.6f  (%s)" +
                            "<br>" +
                            "<b>ALT:</b> %5.1f %s  <b>ACC:</b> %5.1f  <b>HEAD:</b> %5.1f" +
                            "<br>",
                    parkingCordinates.getProviderName(),
                    parkingCordinates.getMems() ? "ON" : "off",
                    parkingCordinates.getLatitudeOrY(),
                    parkingCordinates.getLongitudeOrX(),
                    parkingCordinates.isInside() ? "in" : "out",
                    parkingCordinates.getAltitude(),
                    (currentLayerIndex != -1) ? String.format(Locale.getDefault(), "(%d, %s)", currentLayerIndex, getMapFragment().getInsideMap().getLayerName(currentLayerIndex)) : "",
                    parkingCordinates.getAccuracy(),
                    parkingCordinates.getBearing()
            );
            txtParkingPlannerDebug.setText(Html.fromHtml(details));
            txtParkingPlannerDebug.setVisibility(View.VISIBLE);
        }

        // The debug button may be absent from the layout, hence the null check; its click listener
        // is set even when the button is hidden.
        DraggableFloatingActionButton dragBtnMapDebugOptions = view.findViewById(R.id.dragBtnMapDebugOptions);
        if (dragBtnMapDebugOptions != null) {
            if (App.helper().isDebugModeEnabled()) {
                dragBtnMapDebugOptions.show();
            } else {
                dragBtnMapDebugOptions.hide();
            }

            dragBtnMapDebugOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The debug dialog is always pointed at the current map fragment before it
                    // opens, because the fragment may have changed since the last tap.
                    if (mDebugDialog == null) {
                        mDebugDialog = new MapDebugDialog();
                    }
                    mDebugDialog.setMapFragment(getMapFragment());
                    mDebugDialog.showInsideMapDebugDialog(getContext());
                }
            });
        }
    }

    /**
     * Entry point for location updates. It does nothing until the map fragment and its inside map
     * exist and the inside map reports ready, and network-based locations are dropped entirely.
     */
    public void onUpdateLocation(LocationCoordinate location) {
        if (getMapFragment() == null)
            return;

        if (getMapFragment().getInsideMap() == null)
            return;

        if (!getMapFragment().insideIsMapReady())
            return;

        if (LocationUtils.isNetworkLocation(location))
            return;

        // Every accepted update is logged at error level with its details.
        Log.e(TAG, "onUpdateLocation: location=" + location.getDetails());

        // Only beacon or test locations move the inside map to the location's layer; other
        // providers still reach the debug panel below.
        if (LocationUtils.isBeaconLocation(location)
                || (LocationUtils.isTestLocation(location))) {
            getMapFragment().getInsideMap().updateLayerIndex(location);
        }

        // Update debug location info
        if (App.helper().isDebugModeEnabled())
            debugUpdateLocationInfo(location);
    }

    /**
     * Builds the live debug panel for a location, converting scene coordinates to lat/long first
     * and remembering the result in oldLocation for the next call.
     */
    private void debugUpdateLocationInfo(LocationCoordinate location) {
        // If location is null we can't update the info box
        if (location == null)
            return;

        // If provided location is Scene based convert it to LatLong based
        if (!location.isUsingGeoCoordinates()) {
            // Position fields come from the inside map's scene-to-lat/long conversion; the rest of
            // the coordinate is built from the original location.
            LocationCoordinate latLngPos = getMapFragment().getInsideMap().convertSceneToLatLngPos(location);
            LocationCoordinate latLngLocation = new LocationCoordinate(location);
            latLngLocation.setLatitude(latLngPos.getLatitude());
            latLngLocation.setLongitude(latLngPos.getLongitude());
            latLngLocation.setAltitude(latLngPos.getAltitude());
            latLngLocation.setUsingGeoCoordinates(latLngPos.isUsingGeoCoordinates());

            location = latLngLocation;
        }

        // Calculate delta time, distance and heading if old location is valid
        double deltaDistance = 0;
        double deltaHeading = 0;
        long deltaTime = 0;

        if ((oldLocation != null) && (oldLocation.getTime() != 0)) {
            deltaTime = oldLocation.getTime() - location.getTime();
            deltaDistance = Math.round(oldLocation.getLatitudeOrY() - location.getLatitudeOrY());
            deltaHeading = Math.round(oldLocation.getLongitudeOrX() - location.getLongitudeOrX());
        }

        // Update the debug info panel
        if (getView() != null) {
            // The panel is only updated while the fragment has a view and that view contains the
            // debug text view.
            TextView txtParkingPlannerDebug = getView().findViewById(R.id.txtParkingPlannerDebug);
            if (txtParkingPlannerDebug != null) {
                txtParkingPlannerDebug.setVisibility(View.VISIBLE);

                int currentLayerIndex = getMapFragment().getInsideMap().getLayerIndexFromPosition(location);
                String providerName = location.getProviderName();
                // Shows app version name and code, provider, MEMS flag, location session start,
                // fix time, position with in/out, altitude with layer, accuracy and heading. "%3s"
                // pads to three characters, so "ON" prints as " ON" and "off" as "off".
                String details = String.format(Locale.US,
                        "<b>%s (%d)</b>" +
                                "   <b>PROVIDER:</b> %s   <b>MEMS:</b> %3s" +
                                "<br>" +
                                "<b>NAO START:</b> %s" +
                                "<br>" +
                                "<b>LAST UPDATE:</b>" + "%s" +
                                "<br>" +
                                "<b>LAT:</b> %.6f  <b>LONG:</b> %.6f  (%s)" +
                                "<br>" +
                                "<b>ALT:</b> %5.1f %s  <b>ACC:</b> %5.1f  <b>HEAD:</b> %5.1f",
                        SysHelper.getAppVersionName(App.get()),
                        SysHelper.getAppVersionCode(App.get()),
                        providerName,
                        location.getMems() ? "ON" : "off",
                        StringHelper.toDateString(LocationKit.getLocationProvider().getSessionStartTime()),
                        StringHelper.toDateString(location.getTime()),
                        location.getLatitudeOrY(),
                        location.getLongitudeOrX(),
                        location.isInside() ? "in" : "out",
                        location.getAltitude(),
                        (currentLayerIndex != -1) ? String.format(Locale.getDefault(), "(%d, %s)", currentLayerIndex, getMapFragment().getInsideMap().getLayerName(currentLayerIndex)) : "",
                        location.getAccuracy(),
                        location.getBearing()
                );

                // The same text is written to the log before it is rendered in the panel.
                Log.d(TAG, details);
                txtParkingPlannerDebug.setText(Html.fromHtml(details));
                txtParkingPlannerDebug.setVisibility(View.VISIBLE);
            }
        }

        // Stored after conversion, so the next call sees a lat/long based previous location.
        oldLocation = location;
    }

    /**
     * Initializes our parking object list and updates given adapter
     */
    private void initParkingList() {

        // Clear parking place list
        parkingPlaceList.clear();

        // The DAO is bound to the selected map id, and every query here is scoped to the selected
        // venue's id and to the CarGarage location type.
        MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
        // With an initial place, at most 10 garages nearest its geo location are taken, in the
        // order the DAO returns them; otherwise every garage in the venue is listed.
        if (initialPlace != null) {
            // If we have a parking place to base our selection region on select the closest parking places, within given restriction, around it
            List<MapDao.NearestPlaceInfo> nearestPlacesInfo = mapDao.getNearestPlaceListInVenue(App.helper().getSelectedVenue().getID(), initialPlace.getGeoLocation(), null,
                    Collections.singletonList(PlaceLocationType.CarGarage), 10);
            for (MapDao.NearestPlaceInfo nearestPlaceInfo : nearestPlacesInfo) {
                parkingPlaceList.add(nearestPlaceInfo.place);
            }
            parkingPlaceAdapter.setSelectedParking(initialPlace);
        } else {
            // Else fetch all parking places in the venue
            final List<Place> venuePlaceList = mapDao.getPlacesInVenueByLocationType(App.helper().getSelectedVenue().getID(), Collections.singletonList(PlaceLocationType.CarGarage));
            parkingPlaceList.addAll(venuePlaceList);
        }

        // reorder list so that saved car place is first item
        Place savedCarPlace = getSavedCarPlace();
        // The first entry with the same map ID is removed and the saved place object itself goes
        // to index 0. For example [A, B, C] with a saved copy of C becomes [C, A, B]; if no entry
        // matches, the list is left unchanged.
        if (savedCarPlace != null) {
            for (int i = 0; i < parkingPlaceList.size(); i++) {
                if (parkingPlaceList.get(i).getMapID().equals(savedCarPlace.getMapID())) {
                    parkingPlaceList.remove(i);
                    parkingPlaceList.add(0, savedCarPlace);
                    break;
                }
            }
        }

        // Set parking place list to adapter for view
        parkingPlaceAdapter.setParkingList(parkingPlaceList);

        // Runs the off-campus removal check with no fallback dialog, so nothing appears when the
        // check does not apply.
        if (paramFromDirectory) {
            showOffCampusRemoveSavedCarDialog(false);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK, or that carry no extras, fall through without any change.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            Bundle extras = data.getExtras();

            switch (requestCode) {

                case REQUEST_SELECT_PARKING: {
                    // Both extras are read; a place takes precedence, and a bare location is used
                    // only when no place came back, and then only to refresh the description.
                    final Place newParkingPlace = (Place) extras.get("selectedPlace");
                    final LocationCoordinate newParkingLocation = (LocationCoordinate) extras.get("selectedLocation");
                    if (newParkingPlace != null) {

                        // In picker mode the new place is forwarded to the host activity with the
                        // same result code and that activity is finished.
                        if (passBack) {
                            // Pass back new parking place
                            Intent output = new Intent();
                            output.putExtra("selectedPlace", newParkingPlace);

                            final FragmentActivity activity = getActivity();
                            if (activity != null) {
                                activity.setResult(resultCode, output);
                                activity.finish();
                            }
                        } else {
                            // Save new parking place with user parking preferences
                            App.helper().setDefaultParkingPlace(newParkingPlace);
                            parkingPlaceAdapter.setSelectedParking(newParkingPlace);

                            // Open info window for new parking place selection
                            final Marker selectedClinicMarker = mapParkingPlaceMarkers.get(newParkingPlace.getGeoLocation().getDetails());
                            // The lookup uses the same getDetails() key as
                            // addParkingPoiIconsOutsideMap, so a marker is found only when outside
                            // markers were placed and the place's geo location matches one.
                            if (selectedClinicMarker != null) {
                                selectedClinicMarker.showInfoWindow();
                                getMapFragment().getOutsideMap().animateCamera(CameraUpdateFactory.newCameraPosition(
                                        new CameraPosition.Builder().target(selectedClinicMarker.getPosition())
                                                .tilt(DEFAULT_MAP_TILT)
                                                .zoom(DEFAULT_MAP_ZOOM).build()));
                            }

                            // Collapse the sliding panel
                            final FragmentActivity activity = getActivity();
                            if (activity != null) {
                                // Looks up R.id.slidingPanelLayout in the activity, which is a
                                // different id from the panel in this fragment's layout; nothing
                                // collapses when the activity has no such view.
                                SlidingUpPanelLayout mSlidingPanelLayout = activity.findViewById(R.id.slidingPanelLayout);
                                if (mSlidingPanelLayout != null) {
                                    mSlidingPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                                }
                            }

                            // Display the new parking place name
                            showParkingDescription(ParkingUtils.getParkingDescription(newParkingPlace));
                        }
                    } else if (newParkingLocation != null) {
                        showParkingDescription(ParkingUtils.getParkingDescription(newParkingLocation));
                    }
                    break;
                }
            }
        }
    }

    /**
     * Puts the saved-car row into its saved state with the given description. The row's route
     * listener is not attached here.
     */
    private void showParkingDescription(String parkingDesc) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            View rootView = activity.findViewById(android.R.id.content);
            // Finds the text view again through the activity content root rather than using the
            // one found in initViews.
            txtParkingInfo = rootView.findViewById(R.id.txtParkingInfo);
            txtParkingInfo.setText(parkingDesc);
            txtParkingInfo.setVisibility(View.VISIBLE);
            btnEditSavedCarLocation.setText(getString(R.string.edit));
            txtSavedCarLocationLabel.setText(getString(R.string.my_saved_car_location));
        }

    }

    /**
     * Shows a yes/no dialog; yes builds an inside route from the user's last inside location to
     * the saved car and opens it in the route screen, otherwise it shows why no route could be
     * made.
     */
    private void promptRouteToSavedCarLocation() {
        final FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        // Open a confirmation dialog as to whether they would like to generate an inside route to their saved car spot
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Inflated with no parent, since the view is handed to the dialog builder right after.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_yes_no_message, null);
        builder.setView(dialogView);

        TextView txtDialogMessage = dialogView.findViewById(R.id.txtDialogMessage);
        txtDialogMessage.setText(getString(R.string.want_to_go_to_your_car));

        // The buttons live in the custom view, so they are wired after show() returns the dialog
        // that their listeners dismiss.
        final AlertDialog dialog = builder.show();

        View btnDialogPositive = dialogView.findViewById(R.id.btnDialogPositive);
        btnDialogPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Generate an inside route to the current set parking provided it is valid
                RouteBuilder routeBuilder = (RouteBuilder) App.factory().build(BaseClassFactory.CLASS_ROUTE_BUILDER);

                // Get current inside location
                LocationCoordinate origin = LocationUtils.getLastLocation(getActivity(), true);
                // A start given in scene coordinates is converted to lat/long before it is used as
                // the route start.
                if (origin != null) {
                    if (!origin.isUsingGeoCoordinates()) {
                        origin = getMapFragment().getInsideMap().convertSceneToLatLngPos(origin);
                    }
                }

                // Set the car location as the destination
                LocationCoordinate carLocation = (LocationCoordinate) SharedPreferencesUtils.getFromPreferences(getActivity(), "saved_car_location", LocationCoordinate.class);

                Place savedCarPlace = getSavedCarPlace();

                // Fallback to using place geo coordinates in the event we don't have car location
                if ((carLocation == null) && (savedCarPlace != null)) {
                    Log.w(TAG, "No saved car location available. Using place geo coordinates." + savedCarPlace.getGeoLocation());
                    carLocation = savedCarPlace.getGeoLocation();
                }

                // Both ends are required; when either is missing no route is built and a snackbar
                // explains which part is missing.
                if ((origin != null) && (carLocation != null)) {
                    routeBuilder.addStart(origin);
                    routeBuilder.addDestination(carLocation);

                    RouteEx route = routeBuilder.build();

                    // If the route was successful open it up
                    if ((route != null) && (route.getLegList() != null) && !route.getLegList().isEmpty()) {
                        route.dump();
                        route.compact();
                        route.dump();

                        Class<?> mapRouteActivity = App.factory().get(BaseClassFactory.CLASS_MAP_ROUTE_ACTIVITY);
                        Intent intent = new Intent(getActivity(), mapRouteActivity);
                        intent.putExtra("route", route);
                        intent.putExtra("mapMode", "inside");

                        // The first leg's venue decides the map id that is selected app-wide and
                        // passed to the route screen; without a venue the route is dropped and a
                        // toast is shown.
                        RouteLeg firstLeg = route.getLegList().get(0);
                        Venue startVenue = firstLeg.getVenue();
                        if (startVenue != null) {
                            int venueId = startVenue.getMapID();
                            App.helper().setSelectedMapId(venueId);
                            intent.putExtra("map_id", venueId);

                            startActivity(intent);
                        } else {
                            Log.e(TAG, "Generated route first leg does not have a valid campus id. Aborting as route should be inside only");
                            Toast.makeText(App.get(), getString(R.string.unable_to_locate_you_inside), Toast.LENGTH_SHORT).show();
                        }
                    } else if (getView() != null) {
                        Log.e(TAG, "Failed to calculate route or calculated route did not have any legs");
                        Snackbar.make(getView(), getString(R.string.unable_to_calculate_route), Snackbar.LENGTH_SHORT).setAction("Marker Action", null).show();
                    }
                } else if (getView() != null) {
                    String snackbarMsg = getString(R.string.unable_to_calculate_route);
                    // Later checks overwrite the message, so with both ends missing the user sees
                    // the missing-car text rather than the location text.
                    if (origin == null) {
                        Log.e(TAG, "No start location available. are you inside hospital?");
                        snackbarMsg = getString(R.string.unable_to_locate_you_inside);
                    }

                    if (carLocation == null) {
                        Log.e(TAG, "No saved car location available.");
                        snackbarMsg = getString(R.string.no_saved_car_location);
                    }

                    Snackbar.make(getView(), snackbarMsg, Snackbar.LENGTH_SHORT)
                            .setAction("Marker Action", null).show();
                }

                // Runs on every path through the yes handler, after the route screen starts or a
                // message is shown.
                dialog.dismiss();
            }
        });

        View btnDialogNegative = dialogView.findViewById(R.id.btnDialogNegative);
        btnDialogNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Adds a parking point of interest drawable to the outside map for each parking place list item
     */
    private void addParkingPoiIconsOutsideMap(List<Place> parkingList, LocationCoordinate parkingLocation) {
        // Skips all work when the fragment is detached or its activity is finishing, since the
        // posted call may arrive late.
        FragmentActivity activity = getActivity();
        if ((activity == null) || activity.isFinishing())
            return;

        LatLng setCamera = null;

        // Add parking place poi drawables to the map
        if (!parkingList.isEmpty()) {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            // Only the lookup map is emptied here; markers already on the outside map are not
            // removed by this call.
            mapParkingPlaceMarkers.clear();
            for (Place place : parkingList) {
                MarkerOptions markerOptions = new MarkerOptions();
                if (place.getGeoLocation() != null) {
                    markerOptions.position(new LatLng(place.getGeoLocation().getLatitude(), place.getGeoLocation().getLongitude()));
                } else {
                    // If place geo coordinates are null don't add to map as we can't set position
                    continue;
                }
                markerOptions.title(place.getName());
                if (place.getAddress() != null) {
                    markerOptions.snippet(place.getAddress());
                }
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.app_outmap_parking_icon));
                // The marker's tag holds its place so the info-window click listener can open that
                // place's profile.
                Marker marker = getMapFragment().getOutsideMap().addMarker(markerOptions);
                marker.setTag(place);

                // Store the marker
                mapParkingPlaceMarkers.put(place.getGeoLocation().getDetails(), marker);

                // Save set camera on map as we will set this to be location priority
                if ((parkingLocation != null) && place.getGeoLocation().equalTo(parkingLocation)) {
                    setCamera = new LatLng(parkingLocation.getLatitude(), parkingLocation.getLongitude()); // assumes we are using geo based coordinates
                    marker.showInfoWindow();
                }

                boundsBuilder.include(marker.getPosition());
            }

            // Move the camera to the bounds, when at least one place gave them a point
            if (!mapParkingPlaceMarkers.isEmpty()) {
                final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), VIEW_OFFSET_FROM_MAP_EDGES_PX);
                getMapFragment().getOutsideMap().moveCamera(cameraUpdate);
            }
        }

        // if we don't have a parking list set camera to area enclosed in geofence
        if ((parkingLocation == null) && parkingList.isEmpty()) {
            Venue venue = App.helper().getSelectedVenue();
            if ((venue.getGeofence() != null) && !venue.getGeofence().isEmpty()) {
                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                for (LocationCoordinate poi : venue.getGeofence()) {
                    boundsBuilder.include(new LatLng(poi.getLatitude(), poi.getLongitude()));
                }
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), VIEW_OFFSET_FROM_MAP_EDGES_PX);
                getMapFragment().getOutsideMap().moveCamera(cameraUpdate);
            } else {
                Log.e(TAG, "Outside map initial camera position could not be set. No parking available and hospital has no geofence");
            }
        }

        // Set the camera to set camera position
        if (setCamera != null) {
            getMapFragment().getOutsideMap().moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition.Builder().target(setCamera)
                            .tilt(DEFAULT_MAP_TILT)
                            .zoom(DEFAULT_MAP_ZOOM).build()));
        }
    }

    /**
     * Adds a parking point of interest drawables to the inside map for each parking place list item
     */
    private void addParkingPoiIconsInsideMap(List<Place> parkingList) {

        // Get first outside floor of the venue to initialize map position
        MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
        // The first floor flagged as outside supplies the starting camera through its JSON config;
        // with no such floor, or a config that does not parse, the inside camera is left as is.
        List<Floor> insideFloors = mapDao.getFloorsForVenue(App.helper().getSelectedVenue().getID());
        Floor defaultFloor = null;
        for (Floor floor: insideFloors) {
            if (floor.isOutside()) {
                defaultFloor = floor;
                break;
            }
        }
        if (defaultFloor != null) {
            FloorConfig floorConfig = JsonUtils.jsonToObject(new TypeToken<FloorConfig>() {
            }, defaultFloor.getConfig());
            if (floorConfig != null) {
                double cameraLongitude = floorConfig.getCameraLongitude();
                double cameraLatitude = floorConfig.getCameraLatitude();
                double cameraAltitude = floorConfig.getCameraAltitude();
                double cameraPitch = floorConfig.getCameraPitch();
                double cameraHeading = floorConfig.getCameraHeading();

                // Arguments go in the order longitude, latitude, altitude, pitch, heading,
                // matching the setCamera signature.
                getMapFragment().getInsideMap().setCamera(cameraLongitude, cameraLatitude, cameraAltitude, cameraPitch, cameraHeading);
            }
        }

        // Add a parking wayfindingMarker for each place in parking place list
        for (Place place : parkingList) {
            // Places without a map location are logged and skipped rather than placed at an empty
            // position.
            if (new LocationCoordinate(place.getLocation()).hasLocation()) {

                // Set parking wayfindingMarker location then add it to location kit helper
                LocationCoordinate point = new LocationCoordinate(place.getLocation());
                // Every marker gets altitude 10, whatever the place's own altitude is.
                point.setAltitude(10);

                com.evmetia.sdk.map.model.Marker parkingPoi = new com.evmetia.sdk.map.model.Marker(point);
                // Each marker uses the parking icon image, is drawn on top, has scale 22 and
                // stands vertically.
                parkingPoi.setImageName("app_search_list_parking_icon");
                parkingPoi.setDrawOnTop(true);
                parkingPoi.setScale(22);
                parkingPoi.setOrientationType(MarkerOrientationType.VERTICAL);
                getMapFragment().getInsideMap().addMarker(parkingPoi, 0);
            } else {
                Log.e(TAG, "addParkingPoiIconsInsideMap: Place has no location: " + place);
            }
        }
    }

    /*
     * Map ready
     */

    @Override
    public void onInsideMapReady(MixedMapFragment mapFragment) {
        // The config flag defaults to true. When it is on, the inside map shows the markers;
        // onOutsideMapReady checks the same flag the other way round, so only one of the two maps
        // gets markers.
        if (App.config().getBoolean("CONFIG_ENABLE_INSIDE_MAP_PARKING_PLANNER", true)) {
            mapFragment.insideMapShow();

            // The 500 ms delay defers marker placement after the map is shown. The posted runnable
            // is not cancelled if the fragment goes away, so it does nothing once it is detached.
            new Handler(Looper.getMainLooper()).postDelayed((new Runnable() {
                @Override
                public void run() {
                    // Markers come from parkingPlaceList, which was filled during onCreateView.
                    if (isAdded())
                        addParkingPoiIconsInsideMap(parkingPlaceList);
                }
            }), 500);
        }
    }

    @Override
    public void onOutsideMapReady(MixedMapFragment fragment) {
        // Runs only when inside-map parking is turned off, making the outside map the one that
        // shows garages.
        if (!App.config().getBoolean("CONFIG_ENABLE_INSIDE_MAP_PARKING_PLANNER", true)) {
            // Turns off the indoor level picker and the map toolbar of the outside map.
            fragment.getOutsideMap().getUiSettings().setIndoorLevelPickerEnabled(false);
            fragment.getOutsideMap().getUiSettings().setMapToolbarEnabled(false);

            fragment.outsideMapShow();
            fragment.getOutsideMap().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // The tag was set to the place when the marker was added, so the cast recovers
                    // that place.
                    Place selectedParkingPlace = (Place) marker.getTag();

                    // Open the parking place profile activity
                    Class<?> parkingPlaceProfileActivity = App.factory().get(BaseClassFactory.CLASS_PARKING_PLACE_PROFILE_ACTIVITY);
                    Intent i = new Intent(getActivity(), parkingPlaceProfileActivity);
                    i.putExtra("place", selectedParkingPlace);
                    // Unlike the list path this profile gets no map mode extras; its result still
                    // returns under REQUEST_SELECT_PARKING.
                    startActivityForResult(i, REQUEST_SELECT_PARKING);
                }
            });

            // Check if we a location that should be given priority when setting the camera
            final LocationCoordinate finalFocusLocation;
            // The camera focuses only on an initial place that has a geo location; otherwise the
            // markers' bounds or the geofence decide the view.
            if ((initialPlace != null) && (initialPlace.getGeoLocation() != null)) {
                finalFocusLocation = initialPlace.getGeoLocation();
            } else {
                finalFocusLocation = null;
            }

            new Handler(Looper.getMainLooper()).postDelayed((new Runnable() {
                @Override
                public void run() {
                    if (!isAdded())
                        return;
                    // Markers are placed before the padding is set below.
                    addParkingPoiIconsOutsideMap(parkingPlaceList, finalFocusLocation);

                    Rect visibleArea = new Rect();
                    try {
                        getMapFragment().getOutsideMapFragment().getView().getLocalVisibleRect(visibleArea);
                        // Bottom padding is the outside map view's visible height minus 80 px; for
                        // a visible height of 1000 px the bottom padding is 920 px, so only the
                        // top 80 px band is used for centring and controls.
                        getMapFragment().getOutsideMap().setPadding(0, 0, 0, visibleArea.height()-80);
                    } catch (NullPointerException e){
                        Log.e(TAG,"onOutsideMapReady: couldn't set padding to outside map",e);
                    }

                }
            }), 500);
        }
    }

    /**
     * Offers to delete the saved car only when the user seems to be off campus with saved data
     * present; otherwise it falls back to the add/edit choices when addEditOptions is true, or
     * does nothing.
     */
    private void showOffCampusRemoveSavedCarDialog(final boolean addEditOptions) {
        // Show the user a dialog that allows them to remove the saved car location if they are off campus

        Place savedParkingLocation = getSavedCarPlace();
        // Both saved forms are read, so the prompt applies if either the place or the coordinates
        // exist.
        LocationCoordinate savedParkingCoordinates = (LocationCoordinate) SharedPreferencesUtils.getFromPreferences(getActivity(), "saved_car_location", LocationCoordinate.class);

        LocationCoordinate insideLastLocation = (LocationCoordinate) LocationUtils.getLastLocation(getActivity(), true);
        LocationCoordinate outsideLastLocation = (LocationCoordinate) LocationUtils.getLastLocation(getActivity(), false);

        // Any true condition skips the removal prompt: an inside fix, no outside fix, an outside
        // fix counted as a parking location, or nothing saved. For example, a user with an inside
        // fix who taps edit gets the add/edit dialog.
        if (
                                insideLastLocation != null
                        || outsideLastLocation == null
                        || LocationUtils.isParkingLocation(outsideLastLocation)
                        || (savedParkingLocation == null && savedParkingCoordinates == null)
        ) {
            if (addEditOptions) {
                showParkingSelectionOptionsAddEdit();
            }
            return;
        }

        // Yes removes the saved location, hides the description and relabels the button "add"; no
        // only closes the dialog.
        final ConfirmationDialog newDialog = ConfirmationDialog.newInstance(getString(R.string.detected_outside_remove_saved_car),
                getString(R.string.yes), getString(R.string.no),
                ConfirmationDialog.ConfirmationStyle.VERTICAL);

        newDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newDialog.dismiss();
                // Remove the saved car location from user shared preferences
                ParkingUtils.removeSavedCarLocation();

                // Hide the parking view and reset the button
                txtParkingInfo.setVisibility(View.GONE);
                btnEditSavedCarLocation.setText(getString(R.string.add));
            }
        });

        newDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newDialog.dismiss();
            }
        });

        // The dialog is shown only while a fragment manager is available.
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            newDialog.show(fm, "dialog");
        }
    }
    /**
     * Two ways to set the car location: yes uses the current location to find a garage, no opens
     * the level selection over every listed garage.
     */
    private void showParkingSelectionOptionsAddEdit(){
        final ConfirmationDialog newDialog = ConfirmationDialog.newInstance(getString(R.string.parking_planner_location_vs_manually),
                getString(R.string.use_my_location), getString(R.string.manually_save_location),
                ConfirmationDialog.ConfirmationStyle.VERTICAL);

        newDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newDialog.dismiss();

                // Get nearest parking spot by geofence. If no parking spot, get nearest parking spot from location
                Place nearestParking = null;
                // A garage from the geofence around the last location is tried first; failing
                // that, with an inside fix, the single nearest garage in the venue to that fix is
                // used.
                nearestParking = LocationUtils.getGeoFenceParkingFromLocation(LocationUtils.getLastLocation(getActivity()));
                if (nearestParking == null && LocationUtils.getLastLocation(getActivity(),true) != null){
                    MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
                    List<Place> nearest = mapDao.getNearestPlaceInVenue(App.helper().getSelectedVenue().getID(), LocationUtils.getLastLocation(getActivity(),true), null,
                            Collections.singletonList(PlaceLocationType.CarGarage), 1);
                    if (nearest != null && !nearest.isEmpty()) {
                        nearestParking = nearest.get(0);
                    }

                }

                Log.d(TAG, "Nearest parking found:"+nearestParking);
                // Open save my car page
                if(nearestParking!=null) {
                    // The chosen place's geo location is overwritten with the inside fix when one
                    // exists, else with the outside last location.
                    if(LocationUtils.getLastLocation(getActivity(),true) != null){
                        nearestParking.setGeoLocation(LocationUtils.getLastLocation(getActivity(),true));
                    }else{
                        nearestParking.setGeoLocation(LocationUtils.getLastLocation(getActivity(),false));
                    }

                    // The save-my-car screen opens in inside mode with outside layers off, and
                    // reports back under REQUEST_SELECT_PARKING.
                    Class<?> saveMyCarActivityClass = App.factory().get(BaseClassFactory.CLASS_SAVE_MY_CAR_MANUAL_ACTIVITY);
                    Intent saveMyCarActivity = new Intent(getActivity(), saveMyCarActivityClass);
                    saveMyCarActivity.putExtra("place", nearestParking);
                    saveMyCarActivity.putExtra("mapMode", "inside");
                    saveMyCarActivity.putExtra("VG_PARAM_OUTSIDE_LAYERS_VISIBLE", false);

                    startActivityForResult(saveMyCarActivity, REQUEST_SELECT_PARKING);
                }
                else{
                    // When no garage was found, an OK-only dialog asks the user to choose
                    // manually.
                    final ConfirmationDialog newDialog = ConfirmationDialog.newInstance(getString(R.string.parking_planner_select_manually),
                            getString(R.string.ok), null,
                            ConfirmationDialog.ConfirmationStyle.VERTICAL);
                    newDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            newDialog.dismiss();
                        }
                    });
                    FragmentManager fm = getFragmentManager();
                    if (fm != null) {
                        newDialog.show(fm, "dialog");
                    }
                }
            }
        });

        newDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newDialog.dismiss();
                // The choice dialog is closed before the level selection opens.
                showParkingLevelSelectionDialog();
            }
        });

        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            newDialog.show(fm, "dialog");
        }
    }

    /**
     * Builds the level dialog with no preselected place, so levels of every listed garage are
     * offered; picking one saves it as the car location and updates the saved-car row.
     */
    private void showParkingLevelSelectionDialog() {

        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        // Create a dialog with a list of parking floors and display it
        final ParkingLevelSelectionDialog parkingLevelSelectionDialog;
            // Passing null as the place turns off the same-building filter in
            // prepareParkingSelectionList.
            parkingLevelSelectionDialog = new ParkingLevelSelectionDialog(activity, null);
        parkingLevelSelectionDialog.setParkingSelectionListListener(new ParkingSelectionListAdapter.OnItemClickListener() {

            @Override
            public void onClick(View view, int position) {
                parkingLevelSelectionDialog.dismissDialog();
                ParkingSelectionItem selectedParkingItem = parkingLevelSelectionDialog.getParkingItemAtPosition(position);
                Floor parkingFloor = selectedParkingItem.getFloor();
                Place parkingPlace = selectedParkingItem.getParkingPlace();

                if(parkingPlace != null) {


                    // The place's floor id is rewritten to the picked floor's id when they differ.
                    if (!(parkingPlace.getFloorID().equals(parkingFloor.getId().toString()))) {
                        parkingPlace.setFloorID(parkingFloor.getId().toString());
                    }

                    // A place without geo coordinates is saved at its map location.
                    LocationCoordinate parkingLocation = (parkingPlace.getGeoLocation() != null) ? parkingPlace.getGeoLocation() : parkingPlace.getLocation();
                    // Altitude and layer follow the picked floor; for example a floor with
                    // altitude 12.0 and layer 3 turns a location at 0.0 and layer 1 into 12.0 and
                    // layer 3.
                    if (parkingLocation.getAltitude() != parkingFloor.getAltitude()
                            || parkingLocation.getLayerIndex() != parkingFloor.getLayerIndex()) {
                        parkingLocation.setAltitude(parkingFloor.getAltitude());
                        parkingLocation.setLayerIndex(parkingFloor.getLayerIndex());
                    }

                    // The previous car location is cleared before the new location is saved.
                    ParkingUtils.removeSavedCarLocation();
                    // The adjusted location is what gets saved and described below.
                    ParkingUtils.saveCarLocation(parkingLocation);

                    // Puts the saved-car row into its saved state and attaches the route prompt,
                    // as initViews does for existing saved data.
                    txtSavedCarLocationLabel.setText(getString(R.string.my_saved_car_location));
                    btnEditSavedCarLocation.setText(getString(R.string.edit));
                    txtParkingInfo.setText(ParkingUtils.getParkingDescription(parkingLocation));
                    txtParkingInfo.setVisibility(View.VISIBLE);
                    layoutMySavedCarLocation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Open route to last set parking spot
                            promptRouteToSavedCarLocation();
                        }
                    });

                    // Display a dialog to inform the user that route generation will show the way to the selected parking spot
                    final ConfirmationDialog newDialog = ConfirmationDialog.newInstance(
                            TextUtils.isEmpty(parkingPlace.getParkingMessage()) ? String.format(Locale.getDefault(), "%s %s.\n\n%s", getString(R.string.parking_planner_saved_car_in), parkingFloor.getName(), getString(R.string.parking_planner_route_return)) : parkingPlace.getParkingMessage(),
                            getString(R.string.ok), null,
                            ConfirmationDialog.ConfirmationStyle.VERTICAL);

                    newDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            newDialog.dismiss();
                        }
                    });

                    // The confirmation is shown only while a fragment manager is available.
                    FragmentManager fm = getFragmentManager();
                    if (fm != null) {
                        newDialog.show(fm, "dialog");
                    }
                }
            }
        });

        parkingLevelSelectionDialog.showDialog();
    }

    /**
     * Offers the levels of the tapped garage's building; picking one adjusts that place's floor
     * and geo altitude and layer, then opens its place profile in inside mode. No car location is
     * saved on this path.
     */
    private void showParkingLevelSelectionDialogFromMainList(Place parkingPlace) {

        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        // Create a dialog with a list of parking floors and display it
        final ParkingLevelSelectionDialog parkingLevelSelectionDialog = new ParkingLevelSelectionDialog(activity, parkingPlace);
        parkingLevelSelectionDialog.setParkingSelectionListListener(new ParkingSelectionListAdapter.OnItemClickListener() {

            @Override
            public void onClick(View view, int position) {
                parkingLevelSelectionDialog.dismissDialog();
                ParkingSelectionItem selectedParkingItem = parkingLevelSelectionDialog.getParkingItemAtPosition(position);
                Floor parkingFloor = selectedParkingItem.getFloor();
                Place parkingPlace = selectedParkingItem.getParkingPlace();

                if (parkingPlace != null) {
                    if (!(parkingPlace.getFloorID().equals(parkingFloor.getId().toString()))) {
                        parkingPlace.setFloorID(parkingFloor.getId().toString());
                    }

                    // Only the geo location is adjusted here; a place without one keeps its map
                    // location unchanged.
                    if (parkingPlace.getGeoLocation() != null
                            && (parkingPlace.getGeoLocation().getAltitude() != parkingFloor.getAltitude()
                            || parkingPlace.getGeoLocation().getLayerIndex() != parkingFloor.getLayerIndex())) {
                        parkingPlace.getGeoLocation().setAltitude(parkingFloor.getAltitude());
                        parkingPlace.getGeoLocation().setLayerIndex(parkingFloor.getLayerIndex());
                    }

                    // The profile opens with startActivity, so nothing comes back to
                    // onActivityResult from this path.
                    Class<?> placeProfileActivity = App.factory().get(BaseClassFactory.CLASS_PLACE_PROFILE_ACTIVITY);
                    Intent i = new Intent(getActivity(), placeProfileActivity);
                    i.putExtra("place", parkingPlace);
                    i.putExtra("mapMode", "inside");
                    i.putExtra("VG_PARAM_OUTSIDE_LAYERS_VISIBLE", false);

                    startActivity(i);
                }
            }
        });

        parkingLevelSelectionDialog.showDialog();
    }

    /**
     * Returns the last saved car location
     *
     * @return Last saved car location
     */
    private Place getSavedCarPlace() {
        // Reads the place stored under "saved_car_place"; it is consulted on each call, so it
        // reflects any change made since the last call.
        return (Place) SharedPreferencesUtils.getFromPreferences(getActivity(),
                "saved_car_place", Place.class);
    }

    /**
     * Level picker dialog owned by the fragment. Its item list is built once in the constructor
     * from the outer parkingPlaceList, and clicks are resolved back to items through
     * getParkingItemAtPosition.
     */
    private class ParkingLevelSelectionDialog {

        private final Dialog parkingSelectionDialog;
        private final ParkingSelectionListAdapter parkingSelectionListAdapter;
        /**
         * Items in the adapter's row order; positions from click callbacks index into it.
         */
        private List<ParkingSelectionItem> parkingSelectionList;

        ParkingLevelSelectionDialog(FragmentActivity activity, Place parkingPlace) {
            // Must run before the adapter is created below, since the adapter receives this list.
            prepareParkingSelectionList(parkingPlace);

            View customView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_parking_selection_list, null);

            parkingSelectionDialog = new Dialog(activity);
            // The no-title feature has to be requested before setContentView.
            parkingSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            parkingSelectionDialog.setContentView(customView);
            // Back and taps outside close the dialog without calling the item listener.
            parkingSelectionDialog.setCancelable(true);
            parkingSelectionDialog.setCanceledOnTouchOutside(true);

            RecyclerView recyclerParkingSelection = customView.findViewById(R.id.recyclerParkingSelectionList);
            recyclerParkingSelection.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The adapter shows the list built in prepareParkingSelectionList.
            parkingSelectionListAdapter = new ParkingSelectionListAdapter(parkingSelectionList);
            recyclerParkingSelection.setAdapter(parkingSelectionListAdapter);
        }

        void setParkingSelectionListListener(ParkingSelectionListAdapter.OnItemClickListener itemClickListener) {

            // Must be called before showDialog; both callers set the listener first.
            parkingSelectionListAdapter.setOnItemClickListener(itemClickListener);
        }

        ParkingSelectionItem getParkingItemAtPosition(int position) {

            return parkingSelectionList.get(position);
        }

        void showDialog() {
            // When the window is null the dialog is not shown at all.
            Window window = parkingSelectionDialog.getWindow();
            if (window != null) {
                // Copies the current window attributes, then widens the dialog to the full width
                // and sizes its height to content.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(window.getAttributes());
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

                parkingSelectionDialog.show();
                // Attributes are applied after show() so the width set here is the one the shown
                // window uses.
                window.setAttributes(layoutParams);
            }
        }

        void dismissDialog() {
            parkingSelectionDialog.dismiss();
        }

        /**
         * For each listed garage: skip it if both it and the selected garage sit in buildings that
         * differ; a valet garage or one outside any building offers only its own floor, others
         * offer every floor of their building; floors whose config has excludeFromParking equal to
         * 1 are dropped.
         */
        private void prepareParkingSelectionList(Place selectedParking) {

            parkingSelectionList = new ArrayList<>();

            MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
            for (Place place : parkingPlaceList) {
                Building buildingForFloor = mapDao.getBuildingInVenueFromFloor(App.helper().getSelectedVenue().getID(), place.getFloorID());

                // This flag is true whenever the place's floor resolves to a
                // building. In that case every floor of that building is offered instead of just
                // the place's own floor.
                boolean isInBuilding = false;
                if (buildingForFloor != null) {
                    isInBuilding = true;
                }

                // Is selected parking place in same building? If not then skip (shows only same building)
                if (isInBuilding && (selectedParking != null)) {
                    // The selected garage's building is looked up the same way; when it has none,
                    // no garage is skipped.
                    Building selectedBuilding = mapDao.getBuildingInVenueFromFloor(App.helper().getSelectedVenue().getID(), selectedParking.getFloorID());
                    if ((selectedBuilding != null) && (buildingForFloor.getId().intValue() != selectedBuilding.getId().intValue())) {
                        continue;
                    }
                }

                boolean isValet = false;
                // A garage counts as valet when its name contains the localized "valet" text,
                // compared in lower case.
                if (!TextUtils.isEmpty(place.getName()) && place.getName().toLowerCase().contains(getString(R.string.valet).toLowerCase())) {
                    isValet = true;
                }

                // Add the place floors if the parking place has floors
                List<Floor> parkingFloors;
                // A floor id that does not resolve gives an empty list, so that garage contributes
                // no rows.
                if (isValet || !isInBuilding) {
                    parkingFloors = new ArrayList<>();
                    Floor parkingFloor = mapDao.getFloor(place.getFloorID());
                    if (parkingFloor != null) {
                        parkingFloors.add(parkingFloor);
                    }
                } else {
                    parkingFloors = mapDao.getFloorsForBuilding(buildingForFloor.getId());
                }
                for (Floor floor : parkingFloors) {

                    FloorConfig floorConfig = JsonUtils.jsonToObject(new TypeToken<FloorConfig>() {
                    }, floor.getConfig());
                    // A floor whose config does not parse is kept.
                    if ((floorConfig != null) && (floorConfig.getExcludeFromParking() == 1))
                        continue;

                    // Add it to the parking selection list
                    parkingSelectionList.add(getParkingSelectionItem(floor, place, mapDao));
                }
            }
        }

        private ParkingSelectionItem getParkingSelectionItem(Floor floor, Place parkingPlace, MapDao mapDao) {
            ParkingSelectionItem parkingSelectionItem = new ParkingSelectionItem();
            parkingSelectionItem.setFloor(floor);
            parkingSelectionItem.setParkingPlace(parkingPlace);

            // The building name starts as the place name and the label as the floor's name before
            // the rename below.
            String buildingName = parkingPlace.getName();
            String displayLabel = floor.getName();
            // Renames the floor object itself, so later uses of getName see the combined name;
            // e.g. place "North Garage" and floor "Level 2" give "North Garage - Level 2" while
            // the label stays "Level 2".
            floor.setName(parkingPlace.getName() + " - " + floor.getName());
            // if the combined floor name has no separator fall back to the building name
            if ((floor.getName().indexOf("-")) == -1)
            {
                // In this branch the building name comes from the floor's building and the label
                // becomes the floor's current name.
                Building building = mapDao.getBuilding(floor.getBuildingId());
                buildingName = building.getName();
                displayLabel = floor.getName();
            }
            parkingSelectionItem.setBuildingName(buildingName);
            parkingSelectionItem.setDisplayLabel(displayLabel);

            return parkingSelectionItem;
        }
    }

}
