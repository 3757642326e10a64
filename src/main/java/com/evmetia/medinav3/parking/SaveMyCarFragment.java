/*
 * Lets the user record where they parked inside the selected venue and then either continue to the
 * parking planner or hand the result back to the calling activity. When the indoor map reports
 * ready, the fragment sets the default camera, takes the user's last location and looks up the
 * nearest car-garage place. It fills a sliding panel with the venue, place, building and floor,
 * and wires buttons to save, add a photo or change the level. With no location it shows a blocking
 * wait dialog that falls back to a manual level picker after a timeout. Beacon and test location
 * updates then refresh the panel at most every three seconds. Boolean flags shared by the dialogs
 * decide whether saving asks for confirmation and whether a level pick saves at once or only
 * refreshes the panel.
 */
package com.evmetia.medinav3.parking;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.map.MixedMapFragment;
import com.evmetia.medinav3.ui.BaseAppFragment;
import com.evmetia.medinav3.ui.BaseLocationAwareActivity;
import com.evmetia.medinav3.ui.config.UiConfigMap;
import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.medinav3.utils.ParkingUtils;
import com.evmetia.medinav3.utils.PictureChooserUtils;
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
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Registers itself as the map fragment's ready listener; only the inside-map callback does work,
 * and onUpdateLocation is public so location updates can be pushed in from outside the fragment.
 */
public class SaveMyCarFragment extends BaseAppFragment implements MixedMapFragment.MapReadyListener {

    private static final String TAG = SaveMyCarFragment.class.getSimpleName();
    /**
     * Compared against the difference of two LocationCoordinate.getTime() values, so it only means
     * milliseconds if those timestamps are in milliseconds.
     */
    private static final long VIEWS_UPDATE_TIME = 3000; //in milliseconds
    /**
     * Delay after showing the wait-for-location dialog before it is replaced by the manual level
     * picker.
     */
    private static final long MANUAL_SELECTION_TIMEOUT = 30000; //in milliseconds
    /**
     * Same unit as NearestPlaceInfo.distance; a garage on the user's floor at this distance or
     * farther triggers a venue-wide search instead.
     */
    private static final Double NEAREST_SAME_FLOOR_PARKING_DISTANCE_THRESHOLD = 50d;
    /**
     * Request code handed to the picture source dialog so the chosen image's result can be matched
     * to this request.
     */
    private static final int PICK_IMAGE_REQUEST = 100;

    /**
     * Looked up by tag on every call rather than cached, so it returns null if the child map
     * fragment is not attached; most callers use the result without a null check.
     */
    private MixedMapFragment getMapFragment() {
        return (MixedMapFragment) getChildFragmentManager().findFragmentByTag(MixedMapFragment.TAG);
    }

    /**
     * Read from the "fromDirectory" argument; saveCarLocation uses it to choose between opening
     * the parking planner and finishing with a result.
     */
    private boolean paramFromDirectory;             //this is true if user intends to navigate to parking after
    /**
     * Set once the user picks a floor in the level picker. After that the save button skips
     * confirmation, saveCarLocation does not store the location returned with flag true, and
     * initViews with no place no longer reopens the picker.
     */
    private boolean isParkingLevelSetManually = false;
    /**
     * Set when the user rejects the confirmation dialog, so the next floor picked in the level
     * picker saves immediately instead of only refreshing the panel.
     */
    private boolean saveOnLevelSelection = false;
    /**
     * True while the save confirmation dialog is up; onUpdateLocation checks it to avoid
     * refreshing the panel underneath the dialog.
     */
    private boolean isParkingConfirmationDialogDisplayed = false;

    private AlertDialog waitForLocationDialog;
    private Dialog parkingLevelSelectionDialog;
    /**
     * The handler and runnable form the manual-selection timeout; every path that makes the wait
     * dialog unnecessary removes the runnable through this pair.
     */
    private Handler parkingLevelHandler;
    private Runnable parkingLevelRunnable;

    /**
     * Previous location shown by the debug panel, replaced on each debug update.
     */
    private LocationCoordinate oldLocation;
    /**
     * Timestamp of the last panel refresh; null makes the first qualifying location update refresh
     * immediately.
     */
    private Long lastUpdateLocationTime;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so initViews and onInsideMapReady can find panel views after creation.
        rootView = inflater.inflate(R.layout.fragment_save_my_car, container, false);
        initParams(getArguments());
        // The first panel fill happens only when the map fragment calls back onInsideMapReady.
        getMapFragment().setMapReadyListener(this);

