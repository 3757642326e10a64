/*
 * Shows a staff member's profile on the shared place-profile screen. It restores the staff, place
 * and config from saved state, works out the displayed location, contact details, parking and an
 * HTML description, and binds the staff layout's views to the inherited place-profile fields.
 * initParams must run before the view methods, because initViews and the section builders read
 * staffDetails, displayedLocation and the staff's locations, which it sets. The other office
 * locations, certifications, education and specialties sections are detached and appended again on
 * every initViews pass, either in a fixed order or in the order given by the UI config rows. The
 * host activity must be a BaseProfileActivity, since it is cast to one to reset its sliding panel.
 */
package com.evmetia.medinav3.profile;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.staff.dao.StaffDao;
import com.evmetia.medinav3.data.staff.model.Staff;
import com.evmetia.medinav3.data.staff.model.StaffLocation;
import com.evmetia.medinav3.data.staff.model.config.Address;
import com.evmetia.medinav3.data.staff.model.config.Config;
import com.evmetia.medinav3.data.staff.model.config.Detail;
import com.evmetia.medinav3.data.staff.model.config.InnerConfig;
import com.evmetia.medinav3.map.MixedMapFragment;
import com.evmetia.medinav3.ui.config.UiConfigProfileRow;
import com.evmetia.medinav3.utils.JsonUtils;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Reuses the parent's profile logic by pointing its inherited view fields at the staff layout and
 * adding four staff-only sections after the parent has built its own.
 */
public class StaffProfileFragment2 extends PlaceProfileFragment2 implements MixedMapFragment.MapReadyListener {

    public static final String TAG = StaffProfileFragment2.class.getSimpleName();

    @Override
    int getLayoutId() {
        return R.layout.fragment_staff_profile;
    }

    /**
     * The staff location currently shown: the primary location's place, else the first location's
     * place. initOtherOfficeLocationsViews leaves it out of the other-locations list.
     */
    private Place displayedLocation;
    /**
     * Details of the config place picked by staff.getIndex(). It stays null when no config was
     * saved, and every section builder depends on it.
     */
    private Detail staffDetails;
    /**
     * Fax number from the config place's address. initOptionsViews shows the fax row only when
     * this is non-empty.
     */
    private String staffFax;

