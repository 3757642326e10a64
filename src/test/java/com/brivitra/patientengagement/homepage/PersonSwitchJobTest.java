package com.brivitra.patientengagement.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuthenticationStatusHolder;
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

    /** The homepage for jsmith, whose account lists Jordan (p1) and Riley (p2). */
    private HomepageActivity openHomepage(IPEPatient jordan, IPEPatient riley) {
        IPEOrganization organization = ContextProvider.get().getContext().getOrganization();
        IPEUser user = ContextProvider.get().getContext().getUsers().get(0);
        ContextProvider.get().setPersonList(organization, user, Arrays.asList(jordan, riley));
        return Robolectric.buildActivity(HomepageActivity.class,
                WPAPIHomepage.makeHomepageIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
    }

    @Test
    public void personChosenOnTheHomepageIsTheCurrentPatient() {
        IPEPatient jordan = mServer.patient("p1", 0);
        IPEPatient riley = mServer.patient("p2", 1);
        HomepageActivity activity = openHomepage(jordan, riley);

        activity.selectPerson(riley);
        assertEquals("p2", SessionUtil.getCurrentPatientContext().getPatientId());
        activity.selectPerson(jordan);
        assertEquals("p1", SessionUtil.getCurrentPatientContext().getPatientId());
        activity.finish();
    }

    /** H2: "Log out" in the person menu ends the session and starts the app over. */
    @Test
    public void logOutInThePersonMenuEndsTheSession() {
        HomepageActivity activity = openHomepage(mServer.patient("p1", 0), mServer.patient("p2", 1));
        activity.getHeader().findViewById(R.id.wp_tap_target_proxy).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ArrayList<View> logOut = new ArrayList<>();
        activity.getHeader().findViewsWithText(logOut, "Log out", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        logOut.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(WPAPIAuthenticationStatus.NOT_AUTHENTICATED, AuthenticationStatusHolder.getAuthenticationStatus());
        assertEquals(MyChartManager.getLaunchIntent(activity).getComponent(), shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