        return rootView;
    }

    /**
     * With no arguments paramFromDirectory keeps its false default.
     */
    private void initParams(Bundle args) {
        if (args != null){
            paramFromDirectory = args.getBoolean("fromDirectory", false);
            Log.d(TAG, "paramFromDirectory = " + paramFromDirectory);
        }
    }

    /**
     * Has two modes. With a place it fills the panel and wires its buttons; each call replaces the
     * listeners, so they always hold the latest place and floor. Without a place it opens the
     * level picker, unless the level was already chosen manually.
     */
    private void initViews(final Place finalNearestParking, final Floor parkingFloor) {
        if (finalNearestParking != null) {
            MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
            Venue venue = App.helper().getSelectedVenue();

            // The English locale only fixes formatting; the result is the two strings joined by a
            // space.
            String welcomeToString = String.format(Locale.ENGLISH, "%s %s", getString(R.string.welcome_to), venue.getName());
            ((TextView) rootView.findViewById(R.id.txtSaveMyCarWelcomeToCampus)).setText(welcomeToString);

            String youHaveArrivedAt = String.format(Locale.ENGLISH, "%s %s", getString(R.string.you_have_arrived_at), finalNearestParking.getName());
            ((TextView) rootView.findViewById(R.id.txtSaveMyCarYouHaveArrived)).setText(youHaveArrivedAt);

            // An explicitly passed floor (from the level picker or the nearest parking level)
            // takes priority over the place's own floor.
            final Floor floor = parkingFloor == null ?
                    mapDao.getFloor(finalNearestParking.getFloorID()) : parkingFloor;

            String buildingName = mapDao.getBuilding(floor.getBuildingId()).getName();
            String placeAddressString = String.format(Locale.ENGLISH, "%s - %s", buildingName, floor.getName());
            // When building and floor names match ignoring case, the floor name is shown once,
            // e.g. building "Garage A" and floor "garage a" shows "garage a" instead of "Garage A
            // - garage a".
            String placeAddress =
                    buildingName.equalsIgnoreCase(floor.getName()) ? floor.getName() : placeAddressString;

            ((TextView) rootView.findViewById(R.id.txtSaveMyCarPlaceAddress)).setText(placeAddress);

            rootView.findViewById(R.id.btnSaveMyCarSaveLocation).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the original parkingFloor, which may be null; the confirmation dialog
                    // then resolves the floor from the place again.
                    if (isParkingLevelSetManually) {
                        saveCarLocation(finalNearestParking);
                    } else
                        promptSaveCarLocationConfirmation(finalNearestParking, parkingFloor);
                }
            });

            rootView.findViewById(R.id.btnSaveMyCarAddPhoto).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Throws if the fragment is no longer attached to an activity.
                    PictureChooserUtils.showPictureSourceDialog(Objects.requireNonNull(getActivity()),
                            PICK_IMAGE_REQUEST);
                }
            });

            // Label reads "<level string>: <floor name>" using the floor resolved above.
            Button btnEditLevel = rootView.findViewById(R.id.btnSaveMyCarEditLevel);
            btnEditLevel.setText(String.format(Locale.getDefault(), "%s: %s", getString(R.string.level),
                            floor.getName()));
            btnEditLevel.setVisibility(View.VISIBLE);

            btnEditLevel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showParkingLevelSelectionDialog();
                }
            });
        } else {
            // If the picker is already showing, return so repeated updates without a place don't
            // stack pickers. Otherwise dismiss the wait dialog and cancel its timeout so the
            // timeout can't open a second picker.
            if (!isParkingLevelSetManually) {
                if (parkingLevelSelectionDialog != null && parkingLevelSelectionDialog.isShowing())
                    return;
                if(waitForLocationDialog != null && waitForLocationDialog.isShowing())
                    waitForLocationDialog.dismiss();
                if (parkingLevelHandler != null && parkingLevelRunnable != null)
                    parkingLevelHandler.removeCallbacks(parkingLevelRunnable);
                showParkingLevelSelectionDialog();
            }
        }
    }

    /**
     * Asks the user to confirm the detected place and floor. Yes saves, and No reopens the level
     * picker in save-on-select mode.
     */
    private void promptSaveCarLocationConfirmation(final Place carPlace, Floor floor){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_yes_no_message, null);
        dialogBuilder.setView(dialogView);

        MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
        // Same floor resolution as initViews: the given floor, else the place's floor from the map
        // data.
        final Floor finalFloor = floor == null ?
                mapDao.getFloor(carPlace.getFloorID()) : floor;
        String buildingName = mapDao.getBuilding(finalFloor.getBuildingId()).getName();
        String confirmationSaveMyCar =  String.format(Locale.getDefault(),
                "%s\n %s - %s\n%s",
                getString(R.string.your_have_saved_your_car_in),
                buildingName,
                finalFloor.getName(),
                getString(R.string.is_this_correct));
        String confirmationSaveMyCarWhenPlaceName =  String.format(Locale.getDefault(),
                "%s\n %s - %s \n%s",
                getString(R.string.your_have_saved_your_car_in),
                carPlace.getName(),
                finalFloor.getName(),
                getString(R.string.is_this_correct));

        // Unlike the panel, when building and floor names match the message names the place
        // instead of the building, e.g. place "North Lot" and floor "Level 2" gives "North Lot -
        // Level 2".
        String confirmationSaveMyCarString =
                buildingName.equalsIgnoreCase(finalFloor.getName()) ?
                        confirmationSaveMyCarWhenPlaceName : confirmationSaveMyCar;

        ((TextView) dialogView.findViewById(R.id.txtDialogMessage)).setText(confirmationSaveMyCarString);
        // Set before showing; both the cancel and dismiss listeners clear it, and dismiss also
        // runs after either button dismisses the dialog.
        isParkingConfirmationDialogDisplayed = true;

        // The buttons are wired after show() because their listeners need the returned dialog to
        // dismiss it.
        final AlertDialog dialog = dialogBuilder.show();
        dialogView.findViewById(R.id.btnDialogPositive).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        saveCarLocation(carPlace);
                    }
                }
        );
        dialogView.findViewById(R.id.btnDialogNegative).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Makes the next pick in the level picker save straight away, since the
                        // user has already asked to save.
                        saveOnLevelSelection = true;
                        showParkingLevelSelectionDialog();
                    }
                }
        );
        dialog.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isParkingConfirmationDialogDisplayed = false;
                    }
                }
        );
        dialog.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isParkingConfirmationDialogDisplayed = false;
                    }
                }
        );

    }

    /**
     * Chooses which location to store. Normally it stores the location returned with flag true.
     * After a manual level pick, or when that lookup is null, it stores the flag-false location if
     * it lies inside a parking geofence. Otherwise it clears any stored car location. The place
     * itself is saved in every case.
     */
    private void saveCarLocation(Place carPlace) {
        LocationCoordinate bestLocation = LocationUtils.getLastLocation(getActivity(), true);
        if (bestLocation != null && !isParkingLevelSetManually)
            ParkingUtils.saveCarLocation(bestLocation);
        else if (LocationUtils.isLocationInsideParkingGeoFence(LocationUtils.getLastLocation(getActivity(), false)))
            //if outside indoor coverage area, determine if user is inside parking geoFence
            ParkingUtils.saveCarLocation(LocationUtils.getLastLocation(getActivity(), false));
        else //No usable location, clear any saved car location
            ParkingUtils.removeSavedCarLocation();

        ParkingUtils.saveCarPlace(carPlace);

        // Continues into the parking planner with the same "fromDirectory" flag; this activity is
        // not finished on that path.
        if (paramFromDirectory) {
            Intent parkingPlannerActivityIntent = new Intent(getActivity(),
                    App.factory().get(BaseClassFactory.CLASS_PARKING_PLANNER_ACTIVITY));
            parkingPlannerActivityIntent.putExtra("fromDirectory", true);
            startActivity(parkingPlannerActivityIntent);
        } else {
            Intent result = new Intent();
            // The result carries the flag-true lookup, which may be null, regardless of which
            // branch above stored a location.
            result.putExtra("savedCarLocation", bestLocation);
            Objects.requireNonNull(getActivity()).setResult(Activity.RESULT_OK, result);
            getActivity().finish();
        }
    }

    /**
     * Returns null when there is no last location, the map is not ready, the location's layer
     * can't be resolved or no floor has that layer. On an outdoor floor it uses the parking
     * geofence containing the location. Indoors it prefers the nearest garage on the user's floor
     * and falls back to the nearest garage anywhere in the venue.
     */
    private Place getNearestParking() {
        Place nearestParking = null;
        LocationCoordinate userLocation = LocationUtils.getLastLocation(getActivity());
        if (userLocation != null) {
            // The floor lookup below reads userLocation.getLayerIndex(), which relies on this
            // updateLayerIndex call succeeding on the same coordinate.
            if (getMapFragment().insideIsMapReady() && getMapFragment().getInsideMap().updateLayerIndex(userLocation)) {
                MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
                Floor locationFloor = mapDao.getFloorInVenueByLayerIndex(App.helper().getSelectedVenue().getID(),
                        userLocation.getLayerIndex());            //This maps to internal layerIndex of the floor
                if (locationFloor == null) {
                    Log.e(TAG, "getNearestParking: floor with layer " + userLocation.getLayerIndex() + " not found");
                } else {
                    if (locationFloor.isOutside()) {
                        nearestParking = LocationUtils.getGeoFenceParkingFromLocation(userLocation);
                    } else {
                        //we first assume the nearest is on the floor where the user is currently on. that is why current floor is required
                        List<MapDao.NearestPlaceInfo> garagePlaceListOnUserFloor = mapDao
                                .getNearestPlaceListInVenue(App.helper().getSelectedVenue().getID(),
                                        userLocation,
                                        Collections.singletonList(locationFloor.getId().toString()), Collections
                                                .singletonList
                                                        (PlaceLocationType.CarGarage), 1);

                        // Example: a same-floor garage 30 away is used directly. One 60 away
                        // triggers the venue-wide search, which may still return that same garage.
                        if (garagePlaceListOnUserFloor == null
                                || garagePlaceListOnUserFloor.isEmpty()
                                || garagePlaceListOnUserFloor.get(0).distance >= NEAREST_SAME_FLOOR_PARKING_DISTANCE_THRESHOLD) {
                            //fallback. try getting nearest without filtering on floor
                            List<MapDao.NearestPlaceInfo> places = mapDao
                                    .getNearestPlaceListInVenue(App.helper().getSelectedVenue().getID(),
                                            userLocation,
                                            null, Collections
                                                    .singletonList
                                                            (PlaceLocationType.CarGarage), 1);
                            // Limit 1 means only the single closest garage is ever considered.
                            nearestParking = places != null && !places.isEmpty() ? places.get(0).place : null;
                        } else
                            nearestParking = garagePlaceListOnUserFloor.get(0).place;
                    }
                }
            } else {
                Log.e(TAG, "getNearestParking: map not ready or unable to get layer index for location");
            }
        } else {
            Log.e(TAG, "getNearestParking: unable to get last location");
        }

        return nearestParking;
    }

    /**
     * Entry point for the first panel fill. It shows the indoor map and sets the camera, then
     * checks the flag-true last location and falls back to the flag-false one. Finding a nearest
     * parking place uses the no-argument lookup, which may differ from both. If neither location
     * exists, the wait dialog starts instead.
     */
    @Override
    public void onInsideMapReady(MixedMapFragment mapFragment) {
        mapFragment.insideMapShow();
        setDefaultCameraView();

        LocationCoordinate userLocation = LocationUtils.getLastLocation(getActivity(), true);
        if(userLocation == null)
            userLocation = LocationUtils.getLastLocation(getActivity(), false);

        if (userLocation != null) {
            SlidingUpPanelLayout panel = rootView.findViewById(R.id.slidingPanelLayout);
            // Anchoring reveals the panel only when there is a location to describe.
            panel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            Place nearestPlace = getNearestParking();
            Floor placeFloor = null;
            if (nearestPlace != null) {
                LocationCoordinate nearestPlaceCoordinate = nearestPlace.getGeoLocation();
                // Fills the layer index on the place's coordinate so the -1 check below reflects
                // the place's layer.
                getMapFragment().getInsideMap().updateLayerIndex(nearestPlaceCoordinate);
                placeFloor = getMapFragment().insideIsMapReady()
                        && nearestPlaceCoordinate.getLayerIndex() != -1 ?
                        ParkingUtils.getNearestParkingLevel(nearestPlaceCoordinate) : null;
            }
            initViews(nearestPlace, placeFloor);
        } else {
            // From here the wait dialog closes only through its button, its timeout or a beacon or
            // test update in onUpdateLocation.
            showWaitForLocationDialog();
        }
    }

    @Override
    public void onOutsideMapReady(MixedMapFragment mapFragment) {
        //do nothing
    }

    /**
     * Shown non-cancelable, so back presses and outside touches cannot close it.
     */
    private void showWaitForLocationDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_info_message, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);
        ((TextView) dialogView.findViewById(R.id.txtDialogMessage)).setText(getString(R.string.wait_trying_to_find_location));

        waitForLocationDialog = dialogBuilder.show();
        ((Button) dialogView.findViewById(R.id.btnDialogAction)).setText(getString(R.string.ill_select_my_location));
        dialogView.findViewById(R.id.btnDialogAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the pending timeout first; otherwise it could still fire after the user
                // has opened the picker.
                if (parkingLevelHandler != null && parkingLevelRunnable != null)
                    parkingLevelHandler.removeCallbacks(parkingLevelRunnable);
                waitForLocationDialog.dismiss();
                showParkingLevelSelectionDialog();
            }
        });

        //Timeout in 30 seconds if location was not able to be retrieve since activity started
        parkingLevelHandler = new Handler();
        // Created with the no-argument constructor, so it posts to the looper of the thread
        // running this method.
        parkingLevelRunnable = new Runnable() {
            @Override
            public void run() {
                // Acts only if the activity isn't finishing and the dialog is still up, so a
                // location that already closed the dialog makes this a no-op.
                if (!Objects.requireNonNull(getActivity()).isFinishing() &&
                        waitForLocationDialog != null && waitForLocationDialog.isShowing()) {
                    waitForLocationDialog.dismiss();
                    showParkingLevelSelectionDialog();
                }
            }
        };
        parkingLevelHandler.postDelayed(parkingLevelRunnable, MANUAL_SELECTION_TIMEOUT);
    }

    /**
     * Builds one row per floor of the building containing the user's last location. Each row's
     * building label is the nearest parking place's name when one exists, else the building's
     * name. If the user's building is unknown the whole activity finishes.
     */
    private void showParkingLevelSelectionDialog() {
        Place nearestPlace = getNearestParking();
        List<ParkingSelectionItem> items = new ArrayList<>();
        final MapDao mapDao = new MapDao(App.helper().getSelectedMapId());

        Building userBuilding = LocationUtils.getLocationBuilding(LocationUtils.getLastLocation(getActivity()));
        if (userBuilding == null){
            Log.e(TAG, "User building not found. aborting save my car");
            Objects.requireNonNull(getActivity()).finish();
            return;
        }

        // Row positions match indices in this list, which the click handler relies on to map a
        // position back to a floor.
        final List<Floor> parkingFloorList = mapDao.getFloorsForBuilding(userBuilding.getId());
        ParkingSelectionItem currentItem;
        for (Floor floor : parkingFloorList) {
            currentItem = new ParkingSelectionItem();
            if (nearestPlace == null)
                currentItem.setBuildingName(userBuilding.getName());
            else
                currentItem.setBuildingName(nearestPlace.getName());

            currentItem.setDisplayLabel(floor.getName());
            items.add(currentItem);
        }

        View parkingLevelSelectionView =
                LayoutInflater.from(getActivity()).inflate(R.layout.dialog_parking_selection_list, null);
        parkingLevelSelectionDialog = new Dialog(Objects.requireNonNull(getActivity()));

        parkingLevelSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        parkingLevelSelectionDialog.setContentView(parkingLevelSelectionView);
        parkingLevelSelectionDialog.setCancelable(true);
        parkingLevelSelectionDialog.setCanceledOnTouchOutside(true);

        RecyclerView parkingRecyclerView =
                parkingLevelSelectionView.findViewById(R.id.recyclerParkingSelectionList);
        parkingRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ParkingSelectionListAdapter adapter = new ParkingSelectionListAdapter(items);
        parkingRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ParkingSelectionListAdapter.OnItemClickListener() {
            @Override
            public void onClick(View itemView, int position) {
                parkingLevelSelectionDialog.dismiss();
                // The position indexes the same list the rows were built from.
                Floor userSelectedFloor = parkingFloorList.get(position);
                Place resultPlace = null;
                boolean userSelectedFloorIsNotNearestParkingFloor = false;
                // Looks for the nearest garage on the chosen floor, then falls back to the nearest
                // garage in the whole venue and marks that the floor differs.
                List<MapDao.NearestPlaceInfo> places = mapDao
                        .getNearestPlaceListInVenue(App.helper().getSelectedVenue().getID(),
                                LocationUtils.getLastLocation(getActivity()),
                                Collections.singletonList(userSelectedFloor.getId().toString()),
                                Collections.singletonList(PlaceLocationType.CarGarage), 1);
                if (!places.isEmpty())
                    resultPlace = places.get(0).place;
                else {
                    places = mapDao
                            .getNearestPlaceListInVenue(App.helper().getSelectedVenue().getID(),
                                    LocationUtils.getLastLocation(getActivity()),
                                    null,
                                    Collections.singletonList(PlaceLocationType.CarGarage), 1);
                    resultPlace = !places.isEmpty() ? places.get(0).place : null;
                    userSelectedFloorIsNotNearestParkingFloor = true; //no garage on the selected floor, nearest one is used
                }
                if (resultPlace != null) {
                    // For a fallback garage, the returned Place is modified in place: its floor id
                    // and altitude are set to the selected floor's, so the saved place reports the
                    // level the user chose.
                    if (userSelectedFloorIsNotNearestParkingFloor) {
                        //For indoor, select the position user selected based on floor. we don't have parking XY for this.
                        if (!resultPlace.getFloorID().equals(userSelectedFloor.getId().toString()))
                            resultPlace.setFloorID(userSelectedFloor.getId().toString());
                        if (resultPlace.getGeoLocation().getAltitude() != userSelectedFloor.getAltitude())
                            resultPlace.getGeoLocation().setAltitude(userSelectedFloor.getAltitude());
                    }

                    // Marked manual before saving or refreshing, so saveCarLocation and later
                    // initViews calls see the manual state.
                    isParkingLevelSetManually = true;
                    // Saves immediately only after the user rejected the confirmation; otherwise
                    // it just refreshes the panel for the chosen floor.
                    if (saveOnLevelSelection)
                        saveCarLocation(resultPlace);
                    else
                        initViews(resultPlace, userSelectedFloor);
                }
            }
        });

        // Width is forced to match the parent while keeping the other window attributes. The
        // dialog is shown only when a window exists, and the attributes are applied after show().
        Window window = parkingLevelSelectionDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            parkingLevelSelectionDialog.show();
            window.setAttributes(layoutParams);
        }

    }

    /**
     * Takes the default floor map id from the UI config, then from the cloud config key. If both
     * are empty it searches for a floor whose map id is "outside" without moving the camera layer.
     * Otherwise it moves the camera layer first and then resolves the id through the selected
     * venue before the camera is positioned.
     */
    private void setDefaultCameraView() {
        String defaultLayerMapID;
        if (App.ui().getMap() != null
                && !TextUtils.isEmpty(App.ui().getMap().getDefaultFloorMapId())) {
            // get default floor map id from ui config json
            defaultLayerMapID = App.ui().getMap().getDefaultFloorMapId();
        } else {
            // get default floor map id from cloud config
            defaultLayerMapID = App.config().getString("map_default_layer_map_id");
        }
        MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
        if (TextUtils.isEmpty(defaultLayerMapID)) {
            Log.w(TAG, "Default floor layer id not found in json or config. Defaulting to outside");
            for (Floor floor : mapDao.getFloors())
                if (floor.getMapId().equals("outside")) {
                    defaultLayerMapID = floor.getMapId();
                    break;
                }
        } else {
            //this needs to be set first so the map is on correct level before we place camera
            getMapFragment().getInsideMap().setCameraLayer(defaultLayerMapID, false);
            // Re-reads the map id from the venue's floor record; without a selected venue the
            // configured id is used as is.
            if (App.helper().getSelectedVenue() != null)
                defaultLayerMapID = mapDao.getFloorInVenueByMapId(App.helper().getSelectedVenue().getID(), defaultLayerMapID).getMapId();

        } //default layer id is provided
        setDefaultFloorCameraView(defaultLayerMapID);
    }

    /**
     * Viewpoints come from the UI config's per-floor map when it is non-empty. Otherwise the cloud
     * config gives a single entry keyed by its own default layer id. In that case the lookup
     * succeeds only when defaultLayerID equals that key. Nothing happens if no viewpoint exists
     * for the layer.
     */
    private void setDefaultFloorCameraView(final String defaultLayerID) {
        HashMap<String, UiConfigMap.CameraViewpoint> floorViewpoints = new HashMap<>();

        if (App.ui().getMap() != null
                && App.ui().getMap().getDefaultFloorViews() != null
                && !App.ui().getMap().getDefaultFloorViews().isEmpty()) {
            // get default camera view from ui config json
            floorViewpoints = App.ui().getMap().getDefaultFloorViews();
        } else {
            // Get default camera view from cloud configuration
            int mapID = App.helper().getSelectedVenue().getMapID();
            String defaultLayerMapId = App.config().getString("map_default_layer_map_id");
            UiConfigMap.CameraViewpoint defaultViewpoint = App.helper().getDefaultCameraViewpoint ( mapID, defaultLayerMapId );
            if ( defaultViewpoint != null )
                floorViewpoints.put(defaultLayerMapId, defaultViewpoint);
        }

        if(floorViewpoints == null || floorViewpoints.isEmpty() || !floorViewpoints.containsKey(defaultLayerID)) {
            Log.w(TAG, "default camera view for floor " + defaultLayerID + " not found on json or config");
            return;
        }

        final UiConfigMap.CameraViewpoint cameraLocation = floorViewpoints.get(defaultLayerID);

        // the camera is set after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 100 ms after posting and fetches the map fragment at run time, not when the
                // runnable was created.
                getMapFragment().getInsideMap().setCamera(cameraLocation.getPosition().getX(),
                        cameraLocation.getPosition().getY(),
                        cameraLocation.getPosition().getAltitude(),
                        cameraLocation.getPitch(),
                        cameraLocation.getHeading());
            }
        }, 100);
    }

    /**
     * Ignored until the indoor map is ready, and network locations are dropped. Only beacon and
     * test locations update the panel and dialogs; any other kind falls through with no effect.
     */
    public void onUpdateLocation(LocationCoordinate location) {
        //indoor map not set yet
        if (getMapFragment() == null || getMapFragment().getInsideMap() == null || !getMapFragment().insideIsMapReady())
            return;

        if (LocationUtils.isNetworkLocation(location))
            //Network locations are ignored
            return;

        Log.e(TAG, "onUpdateLocation: location=" + location.getDetails());
        if (LocationUtils.isBeaconLocation(location) || LocationUtils.isTestLocation(location)) {

            getMapFragment().getInsideMap().updateLayerIndex(location);

            // Storing inside locations on the activity makes the later last-location lookups,
            // including getNearestParking's, see this update.
            if (location.isInside() && getActivity() instanceof BaseLocationAwareActivity)
                ((BaseLocationAwareActivity) getActivity()).setLastLocation(location);

            // Refresh views at most once per VIEWS_UPDATE_TIME and not while the confirmation dialog is shown
            boolean updateViews = !isParkingConfirmationDialogDisplayed
                    && (lastUpdateLocationTime == null
                    || (location.getTime() - lastUpdateLocationTime) > VIEWS_UPDATE_TIME);

            // Example with the 3000 limit: refreshes at time 1000, skips 3500 (2500 later),
            // refreshes at 4500 (3500 later).
            if (updateViews) {
                lastUpdateLocationTime = location.getTime();
                Place nearestPlace = getNearestParking();
                // The level comes from the incoming location, not from the nearest place found
                // above.
                Floor nearestFloor = getMapFragment().insideIsMapReady() && location.getLayerIndex() != -1 ?
                        ParkingUtils.getNearestParkingLevel(location) : null;
                initViews(nearestPlace, nearestFloor);
            }

            // Any beacon or test location closes the wait dialog and cancels its timeout, even
            // when the panel was not refreshed this time.
            if (waitForLocationDialog != null && waitForLocationDialog.isShowing()) {
                waitForLocationDialog.dismiss();
            }
            if (parkingLevelHandler != null && parkingLevelRunnable != null)
                parkingLevelHandler.removeCallbacks(parkingLevelRunnable);

            if (App.helper().isDebugModeEnabled())
                debugUpdateLocationInfo(location);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the push in onPause so the camera returns to where it was before the pause.
        getMapFragment().popCameraViewpoint();
    }

    @Override
    public void onPause() {
        super.onPause();
        getMapFragment().pushCameraViewpoint();
    }

    @Override
    public void onDestroy() {
        // Removes the timeout so it can't run after destruction, when getActivity() would be null
        // and requireNonNull would throw.
        if (parkingLevelHandler != null && parkingLevelRunnable != null)
            parkingLevelHandler.removeCallbacks(parkingLevelRunnable);
        super.onDestroy();
    }

    /**
     * Shows details of the current location in the debug text view. Scene coordinates are first
     * converted to geographic ones, and the result is remembered as oldLocation for the next call.
     */
    private void debugUpdateLocationInfo( LocationCoordinate newLocation)
    {
        LocationCoordinate currentLocation = null;

        if ( newLocation == null )
            return;

        if ( ! newLocation.isUsingGeoCoordinates())
        {
            LocationCoordinate geoLocation = getMapFragment().getInsideMap().convertSceneToLatLngPos( newLocation ) ;

            // Copies the location, then overwrites only position fields, so time, provider,
            // accuracy and bearing come from the original update.
            LocationCoordinate transitionLocation = new LocationCoordinate( newLocation );
            transitionLocation.setLatitude( geoLocation.getLatitude());
            transitionLocation.setLongitude( geoLocation.getLongitude());
            transitionLocation.setAltitude( geoLocation.getAltitude());
            transitionLocation.setUsingGeoCoordinates ( geoLocation.isUsingGeoCoordinates());

            currentLocation = transitionLocation;
        }
        else
            //  we can just use the new location.
            currentLocation = newLocation;

        long iTimeDelta = 0;
        long iLatitute_Delta = 0;
        long iLongitude_Delta = 0;

        if ( oldLocation != null && oldLocation.getTime() != 0 )
        {
            iTimeDelta = currentLocation.getTime() - oldLocation.getTime();

            iLatitute_Delta =Math.round( oldLocation.getLatitudeOrY() - currentLocation.getLatitudeOrY() );

            iLongitude_Delta = Math.round( oldLocation.getLongitudeOrX() - currentLocation.getLongitudeOrX() );
        }

        if ( getView() != null )
        {
            TextView txtLocationDebug = (TextView)getView().findViewById( R.id.txtSaveMyCarDebug );
            if ( txtLocationDebug != null )
            {
                txtLocationDebug.setVisibility( View.VISIBLE );
                // A result of -1 leaves out the layer number and name after the altitude.
                int nLayerIndex = getMapFragment().getInsideMap().getLayerIndexFromPosition( currentLocation );
                String providerName = currentLocation.getProviderName();

                // Locale.US keeps a decimal point in the numbers; the bold tags are rendered by
                // Html.fromHtml below.
                String string = String.format(Locale.US,
                        "<b>%s (%d)</b>   <b>PROVIDER:</b> %s   <b>MEMS:</b> %3s" +
                        "<br><b>NAO START:</b> %s" +
                        "<br><b>LAST UPDATE:</b>%s" +
                        "<br><b>LAT:</b> %.6f  <b>LONG:</b> %.6f  (%s)" +
                        "<br><b>ALT:</b> %5.1f %s  <b>ACC:</b> %5.1f  <b>HEAD:</b> %5.1f",
                        SysHelper.getAppVersionName(App.get()),
                        (SysHelper.getAppVersionCode(App.get())),
                        providerName,
                        currentLocation.getMems() ? "ON" : "off",
                        StringHelper.toDateString ( LocationKit.getLocationProvider().getSessionStartTime()),
                        StringHelper.toDateString ( currentLocation.getTime()),
                        currentLocation.getLatitudeOrY(),  currentLocation.getLongitudeOrX(), currentLocation.isInside() ? "in" : "out",
                        currentLocation.getAltitude(), nLayerIndex != -1 ? String.format( Locale.getDefault(),
                                "(%d, %s)", nLayerIndex, getMapFragment().getInsideMap().getLayerName( nLayerIndex) ) : "",
                        currentLocation.getAccuracy(), currentLocation.getBearing());



                Log.d ( TAG, string );

                txtLocationDebug.setText( Html.fromHtml( string ) );
                txtLocationDebug.setVisibility(View.VISIBLE);
            }
        }

        // Stores the converted location, not the raw one, for the next call.
        oldLocation = currentLocation;

    }
}
