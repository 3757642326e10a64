package com.evmetia.medinav3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.evmetia.medinav3.launch.DeepLinkHandler;
import com.evmetia.medinav3.meetme.MeetMeMainActivity;
import com.evmetia.medinav3.profile.PlaceProfileActivity2;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.data.dao.MapDao;
import com.squareup.picasso.PicassoProvider;

import org.gallelix.nyppatient.nypmychart.NYPApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Place links: a meeting-point link for a chosen place goes to the host app's share sheet and opens the place; behind the licence as in MedinavSyncTest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MedinavMeetMeTest {
    private final List<String> mLinks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MedinavSyncTest.startSdkBehindLicence(app);
        Medinav.init(app);
        Medinav.loadMap();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The host app's handler, as NYPApplication sets it.
        Medinav.setAppDeepLinkHandler(NYPApplication.SHARE_LINKS);
    }

    /** Chooses a place in the search screen and a name in the name screen, as their results come back. */
    private void meetAt(String placeMapId, String name) {
        MeetMeMainActivity activity = Robolectric.buildActivity(MeetMeMainActivity.class).setup().get();
        search(activity, placeMapId);
        name(activity, name);
    }

    /** The search screen comes back with the place, or with none for a null id. */
    private void search(MeetMeMainActivity activity, String placeMapId) {
        activity.findViewById(R.id.btnMeetMeSelectLocation).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        Intent place = placeMapId == null ? new Intent()
                : new Intent().putExtra("selectedPlace", new MapDao(App.helper().getSelectedMapId()).getPlaceByMapId(placeMapId));
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, place);
    }

    /** Continues to the name screen, which comes back with the name; the link goes to the share sheet. */
    private void name(MeetMeMainActivity activity, String name) {
        activity.findViewById(R.id.btnMeetMeContinue).performClick();
        Intent username = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(username, Activity.RESULT_OK, new Intent().putExtra("selectedUsername", name));
        shadowOf(Looper.getMainLooper()).idle();
        // The host app's handler offers the link in the share sheet.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        mLinks.add(share.getStringExtra(Intent.EXTRA_SUBJECT) + "|" + share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aChosenPlaceAndNameMakeTheMeetingLink() {
        meetAt("UL1-PS1", "Ann Lee");
        meetAt("UP1-GAR1", "");
        String base = "https://deeplinks.vendor.example/map/?app_name=medinav&device_type=android&type=map&venue_map_id=1";
        assertEquals("Meet me at Patient Services|" + base + "&map_id=UL1-PS1&profile_name=Ann%20Lee", mLinks.get(0));
        // No name entered: the code's default name.
        assertEquals("Meet me at Visitor Garage|" + base + "&map_id=UP1-GAR1&profile_name=Meet%20me%20here", mLinks.get(1));

        // The link, opened on the other phone, shows the place's profile: as it is, and in the
        // app's scheme that it names (app_name), the form its link page hands to the app.
        Uri shared = Uri.parse(mLinks.get(0).split("\\|")[1]);
        Uri inApp = Uri.parse(shared.getQueryParameter("app_name") + "://map?" + shared.getEncodedQuery());
        for (Uri link : new Uri[] {shared, inApp}) {
            AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            DeepLinkHandler handler = App.helper().getDeepLinkHandler();
            handler.handleDeepLink(host, handler.parseUri(link), false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(PlaceProfileActivity2.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theChosenPlaceOutlastsARotationAndASearchWithoutAPlace() {
        ActivityController<MeetMeMainActivity> screen = Robolectric.buildActivity(MeetMeMainActivity.class).setup();
        search(screen.get(), "UL1-PS1");
        MeetMeMainActivity activity = screen.recreate().get();
        search(activity, null);
        name(activity, "Ann");
        assertEquals("Meet me at Patient Services|https://deeplinks.vendor.example/map/?app_name=medinav&device_type=android"
                + "&type=map&venue_map_id=1&map_id=UL1-PS1&profile_name=Ann", mLinks.get(0));
    }

    @Test
    public void theCurrentLocationGoesIntoTheLinkWithDecimalPointsInAnyLocale() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            MeetMeMainActivity activity = Robolectric.buildActivity(MeetMeMainActivity.class).setup().get();
            LocationCoordinate here = new LocationCoordinate(40.7016, -73.9505, -3.0, true);
            here.setTime(System.currentTimeMillis());
            activity.onUpdateLocation(here);
            name(activity, "Ann");
        } finally {
            Locale.setDefault(locale);
        }
        assertTrue(mLinks.get(0), mLinks.get(0).endsWith("&dest_lla=40.701600,-73.950500,-3.0&profile_name=Ann"));
    }
}
