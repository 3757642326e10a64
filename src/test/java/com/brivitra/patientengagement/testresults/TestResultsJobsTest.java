package com.brivitra.patientengagement.testresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.testresults.models.TestResult2;
import com.brivitra.patientengagement.testresults.models.TestResultList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import epic.mychart.android.library.OrgServerStandIn;

/**
 * H3: a patient's results are listed page after page from the server; an encounter's list is
 * filtered to that encounter, and an encounter the server doesn't know gives an error notice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TestResultsJobsTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    /**
     * Opens the results screen as the registry gives it and returns the names listed once it has loaded: the screen's
     * loading view gone and no loading row left at the list's end (each further page is asked for when that row shows).
     */
    private static List<String> openResults(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.wp_testreults_recyclerview);
        View loading = fragment.getView().findViewById(R.id.wp_testresults_loading);
        List<String> names = new ArrayList<>();
        boolean more = true;
        long deadline = System.currentTimeMillis() + 30000;
        while ((more || loading.getVisibility() == View.VISIBLE) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            names.clear();
            more = false;
            for (int i = 0; i < list.getChildCount(); i++) {
                more |= list.getChildAt(i) instanceof ProgressBar;
                TextView title = list.getChildAt(i).findViewById(R.id.wp_testresultslistitem_title);
                if (title != null) {
                    names.add(title.getText().toString());
                }
            }
        }
        return names;
    }

    @Test
    public void resultsListedPagedAndFilteredByEncounter() throws Exception {
        IPEOrganization organization = ContextProvider.get().getContext().getOrganization();
        IPEUser user = ContextProvider.get().getContext().getUsers().get(0);
        IPEPatient jordan = mServer.patient("p1", 0);
        ContextProvider.get().setPersonList(organization, user, Arrays.asList(user, jordan));
        ContextProvider.get().updateEncounters(organization, user, jordan, Arrays.asList(mServer.encounter("9001", "UCI-9001"), mServer.encounter("9001X", "UCI-9001")));
        ITestResultsComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);

        // All of Jordan's results, two pages of them.
        PatientContext patientContext = new PatientContext(organization.getIdentifier(), user.getIdentifier(), "p1");
        assertEquals(Arrays.asList("Basic metabolic panel", "Complete blood count", "Chest X-ray"),
                openResults(api.getTestResultsFragment(patientContext, null)));

        // Those of the hospital stay only.
        EncounterContext stay = new EncounterContext(organization.getIdentifier(), user.getIdentifier(), "p1", "9001");
        assertEquals(Arrays.asList("Basic metabolic panel", "Complete blood count"), openResults(api.getTestResultsFragment(stay, null)));

        // An encounter the server doesn't have: nothing listed, an error notice instead.
        ShadowToast.reset();
        EncounterContext unknown = new EncounterContext(organization.getIdentifier(), user.getIdentifier(), "p1", "9001X");
        assertEquals(Collections.emptyList(), openResults(api.getTestResultsFragment(unknown, null)));
        assertTrue(ShadowToast.shownToastCount() > 0);
    }

    @Test
    public void aListedResultIsPassedOnInAParcel() throws Exception {
        IPEOrganization organization = ContextProvider.get().getContext().getOrganization();
        IPEUser user = ContextProvider.get().getContext().getUsers().get(0);
        ContextProvider.get().setPersonList(organization, user, Arrays.asList(user, mServer.patient("p1", 0)));
        PatientContext patientContext = new PatientContext(organization.getIdentifier(), user.getIdentifier(), "p1");
        TestResultList[] page = new TestResultList[1];
        TestResultsServiceProvider.getInstance().createPatientResultsService(patientContext)
                .setCompleteListener(list -> page[0] = list).run();
        long deadline = System.currentTimeMillis() + 10000;
        while (page[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The server's results carry no provider photo flag.
        TestResult2 result = page[0].getTestList()[0];
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(result, 0);
        parcel.setDataPosition(0);
        TestResult2 copy = parcel.readParcelable(TestResult2.class.getClassLoader());
        assertEquals(result.getName(), copy.getName());
        assertFalse(copy.hasImageOnBlob());
    }
}

