package com.evmetia.medinav3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evmetia.medinav3.map.MixedMapFragment;
import com.evmetia.medinav3.parking.ParkingPlannerActivity;
import com.evmetia.medinav3.parking.ParkingPlannerFragment;
import com.evmetia.medinav3.parking.SaveMyCarActivity;
import com.evmetia.medinav3.parking.SaveMyCarManualActivity;
import com.evmetia.medinav3.utils.ParkingUtils;
import com.evmetia.medinav3.utils.SharedPreferencesUtils;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.data.dao.MapDao;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Save my car, auto and manual, at the garage of locations.db; behind the licence as in MedinavSyncTest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MedinavParkingTest {

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MedinavSyncTest.startSdkBehindLicence(app);
        Medinav.init(app);
        Medinav.loadMap();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    private static LocationCoordinate fix(double lat, double lng, double alt) {
        LocationCoordinate here = new LocationCoordinate(lat, lng, alt, true);
        here.setProviderName("NAOSDK");
        here.setInside(true);
        here.setTime(System.currentTimeMillis());
        return here;
    }

    private static Place savedPlace() {
        return (Place) SharedPreferencesUtils.getFromPreferences(App.get(), ParkingUtils.MY_SAVED_CAR_PLACE_PREFERENCE_KEY, Place.class);
    }

    @Test
    public void aFixInTheGarageSavesTheCarThere() {
        SaveMyCarActivity activity = Robolectric.buildActivity(SaveMyCarActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.onUpdateLocation(fix(40.7016, -73.9505, -3.0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Parking Garage - Level P1",
                ((TextView) activity.findViewById(R.id.txtSaveMyCarPlaceAddress)).getText().toString());
        activity.findViewById(R.id.btnSaveMyCarSaveLocation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("UP1-GAR1", savedPlace().getMapID());
    }

    /** The user leaves the parking planner as soon as its inside map is ready, before the map's markers are placed. */
    @Test
    public void leavingThePlannerAsItsMapGetsReadyIsNoCrash() throws Exception {
        ActivityController<ParkingPlannerActivity> planner = Robolectric.buildActivity(ParkingPlannerActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = planner.get().getSupportFragmentManager().findFragmentByTag(ParkingPlannerFragment.class.getSimpleName());
        MixedMapFragment map = (MixedMapFragment) fragment.getChildFragmentManager().findFragmentByTag(MixedMapFragment.TAG);
        MedinavScreensTest.waitUntil(map::insideIsMapReady);
        planner.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens the manual save screen on a place, as the parking planner does, and gives its question. */
    private SaveMyCarManualActivity openManual(String placeMapId) throws Exception {
        Place place = new MapDao(App.helper().getSelectedMapId()).getPlaceByMapId(placeMapId);
        Intent intent = new Intent(App.get(), SaveMyCarManualActivity.class).putExtra("place", place)
                .putExtra("mapMode", "inside");
        SaveMyCarManualActivity activity = Robolectric.buildActivity(SaveMyCarManualActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void theGarageChosenByHandIsSavedAfterTheQuestion() throws Exception {
        SaveMyCarManualActivity activity = openManual("UP1-GAR1");
        String question = ((TextView) activity.findViewById(R.id.txtDialogMessage)).getText().toString();
        assertTrue(question, question.endsWith("Parking Garage - Level P1?"));
        activity.findViewById(R.id.btnDialogPositive).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("UP1-GAR1", savedPlace().getMapID());

        // A place that is no parking is questioned as such.
        question = ((TextView) openManual("UL0-RR1").findViewById(R.id.txtDialogMessage)).getText().toString();
        assertTrue(question, question.startsWith(App.get().getString(R.string.current_location_not_parking)));
    }
}
