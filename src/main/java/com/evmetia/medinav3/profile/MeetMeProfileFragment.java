/*
 * Profile fragment for a shared location given by coordinates or a map id. initParams resolves a
 * place: the place at indoor coordinates, or else the place with the map id, whose geo location
 * then replaces the coordinates. That place supplies the subtitle and, when no profile name was
 * passed, the title. When the header is drawn and both a last known location and a place exist,
 * the route distance to the place is requested and shown in meters or feet.
 */
package com.evmetia.medinav3.profile;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.map.MixedMapFragment;
import com.evmetia.medinav3.ui.config.UiConfigProfileRow;
import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.utils.MathHelper;
import com.evmetia.sdk.map.MapKit;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class MeetMeProfileFragment extends PlaceProfileFragment2 implements MixedMapFragment.MapReadyListener {

    private TextView txtDistanceFromLocation;
    private Place nearestPlace;

    @Override
    int getLayoutId() {
        return R.layout.fragment_meetme_profile;
    }

    @Override
    protected void initParams(Bundle state) {
        if (getArguments() != null) {
            this.title = getArguments().getString("profileName");
            this.coordinates = (LocationCoordinate) getArguments().getSerializable("coordinates");
            this.mapId = getArguments().getString("mapId");

            // With neither a location nor a map id there is nothing to show, so the user gets a
            // toast and the activity is finished.
            if (coordinates == null && TextUtils.isEmpty(mapId)) {
                Log.e(TAG, "Coordinates or mapid not provided");
                Toast.makeText(getActivity(), getString(R.string.location_information_not_available), Toast.LENGTH_SHORT).show();
                Objects.requireNonNull(getActivity()).finish();
            }

            // find the nearest place based on coordinates
            if (coordinates != null && coordinates.isInside()) {
                // fetch place at the given coordinates
                nearestPlace = dao.getPlaceInVenueAtLocation(this.venueId, coordinates);
            } else if (!TextUtils.isEmpty(mapId)) {
                // fetch nearest place by mapId
                nearestPlace = dao.getPlaceInVenueByMapId(this.venueId, this.mapId);
                // The place's geo location becomes the coordinates later used to center the map.
                // Without one, the coordinates stay null.
                if (nearestPlace != null && nearestPlace.getGeoLocation() != null) {
                    this.coordinates = nearestPlace.getGeoLocation();
                }
            }

            // define place object to view
            if (nearestPlace != null) {
                this.subtitle = getPlaceSubtitle(nearestPlace);
                // A profile name passed in takes precedence over the place name.
                if (TextUtils.isEmpty(this.title)) {
                    this.title = nearestPlace.getName();
                }
            }

            this.isStartedFromDeepLink = (Boolean) state.getSerializable("startedFromDeepLink");
        }
    }

    @Override
    protected void initHandlers(View view) {
        super.initHandlers(view);
        this.txtDistanceFromLocation = view.findViewById(R.id.txtDistanceFromLocation);
    }

    @Override
    protected void initHeaderViews(UiConfigProfileRow uiConfig, View view) {
        super.initHeaderViews(uiConfig, view);
        // A distance needs both a start, the last known location, and a destination, the resolved
        // place. Without either, the distance view is left as it was.
        if (LocationUtils.getLastLocation(getActivity(), true) != null && nearestPlace != null) {
            calculateDistanceFromLocation();
        }
    }

    private void calculateDistanceFromLocation() {
        MapKit.getRouteDistance(App.helper().getSelectedMapId(), new MapKit.GetRouteDistanceCallback() {
            @Override
            public void onError(String reason) {
                // Errors only show a generic toast, and the distance view is not changed.
                Toast.makeText(App.get(), getString(R.string.there_was_an_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public Object provideStart() {
                return LocationUtils.getLastLocation(getActivity(), true);
            }

            @Override
            public List<String> provideDestinations() {
                // Only one destination is asked for, so the first entry of the distances list
                // belongs to this place.
                return Collections.singletonList(nearestPlace.getMapID());
            }

            @Override
            public void onInit() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onDistanceCalculated(Object object, List<String> destinations, final List<Double> distances) {
                if (distances != null && !distances.isEmpty()) {
                    // Results are posted to the main looper before the TextView is touched, since
                    // views must be changed on the UI thread.
                    new Handler(App.get().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (txtDistanceFromLocation != null) {
                                double distance = distances.get(0);
                                // The route distance is in meters; it is converted to feet only
                                // when the units setting is not "m".
                                if (!App.config().getString("map_nearest_me_units").equals("m")) {
                                    distance = MathHelper.metersToFeet(distance);
                                }
                                // Example: 100 m with units other than "m" becomes 328.08 feet and
                                // prints as "328.1", then the units value, then the away string.
                                // Locale.US keeps a period as the decimal separator.
                                txtDistanceFromLocation.setText(String.format(Locale.US, "%.1f %s %s", distance, App.config().getString("map_nearest_me_units"), getString(R.string.away)));
                                txtDistanceFromLocation.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }

            @Override
            public void onEnd() {

            }
        });
    }
}
