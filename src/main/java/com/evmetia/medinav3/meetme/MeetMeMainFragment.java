/*
 * Lets the user pick a meeting point and a display name, then turns both into a labelled link for
 * the app's deep link handler. The meeting point is either the user's current position or a place
 * chosen in the search screen. The two location buttons and selectedMode work as a small state
 * machine: a checkmark drawable marks the active choice, and selectedMode records it. Continue
 * opens the username screen. The whole link is built in onActivityResult when that screen returns,
 * so the location state must still be valid then. Place picks also come back through
 * onActivityResult, under their own request code.
 */
package com.evmetia.medinav3.meetme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.Medinav;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.BaseAppFragment;
import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class MeetMeMainFragment extends BaseAppFragment {

    /**
     * Values for selectedMode; the int default 0 means neither, which the Continue handler treats
     * as no location chosen.
     */
    private static final int MODE_CURRENT_LOCATION = 1;
    private static final int MODE_SELECT_LOCATION = 2;

    private Button btnMeetMeCurrentLocation;

    private Button btnMeetMeSelectLocation;

    /**
     * Which location the link will use. initViews starts it at MODE_CURRENT_LOCATION, and it
     * becomes MODE_SELECT_LOCATION only when a non-null place comes back.
     */
    private int selectedMode;

    /**
     * Request codes that onActivityResult switches on, to tell the place-search result from the
     * username result.
     */
    private static final int REQUEST_PLACE = 100;
    private static final int REQUEST_NAME = 101;

    /**
     * Place returned by the search screen. It is read for the label and link only when
     * selectedMode is MODE_SELECT_LOCATION, and that mode is only set together with a non-null
     * value here.
     */
    private Place selectedPlace;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_meetme_main, container, false);

        initViews(view);

        if (savedInstanceState != null
                && savedInstanceState.getInt("selectedMode") == MODE_SELECT_LOCATION) {
            showSelectedPlace((Place) savedInstanceState.getSerializable("selectedPlace"));
        }

        return view;
    }

    private void showSelectedPlace(Place place) {
        selectedPlace = place;
        activateButton(btnMeetMeSelectLocation);
        deactivateButton(btnMeetMeCurrentLocation);
        btnMeetMeSelectLocation.setText(selectedPlace.getName());
        selectedMode = MODE_SELECT_LOCATION;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedMode", selectedMode);
        outState.putSerializable("selectedPlace", (Serializable) selectedPlace);
    }

    /**
     * Wires the three buttons and sets the default selection; it must run after inflation because
     * every field here comes from findViewById on the new view.
     */
    private void initViews(View view) {
        btnMeetMeCurrentLocation = view.findViewById(R.id.btnMeetMeCurrentLocation);
        btnMeetMeCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Switching to current location is refused unless at least one source has a last
                // known fix; these are the same two sources, in the same order, that
                // onActivityResult reads later to build the link.
                if (LocationUtils.getLastLocation(getActivity()) == null  &&
                        LocationUtils.getLastLocationFromAndroidProvider() == null) {
                    Toast.makeText(App.get(), getString(R.string.unable_to_locate_you),
                            Toast.LENGTH_SHORT).show();
                } else {

                    activateButton(btnMeetMeCurrentLocation);

                    deactivateButton(btnMeetMeSelectLocation);

                    selectedMode = MODE_CURRENT_LOCATION;
                }
            }
        });

        btnMeetMeSelectLocation = view.findViewById(R.id.btnMeetMeSelectLocation);
        btnMeetMeSelectLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen class comes from the app factory; its answer is read back as
                // the selectedPlace extra under REQUEST_PLACE.
                Intent intent = new Intent(getActivity(),
                        App.factory().get(BaseClassFactory.CLASS_SEARCH_ACTIVITY));
                intent.putExtra("groupCategories", true);
                intent.putExtra("passBack", true);

                // The distance extras are added only when a last location is known at this moment.
                if(LocationUtils.getLastLocation(getActivity(), true) != null){
                    intent.putExtra("showDistance", true);
                    intent.putExtra("orderByDistance", true);
                    intent.putExtra("placeTypesWithDistance",
                            (Serializable) App.helper().getNearestMeCategories());
                }

                // Selection state is not changed here; it changes only if a place actually comes
                // back.
                startActivityForResult(intent, REQUEST_PLACE);
            }
        });

        Button btnMeetMeContinue = view.findViewById(R.id.btnMeetMeContinue);
        btnMeetMeContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name entry is allowed only once a mode is set; the link itself is built after
                // that screen returns under REQUEST_NAME.
                if (selectedMode == MODE_SELECT_LOCATION ||
                        selectedMode == MODE_CURRENT_LOCATION) {

                    Intent intent = new Intent(getActivity(),
                            App.factory().get(BaseClassFactory.CLASS_MEETME_USERNAME_ACTIVITY));
                    startActivityForResult(intent, REQUEST_NAME);
                } else {
                    Toast.makeText(App.get(), getString(R.string.please_select_a_location),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        //by default current location will be selected
        activateButton(btnMeetMeCurrentLocation);

        selectedMode = MODE_CURRENT_LOCATION;
    }

    /**
     * Clears all four compound drawables, which removes the checkmark that activateButton sets.
     */
    private void deactivateButton(Button button) {
        button.setCompoundDrawablesWithIntrinsicBounds(null, null,
                null, null);
    }

    /**
     * Puts a tinted checkmark on the left of the button; DrawableCompat.wrap returns a drawable
     * that setTint can tint across API levels.
     */
    private void activateButton(Button button) {
        Drawable drawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.checkmark,
                null));
        DrawableCompat.setTint(drawable, getResources().getColor(R.color.app_color_btn_permissions));
        button.setCompoundDrawablesWithIntrinsicBounds(drawable,
                null, null, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and results without data are ignored silently, leaving the current
        // selection untouched.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_PLACE: {
                    // On success the select button shows the place name and takes the checkmark.
                    // On a null place the previous mode stays as it was.
                    Place place = (Place) data.getSerializableExtra("selectedPlace");
                    if (place != null) {
                        showSelectedPlace(place);
                    } else {
                        Toast.makeText(App.get(), getString(R.string.location_information_not_available),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case REQUEST_NAME: {
                    String selectedUsername = data.getStringExtra("selectedUsername");
                    // An empty or null name falls back to the meet_me_here string.
                    if (TextUtils.isEmpty(selectedUsername)) {
                        selectedUsername = getString(R.string.meet_me_here); //default to this if not entered
                    }

                    // URLEncoder turns spaces into '+' and a literal '+' into %2B, so replacing
                    // '+' afterwards only touches former spaces. For example, "Team A" becomes
                    // "Team%20A" and "A+B" becomes "A%2BB".
                    try {
                        // URL-encode the name, with spaces as %20
                        selectedUsername = URLEncoder.encode(selectedUsername.trim(), "UTF-8")
                                .replace("+", "%20");
                    } catch (UnsupportedEncodingException e) {
                        //won't happen
                        selectedUsername = selectedUsername.replace(" ","%20");
                        Log.e(getClass().getSimpleName(),"onActivityResult: selected user name " + selectedUsername, e);
                    }

                    String link = null;
                    String label = null;
                    // The location is read again at this point, so the link carries the fix that
                    // is current when the name screen returns. If both sources now return null,
                    // only a toast is shown and no link is sent.
                    if (selectedMode == MODE_CURRENT_LOCATION) {

                        //if null try getting current location from android api
                        LocationCoordinate destinationLocation =
                                LocationUtils.getLastLocation(getActivity());

                        if (destinationLocation == null) {
                            destinationLocation = LocationUtils.getLastLocationFromAndroidProvider();
                        }

                        if (destinationLocation == null) {
                            Toast.makeText(App.get(), getString(R.string.unable_to_locate_you),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        } else {

                            label = String.format(Locale.getDefault(), "%s!",
                                    getString(R.string.meet_me));

                            // dest_lla carries latitude and longitude formatted with %f (six
                            // decimals) and altitude with one decimal, all in Locale.US.
                            // venue_map_id uses %d, so the selected venue's getMapID must return
                            // an integer type, or String.format throws
                            // IllegalFormatConversionException.
                            link = String.format(Locale.US,
                                    "%s/?app_name=%s&device_type=android&type=meetme&" +
                                            "venue_map_id=%d&dest_lla=%f,%f,%.1f&profile_name=%s",
                                    "https://deeplinks.vendor.example/meetme",
                                    getString(R.string.deep_links_scheme),
                                    App.helper().getSelectedVenue().getMapID(),
                                    destinationLocation.getLatitude(),
                                    destinationLocation.getLongitude(),
                                    destinationLocation.getAltitude(),
                                    selectedUsername
                            );
                        }
                    } else {

                        // This branch uses the chosen place's map ID instead of coordinates;
                        // map_id uses %s, so the ID is inserted as text whatever its type.
                        label = String.format(Locale.getDefault(), "%s %s", getString(R.string.meet_me_at),
                                    selectedPlace.getName());

                        link = String.format(Locale.getDefault(),
                                "%s/?app_name=%s&device_type=android&type=map&venue_map_id=%d&" +
                                        "map_id=%s&profile_name=%s",
                                "https://deeplinks.vendor.example/map",
                                getString(R.string.deep_links_scheme),
                                App.helper().getSelectedVenue().getMapID(),
                                selectedPlace.getMapID(),
                                selectedUsername
                        );
                    }


                    // With no deep link handler registered, the link is built and then dropped
                    // without feedback.
                    if (Medinav.getAppDeepLinkHandler() != null) {
                        Medinav.getAppDeepLinkHandler().handleLink(getActivity(), label, link);
                    }
                }
                break;
                // Reached only for an OK result with data under a request code this fragment did
                // not issue.
                default:
                    Toast.makeText(App.get(), getString(R.string.there_was_an_error),
                            Toast.LENGTH_SHORT).show();
            }
        }
    }
}
