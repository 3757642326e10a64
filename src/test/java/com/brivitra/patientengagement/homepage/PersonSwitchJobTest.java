package com.brivitra.patientengagement.homepage;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.api.classes.WPAPIHomepage;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * H1: the person chosen on the homepage is the library's current person, so the links opened afterwards load that
 * person's records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersonSwitchJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    @Test
    public void personChosenOnTheHomepageIsTheCurrentPatient() {
        IPEOrganization organization = ContextProvider.get().getContext().getOrganization();
        IPEUser user = ContextProvider.get().getContext().getUsers().get(0);
        IPEPatient jordan = mServer.patient("p1", 0);
        IPEPatient riley = mServer.patient("p2", 1);
        ContextProvider.get().setPersonList(organization, user, Arrays.asList(jordan, riley));
        HomepageActivity activity = Robolectric.buildActivity(HomepageActivity.class,
                WPAPIHomepage.makeHomepageIntent(RuntimeEnvironment.getApplication(), null)).setup().get();

        activity.selectPerson(riley);
        assertEquals("p2", SessionUtil.getCurrentPatientContext().getPatientId());
        activity.selectPerson(jordan);
        assertEquals("p1", SessionUtil.getCurrentPatientContext().getPatientId());
        activity.finish();
    }
}
