package epic.mychart.android.library.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.homepage.HomePageComponentAPI;
import com.brivitra.patientengagement.homepage.HomepageActivity;

import epic.mychart.android.library.api.classes.WPAPIApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A deep link is routed to the screen of the component registered for its feature.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeepLinkRouterJobTest {

    @Test
    public void homeLinkOpensTheHomepageAndAnUnknownFeatureNothing() {
        Application application = RuntimeEnvironment.getApplication();
        WPAPIApplication.initializeApplication(application);
        // The homepage component as start-up registers it (another test class may have put its own in its place).
        ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.HomePage, new HomePageComponentAPI());

        DeepLinkRouter.launchActivity(application, null, DeepLinkRouter.constructEpicHttpDeepLinkUrl("home", null), null);
        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(HomepageActivity.class.getName(), started.getComponent().getClassName());

        DeepLinkRouter.launchActivity(application, null, "epichttp://nosuchfeature", null);
        assertNull(shadowOf(application).getNextStartedActivity());
    }
}
