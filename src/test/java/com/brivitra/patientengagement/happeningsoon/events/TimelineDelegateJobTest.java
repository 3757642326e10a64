package com.brivitra.patientengagement.happeningsoon.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.TaskDetailsFragment;
import com.brivitra.patientengagement.happeningsoon.timeline.TimelineWidgetFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import epic.mychart.android.library.OrgServerStandIn;

/**
 * H5: the timeline loads the stay's events around today from the server through its delegate, and
 * tapping the nursing task opens its details: done, and who documented it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimelineDelegateJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    /** The screen that hosts the timeline and the popovers it opens. */
    public static class HostActivity extends AppCompatActivity implements IComponentHost {
        final List<Fragment> launched = new ArrayList<>();
        public void launchComponentFragment(Fragment fragment, NavigationType type) { launched.add(fragment); }
        public void launchComponentFragment(Fragment fragment, NavigationType type, @Nullable Pair<View, String>[] transitionMapping) { launched.add(fragment); }
        public void closeComponentFragment(int containerViewId) { }
        public void setComponentTitle(String title) { }
        public boolean handleWebServiceTaskFailed(@Nullable WebServiceFailedException exception) { return false; }
        public boolean handleWebServiceTaskFailedAndClose(@Nullable WebServiceFailedException exception) { return false; }
        public void setAllowPopUpInterruptions(boolean allowPopUpInterruptions) { }
    }

    private static void waitWhileVisible(View view) {
        long deadline = System.currentTimeMillis() + 10000;
        while (view.getVisibility() == View.VISIBLE && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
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

    @Test
    public void timelineOfTheStayOpensTheNursingTask() throws Exception {
        IPEOrganization organization = ContextProvider.get().getContext().getOrganization();
        IPEUser user = ContextProvider.get().getContext().getUsers().get(0);
        IPEPatient jordan = mServer.patient("p1", 0);
        IPEEncounter encounter = mServer.encounter("9001", "UCI-9001");
        ContextProvider.get().setPersonList(organization, user, Arrays.asList(user, jordan));
        ContextProvider.get().updateEncounters(organization, user, jordan, Collections.singletonList(encounter));
        EncounterContext stay = new EncounterContext(organization.getIdentifier(), user.getIdentifier(), "p1", "9001");

        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        Fragment timeline = TimelineWidgetFragment.newInstance(stay, new TimelineDelegate(stay));
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, timeline).commitNow();
        waitWhileVisible(timeline.getView().findViewById(R.id.timeline_loading));

        // from midnight yesterday to midnight the day after tomorrow: the visit, the therapy, the task, the surgery
        RecyclerView list = timeline.getView().findViewById(R.id.timeline_recycler_view);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        assertEquals(4, adapter.getItemCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            String name = ((TextView) holder.itemView.findViewById(R.id.timeline_event_description)).getText().toString();
            names.add(name);
            if (name.equals("Vital signs check")) {
                holder.itemView.performClick();
            }
        }
        assertTrue(names.toString(), names.contains("Knee arthroscopy"));

        assertEquals(1, activity.launched.size());
        Fragment details = activity.launched.get(0);
        assertTrue(details instanceof TaskDetailsFragment);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, details).commitNow();
        waitWhileVisible(details.getView().findViewById(R.id.timeline_event_details_loading_indicator));
        RecyclerView rows = details.getView().findViewById(R.id.timeline_event_details_recyclerview);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        List<String> out = new ArrayList<>();
        texts(rows.getChildAt(1), out);
        assertEquals(Arrays.asList("Done", "Documented by Chris Bell, RN"), out);
    }

    /** A stay the app holds no encounter for ends its loading with the error. */
    @Test
    public void timelineWithoutTheEncounterShowsTheError() {
        IPEOrganization organization = ContextProvider.get().getContext().getOrganization();
        IPEUser user = ContextProvider.get().getContext().getUsers().get(0);
        EncounterContext stay = new EncounterContext(organization.getIdentifier(), user.getIdentifier(), "p1", "9002");

        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        Fragment timeline = TimelineWidgetFragment.newInstance(stay, new TimelineDelegate(stay));
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, timeline).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, timeline.getView().findViewById(R.id.timeline_loading).getVisibility());
        assertEquals(activity.getString(R.string.wp_generic_servererror),
                ((TextView) timeline.getView().findViewById(R.id.timeline_error_label)).getText().toString());
    }
}
