/*
 * Parking place profile that hands the chosen place back to its caller. Besides the shared place
 * profile setup, it reads the directory flag and the parking place from the arguments and binds
 * the place profile views by id. Its main button sets an OK result carrying the place under
 * "selectedPlace" and finishes the activity. When the screen is opened from the directory and a
 * last location is known, the directions button is relabeled with the save car location string.
 */
package com.evmetia.medinav3.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evmetia.medinav3.R;
import com.evmetia.medinav3.map.MixedMapFragment;
import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.sdk.core.model.Place;

import java.util.Objects;

public class ParkingPlaceProfileFragment2 extends PlaceProfileFragment2 implements MixedMapFragment.MapReadyListener {

    public static final String TAG = ParkingPlaceProfileFragment2.class.getSimpleName();

    private Button btnPlaceProfileDirections;
    private Place parkingPlace;
    private boolean paramFromDirectory = false;

    @Override
    int getLayoutId() {
        return R.layout.fragment_parking_place_profile;
    }

    @Override
    protected void initParams(Bundle args) {
        // The parent's parameters are read first, then the two added here.
        super.initParams(args);

        if (args != null) {
            // A missing flag defaults to false, so the directions button keeps its original text.
            this.paramFromDirectory = args.getBoolean("fromDirectory", false);
            this.parkingPlace = (Place) args.getSerializable("place");
        }
    }

    @Override
    protected View.OnClickListener getMainButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The Serializable place read from the arguments goes back in the result. It is
                // null when no "place" argument was given.
                data.putExtra("selectedPlace", parkingPlace);
                // requireNonNull stops here if the fragment is detached, and the next getActivity
                // call relies on that check having passed.
                Objects.requireNonNull(getActivity()).setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        };
    }

    @Override
    protected void initHandlers(View view) {
        // The parent binds its views first, then these ids from the parking layout are assigned to
        // the inherited fields, so those fields hold the views found here.
        super.initHandlers(view);
        layoutProfileContainer = view.findViewById(R.id.layoutPlaceProfileContainer);
        layoutProfileHeader = view.findViewById(R.id.layoutPlaceProfileHeader);
        layoutProfileImage = view.findViewById(R.id.layoutPlaceProfileImage);
        layoutProfileDescription = view.findViewById(R.id.layoutPlaceProfileDescription);
        layoutProfileOptions = view.findViewById(R.id.layoutPlaceProfileOptions);
        layoutProfileRecommendedParking = view.findViewById(R.id.layoutPlaceProfileRecommendedParking);

        txtPlaceProfileSubtitle = view.findViewById(R.id.txtPlaceProfileSubtitle);
        txtPlaceProfileAddress = view.findViewById(R.id.txtPlaceProfileAddress);
        // The directions button is kept in this class so initViews can relabel it.
        btnPlaceProfileDirections = view.findViewById(R.id.btnPlaceProfileDirections);
        txtPlaceProfileDescription = view.findViewById(R.id.txtPlaceProfileDescription);
        txtPlaceProfileRecommendedParking = view.findViewById(R.id.txtPlaceProfileRecommendedParking);
        btnPlaceProfileParkingGarage = view.findViewById(R.id.btnPlaceProfileParkingGarage);
        txtPlaceProfileParkingGarage = view.findViewById(R.id.txtPlaceProfileParkingGarage);
        btnPlaceProfileParkingOther = view.findViewById(R.id.btnPlaceProfileParkingOther);
        txtPlaceProfileParkingOther = view.findViewById(R.id.txtPlaceProfileParkingOther);
        imgPlaceProfileCover = view.findViewById(R.id.imgPlaceProfileCover);
        txtPlaceProfilePhone = view.findViewById(R.id.txtPlaceProfilePhone);
        txtPlaceProfileWebsite = view.findViewById(R.id.txtPlaceProfileWebsite);
        txtPlaceProfileAddToFavorites = view.findViewById(R.id.txtPlaceProfileAddToFavorites);
        txtPlaceProfileShareLocation = view.findViewById(R.id.txtPlaceProfileShareLocation);
    }

    @Override
    void initViews() {
        // The parent fills the views first, so the relabel below is the last text set here.
        super.initViews();

        // customize directions button depending if fragment was started from Directory or other component
        if(this.paramFromDirectory && LocationUtils.getLastLocation(getActivity(), true) != null) {
            btnPlaceProfileDirections.setText(getString(R.string.save_car_location));
        }

    }
}
