package com.evmetia.medinav3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.main.MainDrawerActivity;
import com.evmetia.medinav3.map.MixedMapFragment;
import com.evmetia.medinav3.map.MultiMapRouteActivity;
import com.evmetia.medinav3.parking.SaveMyCarActivity;
import com.evmetia.medinav3.profile.PlaceProfileActivity2;
import com.evmetia.medinav3.search.SearchActivity3;
import com.evmetia.medinav3.ui.RankingDialog;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.map.model.RouteStep;
import com.google.android.gms.maps.SupportMapFragment;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Inside and outdoor maps: a route from a search to the route screen, the map's floors; behind the licence as in MedinavSyncTest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MedinavRouteTest {

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MedinavSyncTest.startSdkBehindLicence(app);
        Medinav.init(app);
        Medinav.loadMap();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @Test
    public void directionsToAPlaceFoundBySearchShowItsRoute() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity3.class)
                .putExtra("queryKey", "restrooms").putExtra("category_name", "Restrooms");
        SearchActivity3 search = Robolectric.buildActivity(SearchActivity3.class, intent).setup().get();
        MedinavScreensTest.waitUntil(() -> {
            RecyclerView list = search.findViewById(R.id.listSearchItems);
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 1;
        });
        RecyclerView list = search.findViewById(R.id.listSearchItems);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layoutSearchListItem).performClick();
        PlaceProfileActivity2 profile = Robolectric.buildActivity(PlaceProfileActivity2.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        profile.onUpdateLocation(new LocationCoordinate(40.7002, -73.9502, 0.0, false));
        profile.findViewById(R.id.btnPlaceProfileDirections).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        MultiMapRouteActivity route = Robolectric.buildActivity(MultiMapRouteActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String info = ((TextView) route.findViewById(R.id.txtMapRouteInfo)).getText().toString();
        assertTrue(info, info.contains("Main Entrance") && info.contains("Restroom"));
        String steps = ((TextView) route.findViewById(R.id.txtMapRouteInstructionStepCount2)).getText().toString();
        assertTrue(steps, steps.matches(" ?1 / +[1-9]\\d*"));
    }

    @Test
    public void aStepGivenInFeetReadsInMetersWhenItsDistanceIsUnknown() {
        RouteStep step = new RouteStep();
        step.setDistanceInstruction(-1.0);
        step.setInstruction("Walk 100 feet to the elevator");
        assertEquals("Walk 30 meters to the elevator", step.getInstructionMeters());
    }

    /** The rating the route screen asks for at the route's end, when the venue makes it mandatory, stays on back. */
    @Test
    public void aMandatoryRatingStaysOnBack() {
        SaveMyCarActivity activity = Robolectric.buildActivity(SaveMyCarActivity.class).setup().get();
        RankingDialog dialog = RankingDialog.newInstance("Rate your experience", "Leave feedback", "No thanks",
                RankingDialog.RankingStyle.STARS, false, false, true, true);
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getDialog() != null && dialog.getDialog().isShowing());
    }

    @Test
    public void theInsideMapChangesFloorFromItsList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainDrawerActivity.class)
                .putExtra("startedFromLauncherScreen", true).putExtra("initialTarget", "didPressMap");
        MainDrawerActivity hub = Robolectric.buildActivity(MainDrawerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Button floorButton = hub.findViewById(R.id.buttonMapSelectFloor);
        floorButton.performClick();
        RecyclerView floors = hub.findViewById(R.id.recyclerFloorList);
        floors.measure(0, 0);
        floors.layout(0, 0, 1000, 2000);
        // The main building's two floors, the garage level and the outside layer of locations.db.
        assertEquals(4, floors.getAdapter().getItemCount());
        // Outside is listed first, then the floors.
        TextView second = floors.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.txtFloorName);
        assertEquals("Floor 2", second.getText().toString());
        second.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Floor 2", floorButton.getText().toString());
        assertEquals("Main Building", ((TextView) hub.findViewById(R.id.txtMapBuildingBanner)).getText().toString());
    }

    @Test
    public void theOutdoorMapSitsInItsContainerAndIsAskedForOnlyWithPlayServices() {
        SaveMyCarActivity activity = Robolectric.buildActivity(SaveMyCarActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MixedMapFragment map = (MixedMapFragment) activity.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag(MixedMapFragment.TAG);
        SupportMapFragment outside = map.getOutsideMapFragment();
        assertEquals(R.id.outsideMapContainer, ((View) outside.getView().getParent()).getId());
        // Robolectric has no Google Play services: the map stays unrequested and the indoor map is shown.
        assertFalse(map.outsideMapIsAvailable());
        assertFalse(map.outsideMapIsReady());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.insideMapContainer).getVisibility());
    }
}
