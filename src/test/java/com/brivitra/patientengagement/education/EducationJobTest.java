package com.brivitra.patientengagement.education;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IEducationWebViewComponentAPI;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;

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

/**
 * H8: the education titles of a patient, and of one hospital stay, listed from the server by the
 * education component; a stay the server doesn't know gives an error message instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EducationJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    /** Opens the education screen as the component gives it; returns its rows' titles, or its message, once shown. */
    private static List<String> open(Intent intent) {
        EducationActivity activity = Robolectric.buildActivity(EducationActivity.class, intent).setup().get();
        List<String> rows = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 30000;
        while (rows.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = activity.findViewById(R.id.wp_education_titles_list);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            rows.clear();
            TextView message = activity.findViewById(R.id.wp_education_titles_message);
            if (message.getVisibility() == View.VISIBLE) {
                rows.add(message.getText().toString());
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                TextView title = row.findViewById(R.id.title_label);
                rows.add(title != null ? title.getText().toString() : ((TextView) row).getText().toString());
            }
        }
        return rows;
    }

    @Test
    public void titlesListedForPatientAndStay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IPEOrganization organization = ContextProvider.get().getContext().getOrganization();
        IPEUser user = ContextProvider.get().getContext().getUsers().get(0);
        IPEPatient jordan = mServer.patient("p1", 0);
        ContextProvider.get().setPersonList(organization, user, Arrays.asList(user, jordan));
        ContextProvider.get().updateEncounters(organization, user, jordan, Arrays.asList(mServer.encounter("9001", "UCI-9001"), mServer.encounter("9001X", "UCI-9001")));
        IEducationWebViewComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Education, IEducationWebViewComponentAPI.class);

        PatientContext all = new PatientContext(organization.getIdentifier(), user.getIdentifier(), "p1");
        assertEquals(Arrays.asList("In progress", "Caring for your incision", "Managing blood pressure", "Complete", "Fall prevention"),
                open(api.getEducationActivityIntent(all, app, null, null, null, null)));

        BedsideContext stay = new BedsideContext(organization.getIdentifier(), user.getIdentifier(), "p1", "9001");
        assertEquals(Arrays.asList("In progress", "Caring for your incision", "Complete", "Fall prevention"),
                open(api.getEducationActivityIntent(stay, app, null, null, null, null)));

        BedsideContext unknown = new BedsideContext(organization.getIdentifier(), user.getIdentifier(), "p1", "9001X");
        assertEquals(Arrays.asList(app.getString(R.string.wp_generic_servererror)),
                open(api.getEducationActivityIntent(unknown, app, null, null, null, null)));
    }
}