    @Override
    protected void initParams(Bundle savedInstanceState) {
        // With no saved state, nothing is set here and all fields keep their inherited defaults.
        if (null != savedInstanceState) {
            staff = (Staff) savedInstanceState.getSerializable("staff");
            place = (Place) savedInstanceState.getSerializable("place");
            Config config = savedInstanceState.getParcelable("config");

            // The staff needs at least one location, and every location needs a non-null place.
            // Otherwise the screen cannot pick a displayedLocation, so the else branch closes the
            // activity.
            if (null != staff && null != staff.getLocations() && !staff.getLocations().isEmpty() && staffLocationsAreValid(staff)) {
                String staffName = staff.getConcatenatedProfileName();
                title = staffName;
                // Only this branch sets mapId. When the first location is used instead, the staff
                // index is reset to 0 so that the config place lookup below uses the same
                // position.
                if (staff.getPrimaryLocation() != null) {
                    displayedLocation = staff.getPrimaryLocation().getPlace();
                    mapId = displayedLocation.getMapID();
                } else {
                    displayedLocation = staff.getLocations().get(0).getPlace();
                    staff.setIndex(0);
                }

                coordinates = displayedLocation.getGeoLocation();
                subtitle = getPlaceSubtitle(displayedLocation);
                isInside = displayedLocation.isInside();
                address = staff.getConcatenatedAddress();
                placeId = displayedLocation.getId();

                staffId = staff.getId();
                isStaff = true;
                imageUrl = staff.getImageUrl();
                InnerConfig innerConfig = null;
                // Falls back to the config's image when the staff has none. It stays null if there
                // is no config either.
                if (TextUtils.isEmpty(imageUrl)) {
                    imageUrl = config != null ? config.getImageUrl() : null;
                }
                if (config != null) {
                    // staff.getIndex() is used as a position in config.getPlaces(), so the
                    // config's place list must be at least that long.
                    staffDetails = config.getPlaces().get(staff.getIndex()).getDetails();
                    if (staffDetails != null) {
                        String configString = staffDetails.getConfig();
                        // The inner config JSON is extracted by StaffDao.getInnerConfig from the
                        // details' config string and then parsed. Only its preferred parking is
                        // used below.
                        innerConfig = JsonUtils.jsonToObject(new TypeToken<InnerConfig>() {
                        }, StaffDao.getInnerConfig(configString));
                        this.url = staffDetails.getWebsite();
                    }
                    Address deets = config.getPlaces().get(staff.getIndex()).getAddress();
                    if (deets != null) {
                        this.phoneNumber = deets.getPhone();
                        this.staffFax = deets.getFax();
                    }
                }

                // Checks whether the selected venue has any car garage. The result goes into
                // venueHasParkingLocations for the parent to use.
                List<Place> carGarages = dao.getPlacesInVenueByLocationType(App.helper().getSelectedVenue().getID(), Collections.singletonList(PlaceLocationType.CarGarage));
                venueHasParkingLocations = carGarages != null && !carGarages.isEmpty();

                // A displayed location that is itself a garage is its own parking. An inside
                // location with an inner config gets a recommended garage. In every other case
                // parking keeps its earlier value.
                isParking = displayedLocation.getLocationType() == PlaceLocationType.CarGarage.getId();
                if (isParking) {
                    parking = displayedLocation;
                } else if (displayedLocation.isInside() && null != innerConfig) {
                    parking = getRecommendedParking(innerConfig.getPreferredParking(), displayedLocation);
                }

                // Builds HTML from up to four sections. Each section is a bold heading, then
                // "<br>item" for every entry, then a closing "<br>". An extra "<br>" goes before a
                // section only when text already exists. Example: biography ["A"] and languages
                // ["En","Es"] give "<b>h1</b><br>A<br><br><b>h2</b><br>En<br>Es<br>".
                StringBuilder strDescription = new StringBuilder();

                // Bio
                if (null != staffDetails && null != staffDetails.getBiography() && staffDetails.getBiography().length > 0) {
                    strDescription.append("<b>");
                    strDescription.append(getResources().getString(R.string.staff_biography));
                    strDescription.append("</b>");
                    for (String bio : staffDetails.getBiography()) {
                        strDescription.append("<br>");
                        strDescription.append(bio);
                    }
                    strDescription.append("<br>");
                }

                // Languages
                if (null != staffDetails && null != staffDetails.getLanguages() && staffDetails.getLanguages().length > 0) {
                    if (strDescription.length() > 0) strDescription.append("<br>");
                    strDescription.append("<b>");
                    strDescription.append(getResources().getString(R.string.staff_languages));
                    strDescription.append("</b>");

                    for (String language : staffDetails.getLanguages()) {
                        strDescription.append("<br>");
                        strDescription.append(language);
                    }
                    strDescription.append("<br>");
                }

                // Published Work
                if (null != staffDetails && null != staffDetails.getPublishedWork() && staffDetails.getPublishedWork().length > 0) {
                    if (strDescription.length() > 0) strDescription.append("<br>");
                    strDescription.append("<b>");
                    strDescription.append(getResources().getString(R.string.staff_published_works));
                    strDescription.append("</b>");

                    for (String work : staffDetails.getPublishedWork()) {
                        strDescription.append("<br>");
                        strDescription.append(work);
                    }
                    strDescription.append("<br>");
                }

                // Residencies
                if (null != staffDetails && null != staffDetails.getResidencies() && staffDetails.getResidencies().length > 0) {
                    if (strDescription.length() > 0) strDescription.append("<br>");
                    strDescription.append("<b>");
                    strDescription.append(getResources().getString(R.string.staff_residencies));
                    strDescription.append("</b>");
                    for (String residence : staffDetails.getResidencies()) {
                        strDescription.append("<br>");
                        strDescription.append(residence);
                    }
                    strDescription.append("<br>");
                }

                // An empty builder leaves description unchanged rather than setting an empty
                // string.
                if (strDescription.length() > 0) {
                    description = strDescription.toString();
                }

            } else {
                Log.e(TAG, "Staff missing or null location");
                String strValue = getString(R.string.unable_to_show_staff);
                // The toast uses App.get() as its context, not the activity that finish() is about
                // to close.
                Toast toast = Toast.makeText(App.get(), strValue, Toast.LENGTH_SHORT);
                toast.show();
                // requireNonNull throws if the fragment is no longer attached to an activity.
                Objects.requireNonNull(getActivity()).finish();
            }
        }
    }

