package com.brivitra.patientengagement.happeningsoon.appointmentdetails;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.Event;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import epic.mychart.android.library.OrgServerStandIn;

/**
 * H5: an appointment's and a surgery's details popover lists their procedures, providers and
 * instructions from the server; an event the server doesn't have shows the server error instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppointmentDetailsJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    /** The screen that hosts component fragments, as the timeline's host does. */
    public static class HostActivity extends AppCompatActivity implements IComponentHost {
        public void launchComponentFragment(Fragment fragment, NavigationType type) { }
        public void launchComponentFragment(Fragment fragment, NavigationType type, @Nullable Pair<View, String>[] transitionMapping) { }
        public void closeComponentFragment(int containerViewId) { }
        public void setComponentTitle(String title) { }
        public boolean handleWebServiceTaskFailed(@Nullable WebServiceFailedException exception) { return false; }
        public boolean handleWebServiceTaskFailedAndClose(@Nullable WebServiceFailedException exception) { return false; }
        public void setAllowPopUpInterruptions(boolean allowPopUpInterruptions) { }
    }

    private static Event event(String id, String type, String name) {
        return GsonUtil.getGson().fromJson("{\"EventId\":\"" + id + "\",\"DisplayName\":\"" + name + "\",\"Type\":\"" + type
                + "\",\"Precision\":1,\"StartISOTime\":\"2026-12-18T14:00:00Z\",\"EndISOTime\":\"2026-12-18T14:45:00Z\"}", Event.class);
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Opens the event's details as the timeline opens them and returns the texts of its rows once loaded. */
    private static List<String> openDetails(EncounterContext stay, Event event) {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        Fragment fragment = AppointmentDetailsFragment.newInstance(stay, event);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        long deadline = System.currentTimeMillis() + 10000;
        while (root.findViewById(R.id.timeline_event_details_loading_indicator).getVisibility() == View.VISIBLE
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView list = root.findViewById(R.id.wp_appointment_details_recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 1; i < list.getChildCount(); i++) {
            texts(list.getChildAt(i), out);
        }
        TextView error = root.findViewById(R.id.timeline_event_details_error_label);
        if (error.getVisibility() == View.VISIBLE) {
            out.add(error.getText().toString());
        }
        return out;
    }

    @Test
    public void appointmentAndSurgeryDetailsFromServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IPEOrganization organization = ContextProvider.get().getContext().getOrganization();
        IPEUser user = ContextProvider.get().getContext().getUsers().get(0);
        IPEPatient jordan = mServer.patient("p1", 0);
        IPEEncounter encounter = mServer.encounter("9001", "UCI-9001");
        ContextProvider.get().setPersonList(organization, user, Arrays.asList(user, jordan));
        ContextProvider.get().updateEncounters(organization, user, jordan, Collections.singletonList(encounter));
        EncounterContext stay = new EncounterContext(organization.getIdentifier(), user.getIdentifier(), "p1", "9001");

        assertEquals(Arrays.asList("Procedures", "Inpatient PT", "Providers", "Lee Park, DPT", "Instructions", "Wear shoes with a closed heel."),
                openDetails(stay, event("EV1", "APPOINTMENT", "Physical therapy")));
        assertEquals(Arrays.asList("Procedures", "Arthroscopy, knee", "Providers", "Dana Reyes, MD", "Instructions", "Nothing to eat after midnight."),
                openDetails(stay, event("EV2", "SURGERY", "Knee arthroscopy")));

        assertEquals(Collections.singletonList(app.getString(R.string.wp_generic_servererror)),
                openDetails(stay, event("EV9", "APPOINTMENT", "Not on the schedule")));
    }
}
