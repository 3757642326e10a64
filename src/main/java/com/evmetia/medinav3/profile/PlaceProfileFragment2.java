/*
 * Shows the profile screen for one map place and starts navigation to it. initParams reads the
 * place from the launch extras and derives the title, coordinates, parking choice and option data.
 * initViews then detaches the section layouts and re-adds them, in the order given by UI config
 * rows or in a fixed default order. The directions button builds a route (start, parking or car
 * waypoints, any registration stop, destination) and opens the route activity. The map-ready
 * callbacks pin the place on the inside or outside map, and the favorites toggle and snackbar
 * callbacks keep the favorite state in step with FavoritesManager.
 */
package com.evmetia.medinav3.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.staff.model.Staff;
import com.evmetia.medinav3.favorites.ContainerActivity;
import com.evmetia.medinav3.favorites.Favorite;
import com.evmetia.medinav3.favorites.FavoritesManager;
import com.evmetia.medinav3.main.MainContainerActivity;
import com.evmetia.medinav3.main.MainWebViewFragment;
import com.evmetia.medinav3.map.MixedMapFragment;
import com.evmetia.medinav3.routebuilder.RouteBuilder;
import com.evmetia.medinav3.routebuilder.RouteEx;
import com.evmetia.medinav3.ui.config.UiConfigProfileRow;
import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.medinav3.utils.PlaceUtils;
import com.evmetia.medinav3.utils.SharedPreferencesUtils;
import com.evmetia.medinav3.utils.SnackBarUtils;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.core.utils.GeoHelper;
import com.evmetia.sdk.core.utils.SysHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.location.LocationKit;
import com.evmetia.sdk.map.enums.MarkerOrientationType;
import com.evmetia.sdk.map.model.Marker;
import com.evmetia.sdk.map.model.Waypoint;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class PlaceProfileFragment2 extends BaseProfileFragment2 implements MixedMapFragment.MapReadyListener, View.OnClickListener, SnackBarUtils.OnSnackBarActionListener {

    /**
     * Both dao and venueId are taken from the app's selected map and venue when the fragment is
     * constructed, not when it is shown.
     */
    protected MapDao dao = new MapDao(App.helper().getSelectedMapId());
    protected int venueId = App.helper().getSelectedVenue().getID();
    /**
     * Parking the route goes through when the user starts outside. It holds the place itself for a
     * garage, or a recommended or user-picked garage otherwise, and stays null when none applies.
     */
    protected Place parking = null;
    /**
     * Pushpin added to the inside map. It is kept so lookAtPlace adds only one pin however often
     * the inside map reports ready.
     */
    private Marker marker = null;

    /**
     * Guards the directions button against building two routes at once. Every early exit of the
     * click handler clears it, and onResume clears it again after the route screen returns.
     */
    private boolean routeStarted = false;

    ///////////// Views ////////////
    protected LinearLayout layoutProfileContainer, layoutProfileHeader, layoutProfileImage,
            layoutProfileDescription, layoutProfileOptions, layoutProfileRecommendedParking;
    protected TextView txtPlaceProfileTitle, txtPlaceProfileSubtitle, txtPlaceProfileAddress,
            txtPlaceProfileDescription, txtPlaceProfileRecommendedParking, txtPlaceProfilePhone, txtPlaceProfileWebsite;
    protected LinearLayout layoutPlaceProfilePhone, layoutPlaceProfileWebsite;
    protected Button btnPlaceProfileDirections;
    protected Button btnPlaceProfileAppointment;
    /**
     * Plain Views rather than Buttons, since they are only given click listeners and background
     * colors.
     */
    protected View btnPlaceProfileParkingGarage, btnPlaceProfileParkingOther;
    protected TextView txtPlaceProfileParkingGarage, txtPlaceProfileParkingOther;
    /**
     * Cover image address. The image section is added only when this is non-empty.
     */
    protected String imageUrl;
    protected ImageView imgPlaceProfileCover;
    /**
     * A ToggleButton used as the sliding panel handle; its checked state picks reset or maximize
     * in onClick.
     */
    protected ToggleButton imgPlaceProfileDragIcon;
    protected LinearLayout layoutPlaceProfileAddToFavorites;
    protected View separatorPlaceProfilePhone, separatorPlaceProfileWebsite,
            separatorPlaceProfileAddToFavorites, separatorPlaceProfileShareLocation;
    protected TextView txtPlaceProfileAddToFavorites;
    protected ToggleButton togglePlaceProfileAddToFavorites;
    protected LinearLayout layoutPlaceProfileShareLocation;
    protected TextView txtPlaceProfileShareLocation;

    /**
     * Together with mapId, venueId, title, address, isInside and isStaff, this makes up the
     * Favorite used for lookup, add and remove.
     */
    protected int placeId;
    protected String mapId;
    /**
     * View returned by the base class's onCreateView, kept as the root for the favorites
     * snackbars.
     */
    private View rootView;
    /**
     * Only the snackbar from removing a favorite is stored here, so the DISMISS action can dismiss
     * it later.
     */
    private Snackbar snackbar;
    private FavoritesManager favoritesManager;

    public static final String TAG = PlaceProfileFragment2.class.getSimpleName();

    /**
     * Copied from the place; it is part of the Favorite identity.
     */
    protected boolean isInside;
    /**
     * Set to false by initParams; when true, onClick also stores staffId on a new favorite.
     */
    protected boolean isStaff;

    /**
     * True when the place's location type is CarGarage; such a place acts as its own parking.
     */
    protected boolean isParking = false;
    /**
     * True when the selected venue has at least one CarGarage place. It is required for showing
     * the recommended parking section.
     */
    protected boolean venueHasParkingLocations = false;
    /**
     * Passed to the route activity as "startedFromDeepLink"; nothing in this class sets it to
     * true.
     */
    protected boolean isStartedFromDeepLink = false;

    /**
     * One request code serves both parking buttons, so onActivityResult handles a result from the
     * parking profile or the planner the same way.
     */
    private int REQUEST_SELECT_PARKING = 10031;

    ////////// Data Variables ////////
    protected String url;
    /**
     * Label for the website row; when empty the raw url is shown instead.
     */
    protected String urlTitle;
    protected Place place;
    protected String description;
    protected String phoneNumber;
    /**
     * Sent to the route activity as "destinationStaff"; it is not assigned in this class.
     */
    protected Staff staff;
    protected int staffId;

    /**
     * Layout that the base class inflates before it calls the init hooks.
     */
    @Override
    int getLayoutId() {
        return R.layout.fragment_place_profile;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the inflated root so snackbars created in onClick can attach to it.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * Fills the profile fields from the "place" extra. Without extras nothing is set. A null
     * place, or a place with neither a geo nor a plain location, finishes the host activity.
     */
    @Override
    protected void initParams(Bundle extras) {
        if (extras != null) {
            // The place comes in as a Serializable under the "place" key.
            place = (Place) extras.getSerializable("place");

            if (place != null) {
                // Title falls back to the map ID when the place has no name, so the header and the
                // favorite always have a label.
                if (!TextUtils.isEmpty(place.getName())) {
                    title = place.getName();
                } else {
                    title = place.getMapID();
                }
                // Subtitle is the venue name or null; null later makes initHeaderViews hide the
                // subtitle.
                subtitle = getPlaceSubtitle(place);
                address = PlaceUtils.getPlaceAddress(dao, place);

                // Geo coordinates are preferred over the plain location. lookAtPlace and
                // onOutsideMapReady handle the two forms differently.
                if (place.getGeoLocation() != null) {
                    coordinates = place.getGeoLocation();
                } else if (place.getLocation() != null) {
                    coordinates = place.getLocation();
                } else {
                    Log.e(TAG, "Place does not have valid location. finishing");
                    // Finishing the activity does not stop this method by itself, so the return is
                    // what prevents the later field setup from running on null coordinates.
                    getActivity().finish();
                    return;
                }

                placeId = place.getId();
                mapId = place.getMapID();
                isStaff = false;
                isInside = place.isInside();
                // Marks the chosen coordinate with the place's inside flag. The map callbacks,
                // isUserNearPlace and route building all branch on coordinates.isInside().
                coordinates.setInside(place.isInside());
                // Compares the raw location type with the CarGarage id.
                isParking = place.getLocationType() == PlaceLocationType.CarGarage.getId();

                // Queries the garages of the venue selected in the app, which may differ from the
                // place's own venue ID.
                List<Place> parkings = dao.getPlacesInVenueByLocationType(App.helper().getSelectedVenue().getID(), Collections.singletonList(PlaceLocationType.CarGarage));
                venueHasParkingLocations = (parkings != null) && !parkings.isEmpty();

                // Inside places get a recommended garage, outside non-garage places get none, and
                // a garage is its own parking.
                if (!isParking) {
                    if (place.isInside()) {
                        parking = getRecommendedParking(place);
                    }
                } else {
                    parking = place;
                }

                // These config values decide which optional sections and option rows appear in
                // initViews and initOptionsViews.
                imageUrl = place.getImageUrl();
                description = place.getConfigDescription();
                urlTitle = place.getConfigUrlTitle();
                url = place.getConfigURL();
                phoneNumber = place.getConfigPhoneNumber();
            } else {
                Log.e(TAG, "Place is null. finishing");
                getActivity().finish();
            }
        }
    }

    /**
     * Refreshes state each time the screen becomes visible: it re-arms the directions button,
     * re-applies the map view when a map is already ready, and syncs the favorites row with the
     * manager.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Lets the directions button work again after the user comes back from the route screen.
        routeStarted = false;

        // Calls the ready handlers directly when the map fragment already reports ready. Inside
        // places use the inside map; otherwise the outside map is used when it is ready.
        if (coordinates != null && coordinates.isInside() && getMapFragment().insideIsMapReady()) {
            onInsideMapReady(getMapFragment());
        } else if (getMapFragment().outsideMapIsReady()) {
            onOutsideMapReady(getMapFragment());
        }

        // The favorite state is read again on every resume, so changes made on other screens show
        // up here.
        favoritesManager = FavoritesManager.getInstance();
        // The Favorite is rebuilt from the current fields. Its lookup depends on how
        // FavoritesManager compares favorites.
        if (favoritesManager.doesExists(new Favorite(venueId, placeId, mapId, title, address, isInside, isStaff))) {
            txtPlaceProfileAddToFavorites.setText(getActivity().getString(R.string.saved_to_favorites));
            togglePlaceProfileAddToFavorites.setChecked(true);
        } else {
            txtPlaceProfileAddToFavorites.setText(getActivity().getString(R.string.add_to_favorites));
            togglePlaceProfileAddToFavorites.setChecked(false);
        }
    }

    /**
     * Uses the venue's name as the subtitle, looked up by the place's venue ID through the
     * fragment's dao. It returns null when the venue is not found.
     */
    protected String getPlaceSubtitle(Place place) {
        Venue venue = dao.getVenue(place.getVenueID());
        return venue != null ? venue.getName() : null;
    }

    /**
     * Binds every view field to the inflated layout. It must run before initViews and onResume,
     * which use these fields without null checks.
     */
    @Override
    protected void initHandlers(View layoutView) {

        //////////////// Profile Containers ////////////////
        layoutProfileContainer = (LinearLayout) layoutView.findViewById(R.id.layoutPlaceProfileContainer);
        // The section layouts are found here while still in their XML positions; initViews
        // detaches them and re-adds the ones it needs.
        layoutProfileHeader = (LinearLayout) layoutView.findViewById(R.id.layoutPlaceProfileHeader);
        layoutProfileImage = (LinearLayout) layoutView.findViewById(R.id.layoutPlaceProfileImage);
        layoutProfileDescription = (LinearLayout) layoutView.findViewById(R.id.layoutPlaceProfileDescription);
        layoutProfileOptions = (LinearLayout) layoutView.findViewById(R.id.layoutPlaceProfileOptions);
        layoutProfileRecommendedParking = (LinearLayout) layoutView.findViewById(R.id.layoutPlaceProfileRecommendedParking);

        /////////////// Texts //////////////
        txtPlaceProfileTitle = (TextView) layoutView.findViewById(R.id.txtPlaceProfileTitle);
        txtPlaceProfileSubtitle = (TextView) layoutView.findViewById(R.id.txtPlaceProfileSubtitle);
        txtPlaceProfileAddress = (TextView) layoutView.findViewById(R.id.txtPlaceProfileAddress);
        txtPlaceProfileDescription = (TextView) layoutView.findViewById(R.id.txtPlaceProfileDescription);
        txtPlaceProfileRecommendedParking = (TextView) layoutView.findViewById(R.id.txtPlaceProfileRecommendedParking);
        txtPlaceProfilePhone = (TextView) layoutView.findViewById(R.id.txtPlaceProfilePhone);
        txtPlaceProfileWebsite = (TextView) layoutView.findViewById(R.id.txtPlaceProfileWebsite);
        txtPlaceProfileParkingGarage = (TextView) layoutView.findViewById(R.id.txtPlaceProfileParkingGarage);
        txtPlaceProfileParkingOther = (TextView) layoutView.findViewById(R.id.txtPlaceProfileParkingOther);
        txtPlaceProfileShareLocation = (TextView) layoutView.findViewById(R.id.txtPlaceProfileShareLocation);
        txtPlaceProfileAddToFavorites = (TextView) layoutView.findViewById(R.id.txtPlaceProfileAddToFavorites);

        /////////////// Images ///////////////
        imgPlaceProfileCover = (ImageView) layoutView.findViewById(R.id.imgPlaceProfileCover);

        imgPlaceProfileDragIcon = layoutView.findViewById(R.id.imgPlaceProfileDragIcon);
        // The fragment itself handles drag icon clicks in onClick(View); the favorites toggle is
        // wired later in initOptionsViews.
        imgPlaceProfileDragIcon.setOnClickListener(this);

        /////////////// LinearLayouts //////////////
        layoutPlaceProfilePhone = (LinearLayout) layoutView.findViewById(R.id.layoutPlaceProfilePhone);
        // Each option row has a separator view that is shown or hidden together with it.
        separatorPlaceProfilePhone = layoutView.findViewById(R.id.viewPlaceProfilePhone);
        layoutPlaceProfileWebsite = (LinearLayout) layoutView.findViewById(R.id.layoutPlaceProfileWebsite);
        separatorPlaceProfileWebsite = layoutView.findViewById(R.id.viewPlaceProfileWebsite);
        layoutPlaceProfileAddToFavorites = (LinearLayout) layoutView.findViewById(R.id.layoutPlaceProfileAddToFavorites);
        separatorPlaceProfileAddToFavorites = layoutView.findViewById(R.id.viewPlaceProfileAddToFavorites);
        layoutPlaceProfileShareLocation = (LinearLayout) layoutView.findViewById(R.id.layoutPlaceProfileShareLocation);
        separatorPlaceProfileShareLocation = layoutView.findViewById(R.id.viewPlaceProfileShareLocation);

        /////////////// Buttons ////////////////
        btnPlaceProfileDirections = (Button) layoutView.findViewById(R.id.btnPlaceProfileDirections);
        // Parking buttons get their listeners only in initRecommendedParkingViews, and only when a
        // parking place exists.
        btnPlaceProfileParkingGarage = (View) layoutView.findViewById(R.id.btnPlaceProfileParkingGarage);
        btnPlaceProfileParkingOther = (View) layoutView.findViewById(R.id.btnPlaceProfileParkingOther);

        /////////// ToggleButtons /////////////
        togglePlaceProfileAddToFavorites = layoutView.findViewById(R.id.togglePlaceProfileAddToFavorites);

    }

    /**
     * Rebuilds the section order inside layoutProfileContainer. It first removes each section from
     * its parent, because addView throws if a child already has a parent. It then re-adds sections
     * from the config rows or in the default order header, description, image, options,
     * recommended parking.
     */
    @Override
    void initViews() {

        if (layoutProfileHeader != null && layoutProfileHeader.getParent() != null) {
            ((ViewGroup) layoutProfileHeader.getParent()).removeView(layoutProfileHeader);
        }
        if (layoutProfileImage != null && layoutProfileImage.getParent() != null) {
            ((ViewGroup) layoutProfileImage.getParent()).removeView(layoutProfileImage);
        }
        if (layoutProfileDescription != null && layoutProfileDescription.getParent() != null) {
            ((ViewGroup) layoutProfileDescription.getParent()).removeView(layoutProfileDescription);
        }
        if (layoutProfileOptions != null && layoutProfileOptions.getParent() != null) {
            ((ViewGroup) layoutProfileOptions.getParent()).removeView(layoutProfileOptions);
        }
        if (layoutProfileRecommendedParking != null && layoutProfileRecommendedParking.getParent() != null) {
            ((ViewGroup) layoutProfileRecommendedParking.getParent()).removeView(layoutProfileRecommendedParking);
        }

        // Rows from the UI config decide the profile layout when present
        if (App.ui() != null && App.ui().getProfile() != null && App.ui().getProfile().getRows() != null && !App.ui().getProfile().getRows().isEmpty()) {
            // The config path adds only the rows marked visible, in their configured order.
            initProfileViewsFromConfig();
        } else {
            // Passing a null row makes each init method skip the color styling and keep the
            // layout's own colors.
            initHeaderViews(null, layoutProfileHeader);
            layoutProfileContainer.addView(layoutProfileHeader);

            if (!TextUtils.isEmpty(description)) {
                initDescriptionViews(null, layoutProfileDescription);
                layoutProfileContainer.addView(layoutProfileDescription);
            }

            if (!TextUtils.isEmpty(imageUrl)) {
                initCoverImageViews(null, layoutProfileImage);
                layoutProfileContainer.addView(layoutProfileImage);
            }

            // In this default path the options section needs at least one CONFIG_ENABLE_OPTION_*
            // key set to true. The config path also accepts a url or phone number instead.
            if (areProfileOptionsEnabled()) {
                initOptionsViews(null, layoutProfileOptions);
                layoutProfileContainer.addView(layoutProfileOptions);
            }

            // The recommended parking section appears only when there is no last inside location,
            // the venue has garages and the place is not a garage itself.
            if (LocationUtils.getLastLocation(getActivity(), true) == null
                    && venueHasParkingLocations && !isParking) {
                initRecommendedParkingViews(null, layoutProfileRecommendedParking);
                layoutProfileContainer.addView(layoutProfileRecommendedParking);
            }
        }
    }

    /**
     * Maps a config row name to a section and adds that section to the container if its content
     * exists. An unknown name leaves order at -1, which matches no case, so the row is ignored.
     */
    protected void handleLayoutReorder(UiConfigProfileRow row) {
        int order = -1;
        switch (row.getName()) {
            case "header":
                order = 0;
                break;
            case "description":
                order = 1;
                break;
            case "image":
                order = 2;
                break;
            case "options":
                order = 3;
                break;
            case "recommendedParking":
                order = 4;
                break;
        }
        // Each section is appended at the end of the container, so the order of calls decides the
        // final on-screen order.
        switch (order) {
            case 0:
                initHeaderViews(row, layoutProfileHeader);
                layoutProfileContainer.addView(layoutProfileHeader);
                break;
            case 1:
                if (!TextUtils.isEmpty(description)) {
                    initDescriptionViews(row, layoutProfileDescription);
                    layoutProfileContainer.addView(layoutProfileDescription);
                }
                break;
            case 2:
                if (!TextUtils.isEmpty(imageUrl)) {
                    initCoverImageViews(row, layoutProfileImage);
                    layoutProfileContainer.addView(layoutProfileImage);
                }
                break;
            case 3:
                // Unlike the default path, a place with a url or phone number shows the options
                // section even when no option key is enabled.
                if (areProfileOptionsEnabled() || areConfigOptionsEnabled()) {
                    initOptionsViews(row, layoutProfileOptions);
                    layoutProfileContainer.addView(layoutProfileOptions);
                }
                break;
            case 4:
                if (LocationUtils.getLastLocation(getActivity(), true) == null
                        && venueHasParkingLocations && !isParking) {
                    initRecommendedParkingViews(row, layoutProfileRecommendedParking);
                    layoutProfileContainer.addView(layoutProfileRecommendedParking);
                }
                break;
        }
    }

    /**
     * Places visible config rows by their order values. For example, rows with orders 0, 2 and 5
     * in a list of three give indices 0, 1 and 2: index 1 is empty and the order 5 row is never
     * reached.
     */
    protected void initProfileViewsFromConfig() {
        List<UiConfigProfileRow> profileRows = App.ui().getProfile().getRows();
        SparseArray<UiConfigProfileRow> sparseArray = new SparseArray<>();
        for (UiConfigProfileRow row : profileRows) {
            // SparseArray keys are the configured orders. If two rows share an order, the later
            // one replaces the earlier.
            sparseArray.append(row.getOrder(), row);
        }

        // The loop runs only up to the number of rows, so any order value equal to or above that
        // count is skipped.
        for (int index = 0; index < profileRows.size(); ++index) {
            UiConfigProfileRow row = sparseArray.get(index);
            if (row != null && row.getVisible()) {
                handleLayoutReorder(row);
            }
        }
    }

    /**
     * Fills the parking section. It hides the section when there is no parking, and otherwise
     * wires two buttons that both return a chosen garage through REQUEST_SELECT_PARKING.
     */
    private void initRecommendedParkingViews(UiConfigProfileRow row, View view) {
        // The heading reads "selected" when the app has a default parking place and "recommended"
        // otherwise, matching how getRecommendedParking chooses.
        if (App.helper().getDefaultParkingPlace() != null) {
            txtPlaceProfileRecommendedParking.setText(getString(R.string.selected_parking));
        } else {
            txtPlaceProfileRecommendedParking.setText(getString(R.string.recommended_parking));
        }
        if (parking == null) {
            view.setVisibility(View.GONE);
        } else {
            txtPlaceProfileParkingGarage.setText(parking.getName());
            // Opens the parking place profile for the current garage; its result comes back
            // through onActivityResult.
            btnPlaceProfileParkingGarage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_PARKING_PLACE_PROFILE_ACTIVITY));
                    intent.putExtra("place", parking);
                    startActivityForResult(intent, REQUEST_SELECT_PARKING);
                }
            });
            // Opens the parking planner with the current garage preselected; "passBack" true asks
            // it to return a choice.
            btnPlaceProfileParkingOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_PARKING_PLANNER_ACTIVITY));
                    intent.putExtra("selectedPlace", parking);
                    intent.putExtra("passBack", true);
                    startActivityForResult(intent, REQUEST_SELECT_PARKING);
                }
            });

            //////////////// Logic for setting layoutRow attributes ////////////
            if (row != null) {
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
                // config colors must be valid color strings or names.
                if (!TextUtils.isEmpty(row.getBgColor())) {
                    view.setBackgroundColor(Color.parseColor(row.getBgColor()));
                }
                if (!TextUtils.isEmpty(row.getTopTitleFontColor())) {
                    txtPlaceProfileRecommendedParking.setTextColor(Color.parseColor(row.getTopTitleFontColor()));
                }
                if (!TextUtils.isEmpty(row.getButtonBgColor())) {
                    btnPlaceProfileParkingGarage.setBackgroundColor(Color.parseColor(row.getButtonBgColor()));
                    btnPlaceProfileParkingOther.setBackgroundColor(Color.parseColor(row.getButtonBgColor()));
                }
                if (!TextUtils.isEmpty((row.getButtonFontColor()))) {
                    txtPlaceProfileParkingGarage.setTextColor(Color.parseColor(row.getButtonFontColor()));
                    txtPlaceProfileParkingOther.setTextColor(Color.parseColor(row.getButtonFontColor()));
                }

            }
        }
    }

    /**
     * Chooses a garage for a place. The app-wide default parking always wins. Otherwise it uses
     * the place's preferred parking map ID within the selected venue, and only if that place is a
     * CarGarage. It returns null when nothing qualifies.
     */
    protected Place getRecommendedParking(Place place) {
        Place parking = null;

        if (App.helper().getDefaultParkingPlace() != null) {
            parking = App.helper().getDefaultParkingPlace();
        } else {
            String preferredParkingMapId = place.getPreferredParkingMapId();
            if (!TextUtils.isEmpty(preferredParkingMapId)) {
                Venue venue = App.helper().getSelectedVenue();
                // Builds a dao for the selected venue's map rather than using the fragment's dao.
                MapDao dao = new MapDao(venue.getMapID());
                parking = dao.getPlaceInVenueByMapId(venue.getID(), preferredParkingMapId);
                if (parking != null) {
                    // A preferred parking entry that is not a garage is logged and dropped, so a
                    // route never passes through a non-garage waypoint.
                    if (parking.getLocationType() != PlaceLocationType.CarGarage.getId()) {
                        Log.e(TAG, "Preferred parking " + preferredParkingMapId + " for place " + place.getMapID() + " is not a garage!");
                        parking = null;
                    }
                }
            }
        }

        return parking;
    }

    /**
     * Shows or hides each option row (call, website, favorites, share) with its separator, and
     * applies the row background and one font color to every visible row's text.
     */
    protected void initOptionsViews(UiConfigProfileRow layoutRow, View layoutView) {

        // Color.parseColor accepts a few color names, so "black" is a valid default next to the
        // config's font color.
        String fontColor = "black";
        if (layoutRow != null) {
            //////////////// Logic for setting layoutRow attributes ////////////
            if (!TextUtils.isEmpty(layoutRow.getBgColor())) {
                // A row background here colors the whole options section.
                layoutView.setBackgroundColor(Color.parseColor(layoutRow.getBgColor()));
            }

            if (!TextUtils.isEmpty(layoutRow.getFontColor())) {
                fontColor = layoutRow.getFontColor();
            }
        }

            // Call and website default to enabled when the key is missing, but each still needs
            // its value. With an empty phoneNumber the call row is hidden.
            if (App.config().getBoolean("CONFIG_ENABLE_OPTION_CALL", true) && !TextUtils.isEmpty(phoneNumber)) {
                layoutPlaceProfilePhone.setVisibility(View.VISIBLE);
                separatorPlaceProfilePhone.setVisibility(View.VISIBLE);
                txtPlaceProfilePhone.setTextColor(Color.parseColor(fontColor));
                txtPlaceProfilePhone.setText(phoneNumber);
            } else {
                layoutPlaceProfilePhone.setVisibility(View.GONE);
                separatorPlaceProfilePhone.setVisibility(View.GONE);
            }

            // The website row opens the url inside this activity through the one-argument
            // showWebViewFragment.
            if (App.config().getBoolean("CONFIG_ENABLE_OPTION_WEBSITE", true) && !TextUtils.isEmpty(url)) {
                layoutPlaceProfileWebsite.setVisibility(View.VISIBLE);
                separatorPlaceProfileWebsite.setVisibility(View.VISIBLE);
                txtPlaceProfileWebsite.setTextColor(Color.parseColor(fontColor));
                if (!TextUtils.isEmpty(urlTitle)) {
                    txtPlaceProfileWebsite.setText(urlTitle);
                } else {
                    txtPlaceProfileWebsite.setText(url);
                }
                txtPlaceProfileWebsite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showWebViewFragment(url);
                    }
                });
            } else {
                layoutPlaceProfileWebsite.setVisibility(View.GONE);
                separatorPlaceProfileWebsite.setVisibility(View.GONE);
            }

            // Favorites and share default to disabled. Only the favorites toggle gets a click
            // listener here.
            if (App.config().getBoolean("CONFIG_ENABLE_OPTION_FAVORITES", false)) {
                layoutPlaceProfileAddToFavorites.setVisibility(View.VISIBLE);
                separatorPlaceProfileAddToFavorites.setVisibility(View.VISIBLE);
                txtPlaceProfileAddToFavorites.setTextColor(Color.parseColor(fontColor));
                togglePlaceProfileAddToFavorites.setOnClickListener(this);
            } else {
                layoutPlaceProfileAddToFavorites.setVisibility(View.GONE);
                separatorPlaceProfileAddToFavorites.setVisibility(View.GONE);
            }

            if (App.config().getBoolean("CONFIG_ENABLE_OPTION_SHARE", false)) {
                layoutPlaceProfileShareLocation.setVisibility(View.VISIBLE);
                separatorPlaceProfileShareLocation.setVisibility(View.VISIBLE);
                txtPlaceProfileShareLocation.setTextColor(Color.parseColor(fontColor));
            } else {
                layoutPlaceProfileShareLocation.setVisibility(View.GONE);
                separatorPlaceProfileShareLocation.setVisibility(View.GONE);
            }
    }

    /**
     * Embeds the web view fragment in the host activity's fragment_container, making the container
     * visible first. The cancel listener hides it again only while the activity is alive and not
     * finishing.
     */
    private void showWebViewFragment(String url) {
        SysHelper.logMethod();

        getActivity().findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        String fragmentClassTag = BaseClassFactory.CLASS_MAIN_WEB_VIEW_FRAGMENT;
        Bundle extras = new Bundle();
        extras.putString("url", url);
        // The factory picks the concrete web view fragment class for this tag, and the cast
        // assumes it is a MainWebViewFragment.
        MainWebViewFragment mainMapFragment = (MainWebViewFragment) App.factory().build(fragmentClassTag);
        mainMapFragment.setArguments(extras);
        mainMapFragment.setCancelledWebViewListener(new MainWebViewFragment.CancelledWebViewListener() {
            @Override
            public void onCancelled() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().findViewById(R.id.fragment_container).setVisibility(View.GONE);
                }
            }
        });
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.fragment_container, mainMapFragment, fragmentClassTag);
        // Because the transaction is on the back stack, Back removes the web view fragment.
        transaction.addToBackStack(null);
        transaction.commit();
    }


    /**
     * Loads the cover image asynchronously with Picasso. initViews adds this section only when
     * imageUrl is non-empty.
     */
    private void initCoverImageViews(UiConfigProfileRow layoutRow, View layoutView) {
        Picasso.get().load(imageUrl).into(imgPlaceProfileCover);

        if (layoutRow != null) {
            if (!TextUtils.isEmpty(layoutRow.getBgColor())) {
                layoutView.setBackgroundColor(Color.parseColor(layoutRow.getBgColor()));
            }
        }
    }

    private void initDescriptionViews(UiConfigProfileRow layoutRow, View layoutView) {
        if (!TextUtils.isEmpty(description)) {
            // The description is treated as HTML, so tags in the config text are rendered rather
            // than shown.
            txtPlaceProfileDescription.setText(Html.fromHtml(description));
        }
        if (layoutRow != null) {
            if (!TextUtils.isEmpty(layoutRow.getBgColor())) {
                layoutView.setBackgroundColor(Color.parseColor(layoutRow.getBgColor()));
            }
            if (!TextUtils.isEmpty(layoutRow.getFontColor())) {
                txtPlaceProfileDescription.setTextColor(Color.parseColor(layoutRow.getFontColor()));
            }
        }
    }

    /**
     * Fills title, subtitle and address and wires the directions button. With a config row it also
     * applies the row's colors.
     */
    protected void initHeaderViews(UiConfigProfileRow layoutRow, View layoutView) {
        if (!TextUtils.isEmpty(title))
            txtPlaceProfileTitle.setText(title);
        // A missing subtitle is made INVISIBLE, keeping its space, while a missing address is made
        // GONE and takes no space.
        if (!TextUtils.isEmpty(subtitle))
            txtPlaceProfileSubtitle.setText(subtitle);
        else
            txtPlaceProfileSubtitle.setVisibility(View.INVISIBLE);
        if (!TextUtils.isEmpty(address))
            txtPlaceProfileAddress.setText(address);
        else
            txtPlaceProfileAddress.setVisibility(View.GONE);

        // The appointment button is skipped when the field is null; initHandlers here does not
        // look it up.
        if (btnPlaceProfileAppointment != null) {
            if (place == null) {
                btnPlaceProfileAppointment.setVisibility(View.INVISIBLE);
            } else {
                // The appointment link uses the same config URL as the website row, but it opens
                // in a separate container activity titled for appointments.
                String bookApptUrl = place.getConfigURL();
                if (TextUtils.isEmpty(bookApptUrl)) {
                    btnPlaceProfileAppointment.setVisibility(View.INVISIBLE);
                } else {
                    btnPlaceProfileAppointment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showWebViewFragment(bookApptUrl, getString(R.string.make_an_appointment));
                        }
                    });
                }
            }
        }

        // The directions button always gets a new listener from getMainButtonListener, so the
        // route logic can be overridden there.
        btnPlaceProfileDirections.setOnClickListener(getMainButtonListener());

        if (layoutRow != null) {
            //////////////// Logic for setting layoutRow attributes ////////////
            if (!TextUtils.isEmpty(layoutRow.getBgColor())) {
                layoutView.setBackgroundColor(Color.parseColor(layoutRow.getBgColor()));
            }
            if (!TextUtils.isEmpty(layoutRow.getTopTitleFontColor())) {
                txtPlaceProfileTitle.setTextColor(Color.parseColor(layoutRow.getTopTitleFontColor()));
            }
            if (!TextUtils.isEmpty(layoutRow.getSubTitleFontColor())) {
                txtPlaceProfileSubtitle.setTextColor(Color.parseColor(layoutRow.getSubTitleFontColor()));
            }
            if (!TextUtils.isEmpty(layoutRow.getFontColor())) {
                txtPlaceProfileAddress.setTextColor(Color.parseColor(layoutRow.getFontColor()));
            }
            if (!TextUtils.isEmpty(layoutRow.getButtonBgColor())) {
                btnPlaceProfileDirections.setBackgroundColor(Color.parseColor(layoutRow.getButtonBgColor()));
            }
            if (!TextUtils.isEmpty(layoutRow.getButtonFontColor())) {
                btnPlaceProfileDirections.setTextColor(Color.parseColor(layoutRow.getButtonFontColor()));
            }

        }
    }

    /**
     * Starts the main container activity showing the web view fragment with the given toolbar
     * title, instead of embedding it in the current activity.
     */
    protected void showWebViewFragment(String url, String title) {
        SysHelper.logMethod();
        Intent intent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_MAIN_CONTAINER_ACTIVITY));
        intent.putExtra(MainContainerActivity.getFragmentClassTag(), BaseClassFactory.CLASS_MAIN_WEB_VIEW_FRAGMENT);
        intent.putExtra(MainContainerActivity.getToolbarTitleTag(), title);
        Bundle extras = new Bundle();
        extras.putString("url", url);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * Builds the directions click handler. It resolves a start location, collects waypoints, adds
     * the destination, builds the route and opens the route activity for the first leg. Each
     * failure shows a message and clears routeStarted.
     */
    protected View.OnClickListener getMainButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap while a route is being prepared only shows a loading toast.
                if (!routeStarted) {
                    routeStarted = true;

                    // If the user is already within the near-place threshold, no route is built.
                    if (isUserNearPlace()) {
                        Log.e(TAG, "User already is near destination place. Aborting route creation");
                        // Locale.ENGLISH fixes the format only; the text parts come from localized
                        // string resources.
                        String message = String.format(Locale.ENGLISH, "%s %s. %s", getString(R.string.you_are_already_near), title, getString(R.string.please_try_another_location));
                        Toast.makeText(App.get(), message, Toast.LENGTH_LONG).show();
                        routeStarted = false;
                        return;
                    }

                    RouteBuilder builder = (RouteBuilder) App.factory().build(BaseClassFactory.CLASS_ROUTE_BUILDER);
                    LocationCoordinate start = null;
                    // Start location is tried in this order: the last inside location, then any
                    // last location, then the location provider's last outside fix, then the
                    // Android location provider.
                    if (LocationUtils.getLastLocation(getActivity()) != null) {
                        start = LocationUtils.getLastLocation(getActivity(), true);
                        if (start == null) {
                            start = LocationUtils.getLastLocation(getActivity());
                        }
                        // Inside positions in scene units are converted to latitude and longitude
                        // with the inside map. This needs the inside map to be available.
                        if (!start.isUsingGeoCoordinates()) {
                            start = getMapFragment().getInsideMap().convertSceneToLatLngPos(start);
                        }
                    } else if (LocationKit.getLocationProvider() != null) {
                        start = LocationKit.getLocationProvider().getLastOutsideLocation();
                    }

                    if (start == null) {
                        // Last fallback; if it is also null the user is told the location could
                        // not be detected.
                        start = LocationUtils.getLastLocationFromAndroidProvider();
                        if (start == null) {
                            Log.e(TAG, "Start location could not be detected, aborting route creation.");
                            Snackbar.make(getView(), getString(R.string.unable_to_detect_location), Snackbar.LENGTH_SHORT)
                                    .setAction("Marker Action", null).show();
                            routeStarted = false;
                            return;
                        }
                    }

                    builder.addStart(start);

                    // Waypoints are added in a fixed order: parking (when starting outside), then
                    // the saved car location, then any registration stop.
                    List<Waypoint> waypoints = new ArrayList<>();

                    // Parking is used only when the start is outside, since a user already inside
                    // does not need to pass the garage.
                    if (!start.isInside()) {
                        if (parking != null)
                            waypoints.add(new Waypoint(parking));
                    }

                    // Named non-garage places are routed to the place record looked up again by
                    // map ID. Garages, and places without a map ID, are routed to the raw
                    // coordinates.
                    if (!TextUtils.isEmpty(mapId) && !isParking) {
                        builder.addDestination(dao.getPlaceInVenueByMapId(venueId, mapId));
                    } else {
                        builder.addDestination(coordinates);
                    }

                    // Reads the saved car location from shared preferences; it is null when none
                    // has been stored.
                    LocationCoordinate carLoc = (LocationCoordinate)
                            SharedPreferencesUtils.getFromPreferences(App.get(), "saved_car_location", LocationCoordinate.class);
                    // Going from inside to an outside destination routes through the saved car
                    // when there is one.
                    if (start.isInside() && !coordinates.isInside() && carLoc != null)
                        waypoints.add(new Waypoint(carLoc));

                    // A place may require going through a registration place first
                    if (!TextUtils.isEmpty(mapId)) {
                        // Looks the destination up in the selected venue to read its "waypoint"
                        // config object.
                        Place place = new MapDao(App.helper().getSelectedVenue().getMapID()).getPlaceInVenueByMapId(App.helper().getSelectedVenue().getID(), mapId);
                        JSONObject waypointConfig = place != null ? place.getConfigObject("waypoint") : null;
                        if (waypointConfig != null) {
                            // optString returns an empty string when "map_id" is absent, so the
                            // isEmpty check skips the registration stop.
                            String waypointDestination = waypointConfig.optString("map_id");
                            if (!TextUtils.isEmpty(waypointDestination)) {
                                place = new MapDao(App.helper().getSelectedVenue().getMapID()).getPlaceInVenueByMapId(App.helper().getSelectedVenue().getID(), waypointDestination);
                                if (place != null) {
                                    // Configured start and arrival messages win; empty values fall
                                    // back to the localized default texts.
                                    String start_message = waypointConfig.optString("route_start_message");
                                    if (TextUtils.isEmpty(start_message))
                                        start_message = String.format(Locale.getDefault(), "%s. %s %s?", getString(R.string.department_requires_registration), getString(R.string.directions_to), place.getName());
                                    String end_message = waypointConfig.optString("route_end_message");
                                    if (TextUtils.isEmpty(end_message))
                                        end_message = getString(R.string.check_in_at_registration);
                                    Waypoint waypoint = new Waypoint(place);
                                    waypoint.setStartMessage(start_message);
                                    waypoint.setArrivalMessage(end_message);
                                    // Marks the stop so the route screen can treat it as a
                                    // registration check-in.
                                    waypoint.setRegistrationWaypoint(true);
                                    waypoints.add(waypoint);
                                }
                            }
                        }
                    }

                    // Start, destination and waypoints must all be added before build is called.
                    builder.addWaypointList(waypoints);

                    RouteEx route = builder.build();
                    // A null route or a route without legs counts as failure, and the button is
                    // re-armed.
                    if (route == null || route.getLegList() == null || route.getLegList().isEmpty()) {
                        Log.e(TAG, "Route creation failed or doesn't have any legs." + route);
                        Snackbar.make(getView(), getString(R.string.unable_to_calculate_route), Snackbar.LENGTH_SHORT)
                                .setAction("Marker Action", null).show();
                        routeStarted = false;
                    } else {
                        route.dump();
                        // The route is compacted before being shown, with a dump call on each
                        // side.
                        route.compact();
                        route.dump();

                        // Navigation always opens at the first leg.
                        int legIndex = 0;
                        showRoute(route, legIndex);
                    }
                } else {
                    Log.w(TAG, "Route was already started. returning");
                    Toast.makeText(App.get(), getString(R.string.loading_map), Toast.LENGTH_SHORT).show();
                }
            }

            // Packs the route, the leg index and the profile data into the route activity's
            // intent. It also sets the app's selected map to the map of the leg's venue, or keeps
            // the current one when the leg has no venue.
            private void showRoute(RouteEx route, int legIndex) {
                Intent intent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_MAP_ROUTE_ACTIVITY));
                intent.putExtra("destinationStaff", staff);
                intent.putExtra("route", route);
                intent.putExtra("routeLegIndex", legIndex);
                intent.putExtra("mapMode", route.getRequiredMapMode());
                intent.putExtra("startedFromDeepLink", isStartedFromDeepLink);
                intent.putExtra("profileName", title);
                int mapId;
                Venue venue = route.getLegList().get(legIndex).getVenue();
                if (venue != null)
                    mapId = venue.getMapID();
                else
                    mapId = App.helper().getSelectedMapId();
                // Changes the app-wide selected map before the route activity starts, so later
                // screens see that map.
                App.helper().setSelectedMapId(mapId);
                intent.putExtra("map_id", mapId);

                startActivity(intent);
            }
        };
    }

    /**
     * Checks whether the user's last location is already close to the place. Inside places compare
     * in the inside map and need both an inside location and a ready map. Outside places use
     * GeoHelper with the last outside location.
     */
    private boolean isUserNearPlace() {
        if (coordinates.isInside()) {
            LocationCoordinate userLoc = LocationUtils.getLastLocation(getActivity(), true);
            boolean hasUserCoordinates = (userLoc != null);
            // Without a ready inside map the distance cannot be measured, so the user counts as
            // not near.
            boolean isMapReady = (getMapFragment() != null && getMapFragment().insideIsMapReady());

            if (hasUserCoordinates && isMapReady) {
                double distance = getMapFragment().getInsideMap().getDistance(userLoc, coordinates);
                // Negative distances never count as near; only values from 0 up to but not
                // including 10 do.
                if (distance >= 0 && distance < 10) {
                    return true;
                }
            }
        } else {
            LocationCoordinate userLoc = LocationUtils.getLastLocation(getActivity(), false);
            if (userLoc != null) {
                double distance = GeoHelper.calcDistance(coordinates, userLoc);
                // The outside threshold is 30, as returned by GeoHelper.calcDistance.
                if (distance >= 0 && distance < 30) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Adds a vertical "pin" marker drawn on top at the given layer of the inside map and returns
     * it.
     */
    private Marker mapPlacePushpin(LocationCoordinate loc, int layerIndex) {
        // The location is copied so setting the altitude does not change the caller's coordinates.
        LocationCoordinate markerLocation = new LocationCoordinate(loc);
        markerLocation.setAltitude(1);
        Marker poiMarker = new Marker(markerLocation);

        poiMarker.setImageName("pin");
        poiMarker.setOrientationType(MarkerOrientationType.VERTICAL);
        poiMarker.setDrawOnTop(true);

        getMapFragment().getInsideMap().addMarker(poiMarker, layerIndex);
        return poiMarker;
    }

    /**
     * Loads the inside map's POIs, shows the inside map and centers on the place, but only for
     * inside places.
     */
    @Override
    public void onInsideMapReady(MixedMapFragment map) {
        if (coordinates.isInside()) {
            map.insideMapLoadPois();
            map.insideMapShow();
            lookAtPlace(coordinates);
        }
    }

    /**
     * Centers the inside map on the place and pins it once. Geo coordinates are first turned into
     * a scene position that keeps the accuracy, bearing, time and provider name and is marked
     * inside. Nothing happens when the position falls in no layer.
     */
    private void lookAtPlace(LocationCoordinate coordinates) {
        if (coordinates != null) {
            if (coordinates.isUsingGeoCoordinates()) {
                LocationCoordinate convertedCoordinate = getMapFragment().getInsideMap().convertLatLngToScenePos(coordinates);
                convertedCoordinate.setUsingGeoCoordinates(false);
                convertedCoordinate.setAccuracy(coordinates.getAccuracy());
                convertedCoordinate.setBearing(coordinates.getBearing());
                convertedCoordinate.setTime(coordinates.getTime());
                convertedCoordinate.setInside(true);
                convertedCoordinate.setProviderName(coordinates.getProviderName());
                // Only the parameter is reassigned; the coordinates field keeps its original form.
                coordinates = convertedCoordinate;
            }
            int layerIndex = getMapFragment().getInsideMap().getLayerIndexFromPosition(coordinates);
            // getLayerIndexFromPosition returns -1 when the position lies in no layer, and then no
            // pin is placed.
            if (layerIndex != -1) {
                coordinates.setLayerIndex(layerIndex);
                super.showLocationOnMap(coordinates);
                // A pin is added only the first time, even though onResume can trigger this more
                // than once.
                if (marker == null) {
                    marker = mapPlacePushpin(coordinates, layerIndex);
                }
            }
        }
    }


    /**
     * For outside places with geo coordinates, shows the outside map, drops a pin at the place and
     * zooms the camera to level 19. Then it sets bottom padding so the pin is centered in the top
     * band of the map.
     */
    @Override
    public void onOutsideMapReady(MixedMapFragment map) {
        if (!coordinates.isInside()) {
            if (coordinates.isUsingGeoCoordinates()) {
                if (map.getOutsideMap() != null) {
                    //Marker the place on the map
                    map.outsideMapShow();
                    LatLng latLng = new LatLng(coordinates.getLatitude(), coordinates.getLongitude());
                    map.getOutsideMap().addMarker(new MarkerOptions().position(latLng)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));
                    // A Google Maps zoom of 19 is street level.
                    map.getOutsideMap().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 19));

                    Rect rect = new Rect();
                    // The visible part of the outside map view is measured to size the padding.
                    getMapFragment().getOutsideMapFragment().getView().getLocalVisibleRect(rect);

                    // The bottom padding is the visible height minus 80 px. For a 600 px visible
                    // area that is 520 px, so the camera centers the pin within the top 80 px.
                    getMapFragment().getOutsideMap().setPadding(0, 0, 0, rect.height() - 80);
                }
            }
        }
    }


    /**
     * Takes a garage chosen on the parking screens. The label and the parking field used by later
     * routes are replaced only on RESULT_OK with a non-null "selectedPlace" extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SELECT_PARKING) {
                if (data.getExtras() != null) {
                    Place selectedParking = (Place) data.getExtras().getSerializable("selectedPlace");
                    if (selectedParking != null) {
                        txtPlaceProfileParkingGarage.setText(selectedParking.getName());
                        // Later route builds use this new parking as their waypoint.
                        parking = selectedParking;
                    }
                }
            }
        }
    }

    /**
     * Handles the favorites toggle and the drag icon. A favorites tap adds or removes the current
     * place based on the manager's state and then shows an indefinite snackbar with an action.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.togglePlaceProfileAddToFavorites) {
            // The same fields as in onResume, so lookup, add and remove all match the same entry.
            Favorite setFavorite = new Favorite(venueId, placeId, mapId, title, address, isInside, isStaff);
            if (favoritesManager.doesExists(setFavorite)) {
                favoritesManager.removeFavorite(getActivity(), setFavorite);
                txtPlaceProfileAddToFavorites.setText(getActivity().getString(R.string.add_to_favorites));
                togglePlaceProfileAddToFavorites.setChecked(false);

                // This removal snackbar is kept in the field, and its DISMISS action calls dismiss
                // on it through onClick(String).
                snackbar = new SnackBarUtils.Builder(getActivity())
                        .setRootView(rootView)
                        .setMessage(R.string.favorite_removed)
                        .setAction(getString(R.string.dismiss).toUpperCase())
                        .setActionTextColor(R.color.white)
                        .setDuration(Snackbar.LENGTH_INDEFINITE)
                        .setListener(this)
                        .build();
                snackbar.show();
            } else {
                // Staff favorites also carry the staff ID; place favorites do not.
                if (isStaff)
                    setFavorite.setStaffId(staffId);
                favoritesManager.addFavorite(getActivity(), setFavorite);
                txtPlaceProfileAddToFavorites.setText(getActivity().getString(R.string.saved_to_favorites));
                togglePlaceProfileAddToFavorites.setChecked(true);
                // The "see list" snackbar is held in a local variable; its action opens the
                // favorites list.
                Snackbar snackbar = new SnackBarUtils.Builder(getActivity())
                        .setRootView(rootView)
                        .setMessage(R.string.saved_to_favorites)
                        .setAction(R.string.see_list)
                        .setActionTextColor(R.color.white)
                        .setDuration(Snackbar.LENGTH_INDEFINITE)
                        .setListener(this)
                        .build();
                snackbar.show();
            }
        } else if (v.getId() == R.id.imgPlaceProfileDragIcon) {
            // A ToggleButton flips its checked state before the listener runs, so checked here
            // reflects the new state: checked resets the panel, unchecked maximizes it.
            if (imgPlaceProfileDragIcon.isChecked()) {
                ((BaseProfileActivity) getActivity()).resetSlidingPanel();
                imgPlaceProfileDragIcon.setChecked(true);
            } else {
                ((BaseProfileActivity) getActivity()).maximizeSlidingPanel();
                imgPlaceProfileDragIcon.setChecked(false);
            }
        }
    }

    /**
     * Receives the snackbar action text. It is matched against fixed upper-case labels, so the
     * action labels must render exactly as "SEE LIST" or "DISMISS".
     */
    @Override
    public void onClick(String message) {
        switch (message) {
            case "SEE LIST":
                Intent intent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_SEARCH_FAVORITES_ACTIVITY));
                intent.putExtra(ContainerActivity.getToolbarTitleTag(), getString(R.string.favorites));
                startActivity(intent);
                break;
            case "DISMISS":
                // Dismisses the removal snackbar stored in the field.
                snackbar.dismiss();
                break;
        }
    }

    /**
     * True when any option key is set to true; a missing key counts as false here.
     */
    private boolean areProfileOptionsEnabled() {
        return App.config().getBoolean("CONFIG_ENABLE_OPTION_CALL", false)
                || App.config().getBoolean("CONFIG_ENABLE_OPTION_WEBSITE", false)
                || App.config().getBoolean("CONFIG_ENABLE_OPTION_FAVORITES", false)
                || App.config().getBoolean("CONFIG_ENABLE_OPTION_SHARE", false);
    }

    /**
     * Looks only at content: true when the place has a website URL or a phone number.
     */
    private boolean areConfigOptionsEnabled() {
        return !TextUtils.isEmpty(url) || !TextUtils.isEmpty(phoneNumber);
    }
}
