/*
 * Lists the venues of the selected map as cards sorted by name, and switches the app to the venue
 * the user taps or, when opened from the launcher, to a venue found from a beacon or test
 * location. A single `venueList` object is shared by the fragment and its adapter. `initVenueList`
 * refills it in place when the view is created and on `onShow`, so the adapter never needs a new
 * list. `loadVenue` is the one path for switching. It either opens the directory for the venue
 * that is already selected, or it selects and loads the venue's map, resets the UI and analytics,
 * and then starts the main activity or recreates the current one. `isLoading` is set by
 * `loadVenue`, and once set, location updates no longer start a load.
 */
package com.evmetia.medinav3.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.DbQuery;
import com.evmetia.medinav3.ui.BaseAppActivity;
import com.evmetia.medinav3.ui.BaseAppFragment;
import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.sdk.analytics.AnalyticsKit;
import com.evmetia.sdk.analytics.enums.AnalyticsEventType;
import com.evmetia.sdk.core.model.Address;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.data.DataKit;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.map.MapKit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class MainCampusLocationFragment extends BaseAppFragment {

    private static final String TAG = MainCampusLocationFragment.class.getSimpleName();
    /**
     * Final and handed to the adapter in `initViews`, so both always read the same list object; it
     * must be changed in place, never replaced.
     */
    private final List<Venue> venueList = new ArrayList<>();

    /**
     * Set when `loadVenue` begins and never cleared in this class, so `onUpdateLocation` starts at
     * most one load per fragment instance.
     */
    private boolean isLoading = false;

    private VenueListAdapter venueListAdapter;

    /**
     * When true, a single remaining venue loads by itself, detected locations may pick a venue,
     * and `loadVenue` ends by starting the main activity instead of recreating this one.
     */
    private boolean paramStartedFromLauncherScreen = false;

    /**
     * Key passed to `getQueryFromKey` to fetch the address query used when binding each card.
     */
    private final String PARAM_PLACE_ADDRESS_DETAILS = "select_place_address_details";

    public MainCampusLocationFragment() {
        // Keeps this fragment instance across configuration changes, so the list and flags survive
        // when the activity is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before `onCreateView`, which reads the launcher flag this sets.
        initParams(getArguments());
    }

    private void initParams(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Defaults to false when the arguments lack the key.
            paramStartedFromLauncherScreen = getArguments().getBoolean("startedFromLauncherScreen", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_main_campus_location, container, false);

        initViews(rootView);

        // Filled after the adapter is created; because the adapter holds this same list, the first
        // layout shows the loaded rows.
        initVenueList();

        // Load the only venue directly.
        if (paramStartedFromLauncherScreen && venueList.size() == 1 && !App.helper().isDebugModeEnabled()) {
            loadVenue(venueList.get(0));
        }

        return rootView;
    }

    @Override
    public void onShow() {
        super.onShow();

        // Refills the shared list in place and notifies the adapter so visible rows match it.
        initVenueList();
        if (venueListAdapter != null) {
            venueListAdapter.notifyDataSetChanged();
        }

        // Load the only venue directly.
        if (paramStartedFromLauncherScreen && venueList.size() == 1 && !App.helper().isDebugModeEnabled()) {
            loadVenue(venueList.get(0));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ((BaseAppActivity)Objects.requireNonNull(getActivity())).setActionBarTitle(getString(R.string.campus_locations));
    }

    private void initVenueList() {
        // Cleared first so repeated calls from `onCreateView` and `onShow` do not duplicate
        // venues.
        venueList.clear();

        MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
        venueList.addAll(mapDao.getVenues());
        // `String.compareTo` is case-sensitive, so "Zeta" sorts before "alpha" because uppercase
        // letters compare lower.
        Collections.sort(venueList, new Comparator<Venue>() {
            @Override
            public int compare(Venue o1, Venue o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });

        // Drop venues whose map is not on the license.
        for (Iterator<Venue> itr = venueList.iterator(); itr.hasNext();) {
            Venue venue = itr.next();
            Log.d(TAG, "Venue: " + venue.getName());
            MapInfo mapInfo = DataKit.getMapInfoForId(venue.getMapID());
            if(mapInfo == null) {
                Log.e(TAG, "The map bundle for Venue: " + venue.getName() + " was not found on license");
                // Removing through the iterator keeps the loop valid; removing from the list
                // directly inside the loop would throw `ConcurrentModificationException`.
                itr.remove();
            }
        }
    }

    private void initViews(View rootView) {
        venueListAdapter = new VenueListAdapter(venueList);

        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerCampusList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        // -- Divider
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), linearLayoutManager.getOrientation()));
        recyclerView.setAdapter(venueListAdapter);
    }

    private void loadVenue(Venue venue) {
        isLoading = true;

        // Picking the venue that is already selected, outside the launcher flow, skips reloading
        // the map and only navigates.
        if (! paramStartedFromLauncherScreen && venue.getMapID().intValue() == App.helper().getSelectedMapId()) {
            if (getActivity() instanceof MainDrawerActivity) {
                ((MainDrawerActivity) getActivity()).triggerTargetAction("didPressDirectory", true);
            } else {
                startMainActivity();
            }
        } else {

            // The selected map id is written only when it changes.
            if (venue.getMapID().intValue() != App.helper().getSelectedMapId()) {
                App.helper().setSelectedMapId(venue.getMapID());
            }
            MapInfo mapInfo = MapKit.getMapInfoForId(venue.getMapID());
            if (mapInfo != null) {
                // Set before the `OpenApp` event below is logged, so that event uses the new map's
                // analytics id.
                AnalyticsKit.APP_CLIENT_ID = mapInfo.getAnalyticsId();
            }
            MapKit.loadMap(App.get(), venue.getMapID());
            App.ui().initLocalUi();
            App.helper().loadVenueConfigurations(venue);

            AnalyticsKit.logEvent(AnalyticsEventType.OpenApp);

            // In the launcher flow the main activity is opened fresh; otherwise the current
            // activity is recreated so it rebuilds with the newly loaded map.
            if (paramStartedFromLauncherScreen) {
                startMainActivity();
            } else {
                Objects.requireNonNull(getActivity()).recreate();
            }
        }
    }

    private void startMainActivity() {

        // The target activity class is resolved through the app factory rather than named
        // directly.
        Intent intent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_MAIN_DRAWER_ACTIVITY));
        intent.putExtra("startedFromLauncherScreen", paramStartedFromLauncherScreen);
        if (null != App.ui().getGeneral()) {
            // `initialTarget` is only sent when general UI settings exist.
            intent.putExtra("initialTarget", App.ui().getGeneral().getInitialTarget());
        }
        // If that activity already exists in the task, the activities above it are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);

        // Finishing the host activity keeps Back from returning to the venue list.
        Objects.requireNonNull(getActivity()).finish();
    }

    public void onUpdateLocation(LocationCoordinate locationCoordinate) {
        // Network and GPS fixes are ignored; only beacon or test locations may choose a venue.
        if (LocationUtils.isNetworkLocation(locationCoordinate)) {
            return;
        }

        if (LocationUtils.isGPSLocation(locationCoordinate)) {
            return;
        }

        if (LocationUtils.isBeaconLocation(locationCoordinate) || LocationUtils.isTestLocation(locationCoordinate)) {
            // Acts only in the launcher flow and only before any load has started.
            if (!isLoading && paramStartedFromLauncherScreen) {
                Venue locationVenue = LocationUtils.getLocationVenue(locationCoordinate);

                // A null result means the location belongs to no known venue, so nothing happens.
                if (locationVenue != null) {
                    Toast.makeText(App.get(), getString(R.string.detected, locationCoordinate.getProviderName().toUpperCase(), locationVenue.getName()), Toast.LENGTH_SHORT).show();
                    loadVenue(locationVenue);
                }
            }
        }
    }

    //
    //  Venue List Adapter
    //
    private class VenueListAdapter extends RecyclerView.Adapter<VenueListAdapter.ViewHolder> {
        /**
         * Same object as the fragment's list, so `notifyDataSetChanged` after a refill shows the
         * new rows.
         */
        private final List<Venue> venueList;

        VenueListAdapter(List<Venue> venueList) {
            this.venueList = venueList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View campusCardView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.card_campus_location, parent, false);
            return new ViewHolder(campusCardView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Venue venue = venueList.get(position);

            // For example, map ID 12 gives the drawable name "campus_location_12".
            String mapImageResourceName = String.format(Locale.getDefault(), "campus_location_%d", venue.getMapID());
            // `getIdentifier` returns 0 when no drawable has that name, which selects the
            // hidden-image branch.
            int resID = getResources().getIdentifier(mapImageResourceName, "drawable", App.get().getPackageName());

            if (resID != 0) {
                holder.imgMainCampusLocationCampusMap.setImageDrawable(getResources().getDrawable(resID, null));
                holder.imgMainCampusLocationCampusMap.setVisibility(View.VISIBLE);
            } else {
                // Hidden here; made visible again when a later bound venue has a drawable.
                holder.imgMainCampusLocationCampusMap.setVisibility(View.GONE);
            }

            StringBuilder stringBuilder = new StringBuilder();

            // The venue name is shown in bold on the first line, followed by the address.
            stringBuilder.append("<strong>")
                    .append(venue.getName())
                    .append("</strong>")
                    .append("<br>");

            Address venueAddress = null;
            // The address query runs on every bind; the first address whose venue ID string equals
            // the venue's ID is used, e.g. venue 7 matches venue ID "7".
            DbQuery placeAddressDetailsQuery = App.helper().getQueryFromKey(PARAM_PLACE_ADDRESS_DETAILS);
            List<Address> addressList =  App.helper().getAddressesFromQuery(placeAddressDetailsQuery);
            for (Address address : addressList) {
                String addressVenueId = address.getVenueId();
                if (addressVenueId.equals(String.valueOf(venue.getID()))) {
                    venueAddress = address;
                    break;
                }
            }
            if (venueAddress != null && !TextUtils.isEmpty(venueAddress.getConcatenatedAddress())) {
                // `Html.fromHtml` collapses plain newlines, so each one is turned into `<br>` to
                // keep the address lines separate.
                stringBuilder.append(venueAddress.getConcatenatedAddress().replace("\n", "<br>"));
            }

            holder.txtMainCampusLocationAddress.setText(Html.fromHtml(stringBuilder.toString()));

            // The listener is set again on every bind, so a recycled card always loads the venue
            // it currently shows.
            holder.btnMainCampusLocationSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(App.get(), Objects.requireNonNull(getActivity()).getString(R.string.selected_argument, venue.getName()), Toast.LENGTH_SHORT).show();
                    loadVenue(venue);
                }
            });
        }

        @Override
        public int getItemCount() {
            return venueList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imgMainCampusLocationCampusMap;
            private final TextView txtMainCampusLocationAddress;
            private final Button btnMainCampusLocationSelect;

            ViewHolder(View campusCardView) {
                super(campusCardView);

                // The views are looked up once per holder and reused on every bind.
                imgMainCampusLocationCampusMap = (ImageView) campusCardView.findViewById(R.id.imgMainCampusLocationCampusMap);
                txtMainCampusLocationAddress = (TextView) campusCardView.findViewById(R.id.txtMainCampusLocationAddress);
                btnMainCampusLocationSelect = (Button) campusCardView.findViewById(R.id.btnMainCampusLocationSelect);
            }
        }
    }
}
