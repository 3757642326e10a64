package epic.mychart.android.library.externalaccounts.healthconnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource;

/**
 * F11: on a device without the Health Connect provider the real client reports it unavailable, so
 * no onboarding card is offered and readings come from Google Fit; row types list by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HealthConnectJobTest {

    @Test
    public void withoutProviderReadingsComeFromGoogleFit() {
        Application app = RuntimeEnvironment.getApplication();
        WPAPIApplication.initializeApplication(app);

        assertEquals(HealthConnectUtils.HealthConnectSdkStatus.UNAVAILABLE, HealthConnectUtils.getHealthConnectSdkStatus(app));
        assertFalse(HealthConnectUtils.isHealthConnectEnabled(app));
        assertFalse(HealthConnectUtils.shouldShowOnboardingCard(app));
        assertEquals(FlowsheetReadingExternalSource.GOOGLE_FIT, HealthConnectUtils.getFlowsheetReadingSource(app, null));
        assertArrayEquals(new int[]{32030, 32008, 32026},
                HealthConnectUtils.sortRowTypes(app, new int[]{32026, 32030, 32008}));
    }
}