    /**
     * Returns false as soon as any location has a null place. An empty list returns true, so the
     * caller checks for emptiness separately.
     */
    private boolean staffLocationsAreValid(Staff staff) {
        for (StaffLocation location : staff.getLocations()) {
            if (null == location.getPlace()) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void initHandlers(View view) {
        // Assigns the staff layout's views to the parent's place-profile fields, so the parent's
        // initViews and option handling act on this layout. The views must exist in
        // fragment_staff_profile, or the casts and later calls fail.
        layoutProfileContainer = (LinearLayout) view.findViewById(R.id.layoutStaffProfileContainer);
        layoutProfileHeader = (LinearLayout) view.findViewById(R.id.layoutStaffProfileHeader);
        layoutProfileImage = (LinearLayout) view.findViewById(R.id.layoutStaffProfileImage);
        layoutProfileDescription = (LinearLayout) view.findViewById(R.id.layoutStaffProfileDescription);
        layoutProfileOptions = (LinearLayout) view.findViewById(R.id.layoutStaffProfileOptions);
        layoutProfileRecommendedParking = (LinearLayout) view.findViewById(R.id.layoutStaffProfileRecommendedParking);

        txtPlaceProfileTitle = (TextView) view.findViewById(R.id.txtStaffProfileTitle);
        txtPlaceProfileSubtitle = (TextView) view.findViewById(R.id.txtStaffProfileSubtitle);
        txtPlaceProfileAddress = (TextView) view.findViewById(R.id.txtStaffProfileAddress);

        btnPlaceProfileDirections = (Button) view.findViewById(R.id.btnStaffProfileDirections);

        txtPlaceProfileDescription = (TextView) view.findViewById(R.id.txtStaffProfileDescription);
        txtPlaceProfileRecommendedParking = (TextView) view.findViewById(R.id.txtStaffProfileRecommendedParking);
        btnPlaceProfileParkingGarage = view.findViewById(R.id.btnStaffProfileParkingGarage);
        txtPlaceProfileParkingGarage = (TextView) view.findViewById(R.id.txtStaffProfileParkingGarage);
        btnPlaceProfileParkingOther = view.findViewById(R.id.btnStaffProfileParkingOther);
        txtPlaceProfileParkingOther = (TextView) view.findViewById(R.id.txtStaffProfileParkingOther);

        imgPlaceProfileCover = (ImageView) view.findViewById(R.id.imgStaffProfileCover);

        layoutPlaceProfilePhone = (LinearLayout) view.findViewById(R.id.layoutStaffProfilePhone);
        separatorPlaceProfilePhone = view.findViewById(R.id.viewStaffProfilePhone);
        layoutProfileFax = view.findViewById(R.id.layoutStaffProfileFax);
        separatorPlaceProfileFax = view.findViewById(R.id.viewStaffProfileFax);
        layoutPlaceProfileWebsite = (LinearLayout) view.findViewById(R.id.layoutStaffProfileWebsite);
        separatorPlaceProfileWebsite = view.findViewById(R.id.viewStaffProfileWebsite);
        layoutPlaceProfileAddToFavorites = (LinearLayout) view.findViewById(R.id.layoutStaffProfileAddToFavorites);
        separatorPlaceProfileAddToFavorites = view.findViewById(R.id.viewStaffProfileAddToFavorites);
        layoutPlaceProfileShareLocation = (LinearLayout) view.findViewById(R.id.layoutStaffProfileShareLocation);
        separatorPlaceProfileShareLocation = view.findViewById(R.id.viewStaffProfileShareLocation);

        txtPlaceProfilePhone = (TextView) view.findViewById(R.id.txtStaffProfilePhone);
        txtPlaceProfileFax = (TextView) view.findViewById(R.id.txtStaffProfileFax);
        txtPlaceProfileWebsite = (TextView) view.findViewById(R.id.txtStaffProfileWebsite);
        txtPlaceProfileAddToFavorites = (TextView) view.findViewById(R.id.txtStaffProfileAddToFavorites);
        txtPlaceProfileShareLocation = (TextView) view.findViewById(R.id.txtStaffProfileShareLocation);

        // The favorites toggle is looked up by its place-profile id, not a staff-specific one.
        togglePlaceProfileAddToFavorites = (ToggleButton) view.findViewById(R.id.togglePlaceProfileAddToFavorites);

        layoutProfileOtherOfficeLocations = view.findViewById(R.id.layoutStaffProfileOtherOfficeLocations);
        layoutProfileCertifications = view.findViewById(R.id.layoutStaffProfileCertifications);
        layoutProfileEducation = view.findViewById(R.id.layoutStaffProfileEducation);
        layoutProfileSpecialties = view.findViewById(R.id.layoutStaffProfileSpecialties);
        imgPlaceProfileDragIcon = (ToggleButton) view.findViewById(R.id.imgPlaceProfileDragIcon);
        // The drag toggle's clicks are routed to this fragment as the click listener.
        imgPlaceProfileDragIcon.setOnClickListener(this);
    }

    /**
     * These four sections are removed and re-added on each initViews pass. handleLayoutReorder or
     * the fixed-order fallback decides whether each one is appended.
     */
    private View layoutProfileOtherOfficeLocations;
    private View layoutProfileCertifications;
    private View layoutProfileEducation;
    private View layoutProfileSpecialties;

    private TextView txtPlaceProfileFax;

    private View separatorPlaceProfileFax;
    private View layoutProfileFax;

    /**
     * Can run more than once, for example from updateDisplayedPlace. The detach steps make every
     * pass start from sections that have no parent.
     */
    @Override
    void initViews() {
        // addView throws if a child already has a parent, so each section is removed from wherever
        // an earlier pass put it before anything is appended again.
        if (null != layoutProfileOtherOfficeLocations && null != layoutProfileOtherOfficeLocations.getParent()) {
            ((ViewGroup) layoutProfileOtherOfficeLocations.getParent()).removeView(layoutProfileOtherOfficeLocations);
        }

        if (null != layoutProfileCertifications && null != layoutProfileCertifications.getParent()) {
            ((ViewGroup) layoutProfileCertifications.getParent()).removeView(layoutProfileCertifications);
        }

        if (null != layoutProfileEducation && null != layoutProfileEducation.getParent()) {
            ((ViewGroup) layoutProfileEducation.getParent()).removeView(layoutProfileEducation);
        }

        if (null != layoutProfileSpecialties && null != layoutProfileSpecialties.getParent()) {
            ((ViewGroup) layoutProfileSpecialties.getParent()).removeView(layoutProfileSpecialties);
        }

        // The parent's views are built first, so the staff sections below end up after them in
        // layoutProfileContainer.
        super.initViews();

        if (null != App.ui() &&
                null != App.ui().getStaffProfile() &&
                null != App.ui().getStaffProfile().getRows() &&
                !App.ui().getStaffProfile().getRows().isEmpty()) {
            // The Views for this Profile are being set dynamically in this case
        } else {

            // Fallback used when there are no UI config rows. The order is fixed: other locations,
            // certifications, education, specialties. Other locations is added only when the staff
            // has two or more locations, since the displayed one is left out of the list.
            if (null != staff.getLocations() && staff.getLocations().size() > 1) {
                initOtherOfficeLocationsViews(null, layoutProfileOtherOfficeLocations);
                layoutProfileContainer.addView(layoutProfileOtherOfficeLocations);
            }

            // Certifications and education need only staffDetails here. Their builders hide the
            // section when the list is null or empty.
            if (null != staff.getLocations() && null != staffDetails) {
                initCertificationViews(null);
                layoutProfileContainer.addView(layoutProfileCertifications);
            }

            if (null != staff.getLocations() && null != staffDetails) {
                initEducationViews(null);
                layoutProfileContainer.addView(layoutProfileEducation);
            }

            // Specialties also needs a non-null array, because initSpecialtiesViews iterates it
            // without a null check.
            if (null != staff.getLocations() && null != staffDetails && null != staffDetails.getSpecialties()) {
                initSpecialtiesViews(null);
                layoutProfileContainer.addView(layoutProfileSpecialties);
            }
        }
    }

    @Override
    protected void handleLayoutReorder(UiConfigProfileRow row) {
        // Handles the four staff-only row names and passes any other name to the parent. Each case
        // appends at the end of the container, so the order of the calls sets the order on screen.
        // Each case also checks its own list, unlike the fallback in initViews.
        switch (row.getName()) {
            case "otherOfficeLocations":
                if (null != staff.getLocations() && staff.getLocations().size() > 1) {
                    initOtherOfficeLocationsViews(row, layoutProfileOtherOfficeLocations);
                    layoutProfileContainer.addView(layoutProfileOtherOfficeLocations);
                }
                break;
            case "certifications":
                if (null != staffDetails && null != staffDetails.getCertificates()) {
                    initCertificationViews(row);
                    layoutProfileContainer.addView(layoutProfileCertifications);
                }
                break;
            case "education":
                if (null != staffDetails && null != staffDetails.getMedicalSchool()) {
                    initEducationViews(row);
                    layoutProfileContainer.addView(layoutProfileEducation);
                }
                break;
            case "specialties":
                if (null != staffDetails && null != staffDetails.getSpecialties()) {
                    initSpecialtiesViews(row);
                    layoutProfileContainer.addView(layoutProfileSpecialties);
                }
                break;
            default:
                super.handleLayoutReorder(row);
                break;
        }
    }

    @Override
    protected void initProfileViewsFromConfig() {
        // Indexes the rows by their order value and walks keys 0 to rows.size()-1. If two rows
        // share an order, the later one replaces the earlier. Orders outside that range are never
        // shown. Example: three rows with orders 0, 2 and 5 give i = 0, 1, 2, so the rows for 0
        // and 2 render and the row for 5 is skipped.
        List<UiConfigProfileRow> rows = App.ui().getStaffProfile().getRows();
        SparseArray<UiConfigProfileRow> profileRows = new SparseArray<>();
        for (UiConfigProfileRow row : rows) {
            profileRows.append(row.getOrder(), row);
        }

        for (int i = 0; i < rows.size(); i++) {
            UiConfigProfileRow row = profileRows.get(i);
            if (null != row) {
                // Hidden rows are skipped entirely, so none of their views are appended.
                if (row.getVisible()) {
                    handleLayoutReorder(row);
                }
            }
        }
    }

    /**
     * Tries the preferred parking by map id in the selected venue first. It keeps the result only
     * when that place is a car garage.
     */
    protected Place getRecommendedParking(String preferredParking, Place place) {
        Place parking = null;

        // TextUtils.isEmpty already treats null as empty, so the null check only repeats it.
        if (null != preferredParking && !TextUtils.isEmpty(preferredParking)) {
            // Let's find the preferred parking
            Venue venue = App.helper().getSelectedVenue();

            // The lookup uses a MapDao for the selected venue's map, not the inherited dao field.
            MapDao dao = new MapDao(venue.getMapID());
            parking = dao.getPlaceInVenueByMapId(venue.getID(), preferredParking);

            if (null != parking) {
                // A preferred place that is not a garage is logged and dropped, so the generic
                // recommendation below is used instead.
                if (parking.getLocationType() != PlaceLocationType.CarGarage.getId()) {
                    Log.e(TAG, ".getRecommendedParking: Preferred parking " + preferredParking + " for place " + place.getMapID() + " is not a garage!");
                    parking = null;
                }
            }
        }

        // Falls back to the helper's recommendation for the place. The result may still be null if
        // that returns none.
        if (null == parking) {
            parking = App.helper().getRecommendedParkingPlace(place);
        }

        return parking;
    }

    /**
     * A null row, from the fallback path, keeps the layout's own colors. Color strings from a row
     * must be accepted by Color.parseColor, which throws on unknown values.
     */
    private void initCertificationViews(UiConfigProfileRow row) {
        TextView txtStaffProfileCertifications = layoutProfileCertifications.findViewById(R.id.txtStaffProfileCertifications);
        if (null != row) {
            if (!TextUtils.isEmpty(row.getTopTitleFontColor())) {
                txtStaffProfileCertifications.setTextColor(Color.parseColor(row.getTopTitleFontColor()));
            }

            if (!TextUtils.isEmpty(row.getBgColor())) {
                layoutProfileCertifications.setBackgroundColor(Color.parseColor(row.getBgColor()));
            }
        }

        // Each certificate becomes "<br>item". The bold title is put in front only when at least
        // one item exists. Example: ["X","Y"] becomes "<b>title</b><br>X<br>Y".
        StringBuilder sb = new StringBuilder();
        if (null != staffDetails.getCertificates()) {
            for (String certificate : staffDetails.getCertificates()) {
                sb.append("<br>");
                sb.append(certificate);
            }
        }

        // A null or empty certificate list hides the section. The section has already been added,
        // so it is hidden rather than removed.
        if (sb.length() > 0) {
            sb.insert(0, "<b>" + getResources().getString(R.string.staff_certifications_title) + "</b>");
            txtStaffProfileCertifications.setText(Html.fromHtml(sb.toString()));
        } else {
            layoutProfileCertifications.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as the certifications, built from the medical-school entries. The text color
     * comes from the row's font color, not its top-title font color.
     */
    private void initEducationViews(UiConfigProfileRow row) {
        TextView txtStaffProfileEducation = layoutProfileEducation.findViewById(R.id.txtStaffProfileEducation);
        if (null != row) {
            if (!TextUtils.isEmpty(row.getFontColor())) {
                txtStaffProfileEducation.setTextColor(Color.parseColor(row.getFontColor()));
            }

            if (!TextUtils.isEmpty(row.getBgColor())) {
                layoutProfileEducation.setBackgroundColor(Color.parseColor(row.getBgColor()));
            }
        }

        StringBuilder sb = new StringBuilder();
        if (null != staffDetails.getMedicalSchool()) {
            for (String institution : staffDetails.getMedicalSchool()) {
                sb.append("<br>");
                sb.append(institution);
            }
        }

        if (sb.length() > 0) {
            sb.insert(0, "<b>" + getResources().getString(R.string.staff_education_title) + "</b>");
            txtStaffProfileEducation.setText(Html.fromHtml(sb.toString()));
        } else {
            layoutProfileEducation.setVisibility(View.GONE);
        }
    }

    /**
     * staffDetails.getSpecialties() must be non-null, because the loop below does not check it.
     * Both callers make sure of this.
     */
    private void initSpecialtiesViews(UiConfigProfileRow row) {
        TextView txtStaffProfileSpecialties = layoutProfileSpecialties.findViewById(R.id.txtStaffProfileSpecialties);
        if (null != row) {
            if (!TextUtils.isEmpty(row.getTopTitleFontColor())) {
                txtStaffProfileSpecialties.setTextColor(Color.parseColor(row.getTopTitleFontColor()));
            }

            if (!TextUtils.isEmpty(row.getBgColor())) {
                layoutProfileSpecialties.setBackgroundColor(Color.parseColor(row.getBgColor()));
            }
        }

        StringBuilder sb = new StringBuilder();
        for (String specialty : staffDetails.getSpecialties()) {
            sb.append("<br>");
            sb.append(specialty);
        }

        if (sb.length() > 0) {
            // The heading wording depends on the count: one entry uses the singular title string,
            // two or more use the plural. An empty array hides the section.
            if (staffDetails.getSpecialties().length > 1) {
                sb.insert(0, "<b>" + getResources().getString(R.string.staff_specialties_title) + "</b>");
            } else {
                sb.insert(0, "<b>" + getResources().getString(R.string.staff_specialty_title) + "</b>");
            }
            txtStaffProfileSpecialties.setText(Html.fromHtml(sb.toString()));
        } else {
            layoutProfileSpecialties.setVisibility(View.GONE);
        }
    }

    /**
     * The row may be null, in which case default colors are kept. The view passed in is the
     * section whose title and recycler are filled in.
     */
    private void initOtherOfficeLocationsViews(UiConfigProfileRow row, View view) {
        if (null != row) {
            if (!TextUtils.isEmpty(row.getTopTitleFontColor())) {
                TextView txtStaffProfileOtherOfficeTitle = view.findViewById(R.id.txtStaffProfileOtherOfficeTitle);
                txtStaffProfileOtherOfficeTitle.setTextColor(Color.parseColor(row.getTopTitleFontColor()));
            }

            if (!TextUtils.isEmpty(row.getBgColor())) {
                view.setBackgroundColor(Color.parseColor(row.getBgColor()));
            }
        }

        // The shown location is removed so that only the other offices are listed. remove uses
        // equals and removes at most one matching entry.
        List<Place> places = staff.getLocationsPlaces();
        places.remove(displayedLocation);
        RecyclerView recyclerOtherOfficeLocations = view.findViewById(R.id.recyclerStaffProfileOtherOfficeLocations);
        recyclerOtherOfficeLocations.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Nested scrolling is turned off and the size is not fixed, so the list grows inside the
        // scrolling profile instead of scrolling on its own.
        recyclerOtherOfficeLocations.setHasFixedSize(false);
        recyclerOtherOfficeLocations.setNestedScrollingEnabled(false);

        OfficeLocationsAdapter.OtherLocationsListener listener = new OfficeLocationsAdapter.OtherLocationsListener() {
            @Override
            public void locationOnClickListener(Place place) {
                // Tapping an office changes the shared coordinates and then fires the directions
                // button's listener, so directions go to the tapped office. The coordinates stay
                // changed afterwards.
                coordinates = place.getGeoLocation();
                getMainButtonListener().onClick(btnPlaceProfileDirections);
            }
        };
        OfficeLocationsAdapter adapter = new OfficeLocationsAdapter(places, listener, row);
        recyclerOtherOfficeLocations.setAdapter(adapter);
        // Throws ClassCastException if the host is not a BaseProfileActivity. The panel is reset
        // after the list content has changed.
        BaseProfileActivity activity = (BaseProfileActivity) getActivity();
        activity.resetSlidingPanel();
    }

    @Override
    protected void initOptionsViews(UiConfigProfileRow row, View view) {
        // The parent's options are set up first, then the fax row is added. The row must be
        // non-null here, because its font color is read without a check.
        super.initOptionsViews(row, view);

        // "black" is a color name Color.parseColor accepts, and it is used when the row has no
        // font color.
        String fontColor = "black";
        if (!TextUtils.isEmpty(row.getFontColor())) {
            fontColor = row.getFontColor();
        }

        // The fax row shares the call-option switch, which defaults to true when the key is unset.
        // It is shown only when a fax number exists, and hidden together with its separator
        // otherwise.
        if(App.config().getBoolean("CONFIG_ENABLE_OPTION_CALL", true) && !TextUtils.isEmpty(staffFax)){
            layoutProfileFax.setVisibility(View.VISIBLE);
            separatorPlaceProfileFax.setVisibility(View.VISIBLE);
            txtPlaceProfileFax.setTextColor(Color.parseColor(fontColor));
            txtPlaceProfileFax.setText(staffFax);
        } else {
            layoutProfileFax.setVisibility(View.GONE);
            separatorPlaceProfileFax.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the profile to another of the staff's places. It updates the shared location
     * fields, refreshes the inside or outside map, and rebuilds the views. For an outside place
     * mapId is cleared. initViews relies on its detach steps so the staff sections can be appended
     * again.
     */
    private void updateDisplayedPlace(Place place) {
        coordinates = place.getGeoLocation();
        subtitle = getPlaceSubtitle(place);
        address = place.getAddress();
        displayedLocation = place;
        if (place.isInside()) {
            mapId = place.getMapID();
            onInsideMapReady(getMapFragment());
        } else {
            mapId = null;
            onOutsideMapReady(getMapFragment());
        }
        initViews();
        BaseProfileActivity activity = (BaseProfileActivity) getActivity();
        activity.resetSlidingPanel();
    }

}
