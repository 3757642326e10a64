package com.evmetia.medinav3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evmetia.medinav3.launch.DeepLinkHandler;
import com.evmetia.medinav3.map.MultiMapRouteActivity;
import com.evmetia.medinav3.profile.MeetMeProfileActivity;
import com.evmetia.medinav3.profile.PlaceProfileActivity2;
import com.evmetia.medinav3.routebuilder.RouteEx;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Deep links: the screens that links of the medinav scheme open, behind the licence as in MedinavSyncTest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MedinavLinksTest {
    private AppCompatActivity mHost;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MedinavSyncTest.startSdkBehindLicence(app);
        Medinav.init(app);
        Medinav.loadMap();
        Robolectric.setupContentProvider(PicassoProvider.class);
        mHost = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** Opens a link of the app's own scheme as its deep-link handler does. */
    private Intent open(String link) {
        DeepLinkHandler handler = App.helper().getDeepLinkHandler();
        DeepLinkHandler.Request request = handler.parseUri(Uri.parse("medinav://" + link));
        if (request != null) {
            handler.handleDeepLink(mHost, request, false);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mHost).getNextStartedActivity();
    }

    @Test
    public void placeLinksOpenTheirProfiles() {
        for (String[] place : new String[][] {{"UL1-PS1", "Patient Services"}, {"UL0-RR1", "Restroom"}}) {
            Intent intent = open("map?venue_map_id=1&map_id=" + place[0]);
            assertEquals(PlaceProfileActivity2.class.getName(), intent.getComponent().getClassName());
            PlaceProfileActivity2 profile = Robolectric.buildActivity(PlaceProfileActivity2.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(place[1], ((TextView) profile.findViewById(R.id.txtPlaceProfileTitle)).getText().toString());
        }
        assertNull(open("map?venue_map_id=1&map_id=NO-SUCH-PLACE"));
    }

    /** A place handed over with only its scene position opens its profile; one without any position closes it. */
    @Test
    public void aPlaceProfileTakesTheScenePositionWhenThereIsNoGeoPosition() {
        Intent intent = open("map?venue_map_id=1&map_id=UL1-PS1");
        Place place = (Place) intent.getSerializableExtra("place");
        place.setLocation(new LocationCoordinate(10.0, 20.0, 0.0, false));
        place.setGeoLocation(null);
        PlaceProfileActivity2 profile = Robolectric.buildActivity(PlaceProfileActivity2.class, intent.putExtra("place", place)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Patient Services", ((TextView) profile.findViewById(R.id.txtPlaceProfileTitle)).getText().toString());
        assertFalse(profile.isFinishing());

        place.setLocation(null);
        profile = Robolectric.buildActivity(PlaceProfileActivity2.class, intent.putExtra("place", place)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(profile.isFinishing());
    }

    @Test
    public void routeLinksOpenTheRouteScreen() {
        for (String dest : new String[] {"UL1-PS1", "UL0-RR1"}) {
            Intent intent = open("route?venue_map_id=1&src_map_id=UL0-ENT1&dest_map_id=" + dest);
            assertEquals(MultiMapRouteActivity.class.getName(), intent.getComponent().getClassName());
            RouteEx route = (RouteEx) intent.getSerializableExtra("route");
            assertTrue(route.getLegList().size() > 0);
        }
        assertNull(open("route?venue_map_id=1&src_map_id=UL0-ENT1"));
    }

    @Test
    public void meetMeLinksOpenTheMeetingPoint() {
        for (String name : new String[] {"Ann", "Bob"}) {
            Intent intent = open("meetme?venue_map_id=1&profile_name=" + name + "&dest_lla=40.7645,-73.9538,0");
            assertEquals(MeetMeProfileActivity.class.getName(), intent.getComponent().getClassName());
            Robolectric.buildActivity(MeetMeProfileActivity.class, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(open("meetme?venue_map_id=1&profile_name=Ann&dest_lla=40.7645"));
    }

    @Test
    public void linksWithAVenueOrPointThatIsNoNumberOpenNothing() {
        assertNull(open("map?venue_map_id=main&map_id=UL1-PS1"));
        assertNull(open("meetme?venue_map_id=1&profile_name=Ann&dest_lla=40.7645,west,0"));
    }
}
