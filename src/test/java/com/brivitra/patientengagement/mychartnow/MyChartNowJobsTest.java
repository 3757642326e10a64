package com.brivitra.patientengagement.mychartnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.mychartnow.activities.MyChartNowWelcomePopupActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.components.MyChartNowComponents;

/**
 * H7: the MyChart Now screen of a patient in hospital, opened from the component registry: its
 * activities with their badges, the welcome message shown once, an activity opening its screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyChartNowJobsTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();
    private IPEOrganization mOrganization;
    private IPEUser mUser;
    private IMyChartNowComponentAPI mApi;
    private AppCompatActivity mActivity;

    private IPEPatient patient(String id, int index, String nowContextId) {
        return mServer.patient(id, index, "getNowContextId", nowContextId, "getNickname", "Jordan",
                "getAlerts", new ArrayList<>(), "hasSecurityPoint", true);
    }

    @Before
    public void setUp() throws Exception {
        mOrganization = ContextProvider.get().getContext().getOrganization();
        mUser = ContextProvider.get().getContext().getUsers().get(0);
        ContextProvider.get().setPersonList(mOrganization, mUser, Arrays.asList(mUser, patient("p1", 0, "1"), patient("p2", 1, null)));
        mApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        mActivity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private PatientContext context(String patientId) {
        return new PatientContext(mOrganization.getIdentifier(), mUser.getIdentifier(), patientId);
    }

    /** Opens the patient's MyChart Now screen as the library hands it to an app; returns its activity rows once loaded. */
    private ViewGroup open(String patientId) {
        Fragment now = mApi.getMyChartNowWidgetFragment(context(patientId));
        mActivity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, MyChartNowComponents.wrapFragment(now)).commitNow();
        return waitForRows(now);
    }

    private static ViewGroup waitForRows(Fragment now) {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup rows = now.getView().findViewById(R.id.wp_mychart_now_activity_list);
            if (rows != null && rows.getChildCount() > 0) {
                return rows;
            }
        }
        return null;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.wp_now_activity_button_title)).getText().toString();
    }

    @Test
    public void activitiesListedWithBadgesAndRefreshedWhenInvalidated() throws Exception {
        // No visit under way: no MyChart Now screen.
        assertNull(mApi.getMyChartNowWidgetFragment(context("p2")));

        ViewGroup rows = open("p1");
        assertNotNull(rows);
        // The care team shows as a widget; test results as a row with its two new results badged.
        assertEquals(1, rows.getChildCount());
        View row = rows.getChildAt(0);
        assertEquals("Test results", title(row));
        assertEquals(View.VISIBLE, row.findViewById(R.id.wp_now_activity_button_badge).getVisibility());

        // Another visit's invalidation is ignored; this visit's asks the server for the count again.
        Application app = RuntimeEnvironment.getApplication();
        mApi.invalidateFeatureBadge(app, new BedsideContext(mOrganization.getIdentifier(), mUser.getIdentifier(), "p1", "1234"), "TestResults");
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(row, rows.getChildAt(0));
        mApi.invalidateFeatureBadge(app, new BedsideContext(mOrganization.getIdentifier(), mUser.getIdentifier(), "p1", "9001"), "TestResults");
        long deadline = System.currentTimeMillis() + 30000;
        while (rows.getChildAt(0) == row && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotSame(row, rows.getChildAt(0));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.wp_now_activity_button_badge).getVisibility());
    }

    @Test
    public void welcomeShownUntilDismissed() throws Exception {
        open("p1");
        Intent welcome = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(MyChartNowWelcomePopupActivity.class.getName(), welcome.getComponent().getClassName());

        MyChartNowWelcomePopupActivity popup = Robolectric.buildActivity(MyChartNowWelcomePopupActivity.class, welcome).setup().get();
        assertEquals("Welcome to Main Campus", ((TextView) popup.findViewById(R.id.wp_now_welcome_header)).getText().toString());
        assertTrue(((TextView) popup.findViewById(R.id.wp_now_welcome_message)).getText().toString().startsWith("Welcome to 4 West"));
        popup.findViewById(R.id.wp_now_welcome_dismiss).performClick();
        assertEquals(1, shadowOf(popup).getResultCode());
        shadowOf(mActivity).receiveResult(welcome, shadowOf(popup).getResultCode(), null);

        // Dismissed for this visit: opening the screen again shows no welcome.
        mActivity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        open("p1");
        assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
    }

    @Test
    public void activityOpensItsScreen() throws Exception {
        ViewGroup rows = open("p1");
        rows.getChildAt(0).performClick();
        List<String> opened = new ArrayList<>();
        for (Intent intent = shadowOf(mActivity).getNextStartedActivity(); intent != null; intent = shadowOf(mActivity).getNextStartedActivity()) {
            if (ComponentActivity.class.getName().equals(intent.getComponent().getClassName())) {
                opened.add(intent.getStringExtra(".components.ComponentActivity#fragmentClass"));
            }
        }
        assertEquals(Arrays.asList("com.brivitra.patientengagement.testresults.ui.TestResultsFragment"), opened);
    }
}
