package com.brivitra.patientengagement.homepage.onboarding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.R;

import epic.mychart.android.library.OrgServerStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The home onboarding pages: the first page offers the welcome video once the stand-in gives its
 * link, Next moves on, and Next on the last page completes onboarding.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnboardingPagesJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    @Test
    public void welcomePageOffersTheVideoAndTheLastPageCompletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OrganizationContext organizationContext = ContextProvider.get().getContext();
        UserContext userContext = ContextProvider.get().getContext(organizationContext.getOrganization(), (IPEUser) organizationContext.getUsers().get(0));

        List<String> steps = new ArrayList<>();
        OnboardingNavigator navigator = new OnboardingNavigator() {
            public void previous() { steps.add("previous"); }
            public void next() { steps.add("next"); }
            public void complete() { steps.add("complete"); }
        };
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WelcomeOnboardingFragment welcome = WelcomeOnboardingFragment.newInstance(userContext, true, false);
        welcome.setListener(navigator);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, welcome).commitNow();
        assertEquals(app.getString(R.string.wp_home_onboarding_welcome_title),
                ((TextView) welcome.requireView().findViewById(R.id.wp_onboarding_title)).getText().toString());
        View videoButton = welcome.requireView().findViewById(R.id.wp_onboarding_video);
        long deadline = System.currentTimeMillis() + 10000;
        while (videoButton.getVisibility() != View.VISIBLE && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, videoButton.getVisibility());
        welcome.requireView().findViewById(R.id.wp_onboarding_next).performClick();

        ProxiesOnboardingFragment proxies = ProxiesOnboardingFragment.newInstance(userContext, false, true);
        proxies.setListener(navigator);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, proxies).commitNow();
        proxies.requireView().findViewById(R.id.wp_onboarding_next).performClick();
        assertEquals(List.of("next", "complete"), steps);
    }
}
