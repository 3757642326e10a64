package com.evmetia.medinav3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;
import android.widget.Button;
import android.widget.CheckBox;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.launch.CampusSelectionActivity;
import com.evmetia.medinav3.launch.StartPermissionsActivity;
import com.evmetia.medinav3.main.MainDrawerActivity;
import com.evmetia.medinav3.search.SearchActivity3;
import com.evmetia.medinav3.settings.ReportIssueActivity;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The screens behind the licence, with the SDK set up as MedinavSyncTest does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MedinavScreensTest {

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MedinavSyncTest.startSdkBehindLicence(app);
        Medinav.init(app);
        Medinav.loadMap();
        // Picasso's provider (a manifest entry of its AAR) gives Picasso its context.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @Test
    public void anIssueReportReachesTheHelpdesk() throws Exception {
        Process helpdesk = MedinavSyncTest.startStub("helpdesk");
        try {
            ReportIssueActivity activity = Robolectric.buildActivity(ReportIssueActivity.class).setup().get();
            activity.findViewById(R.id.btnReportIssueWrongRoute).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) activity.findViewById(R.id.editReportIssueDescription)).setText("The route ends at a locked door");
            activity.findViewById(R.id.btnReportIssueSend).performClick();
            waitUntil(() -> activity.isFinishing());
            assertEquals(activity.getString(R.string.report_sent), ShadowToast.getTextOfLatestToast());
        } finally {
            helpdesk.destroy();
            // The next stand-in takes the same port: wait until this one has let it go.
            helpdesk.onExit().join();
        }
    }

    /** Each issue type's button bears a name and opens the report of the type it names. */
    @Test
    public void eachIssueTypeOpensTheReportItNames() throws Exception {
        int[] buttons = {R.id.btnReportIssueNotWorking, R.id.btnReportIssueWrongData, R.id.btnReportIssueWrongRoute, R.id.btnReportIssueFeedback};
        for (int id : buttons) {
            ReportIssueActivity activity = Robolectric.buildActivity(ReportIssueActivity.class).setup().get();
            Button button = activity.findViewById(id);
            assertFalse(button.getText().toString().isEmpty());
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(button.getText().toString(), activity.getSupportActionBar().getTitle().toString());
        }
    }

    @Test
    public void theOnboardingGoesOnToCampusSelectionOnceTheServicesAreOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, StartPermissionsActivity.class).putExtra("startedFromLauncherScreen", true);
        StartPermissionsActivity activity = Robolectric.buildActivity(StartPermissionsActivity.class, intent).setup().get();
        activity.findViewById(R.id.btnPermissionsStart).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.WAKE_LOCK, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        CheckBox agree = activity.findViewById(R.id.chkPermissionsAgreePrivacy);
        if (agree.isShown()) {
            agree.setChecked(true);
        }
        activity.findViewById(R.id.btnPermissionsStart).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CampusSelectionActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void choosingACampusOpensTheMainHubOnItsDirectory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, CampusSelectionActivity.class).putExtra("startedFromLauncherScreen", true);
        CampusSelectionActivity campus = Robolectric.buildActivity(CampusSelectionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = campus.findViewById(R.id.recyclerCampusList);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewById(R.id.btnMainCampusLocationSelect).performClick();
        Intent main = shadowOf(campus).getNextStartedActivity();
        assertEquals(MainDrawerActivity.class.getName(), main.getComponent().getClassName());

        main.putExtra("initialTarget", "didPressDirectory");
        MainDrawerActivity hub = Robolectric.buildActivity(MainDrawerActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tiles = hub.findViewById(R.id.recyclerTileList);
        assertTrue(tiles.getAdapter().getItemCount() > 0);
    }

    /** A top image in the UI config shows on the directory, in this build with no placeholder drawable for it. */
    @Test
    public void theDirectoryOpensWithATopImageConfigured() throws Exception {
        App.ui().initLocalUi();
        String topImage = App.ui().getDirectory().getTopImgUrl();
        App.ui().getDirectory().setTopImgUrl("http://127.0.0.1:8771/images/directory-top.png");
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainDrawerActivity.class)
                    .putExtra("startedFromLauncherScreen", true).putExtra("initialTarget", "didPressDirectory");
            MainDrawerActivity hub = Robolectric.buildActivity(MainDrawerActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView tiles = hub.findViewById(R.id.recyclerTileList);
            assertTrue(tiles.getAdapter().getItemCount() > 0);
        } finally {
            App.ui().getDirectory().setTopImgUrl(topImage);
        }
    }

    @Test
    public void searchingACategoryListsItsPlaces() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity3.class)
                .putExtra("queryKey", "restrooms").putExtra("category_name", "Restrooms");
        SearchActivity3 search = Robolectric.buildActivity(SearchActivity3.class, intent).setup().get();
        waitUntil(() -> {
            RecyclerView list = search.findViewById(R.id.listSearchItems);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
    }

    @Test
    public void theHostsStaffSearchListsTheProviders() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Medinav.searchStaff(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        SearchActivity3 search = Robolectric.buildActivity(SearchActivity3.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = search.findViewById(R.id.listSearchItems);
        assertTrue(list.getAdapter().getItemCount() > 0);
    }

    /** The screen shows the string, and the string is a text, not its resource's name in words. */
    static void assertReadsAsText(int id, CharSequence shown) {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertTrue(shown.toString(), shown.toString().contains(res.getString(id)));
        assertFalse(res.getString(id), res.getString(id).equalsIgnoreCase(res.getResourceEntryName(id).replace('_', ' ')));
    }

    static void waitUntil(java.util.function.BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
