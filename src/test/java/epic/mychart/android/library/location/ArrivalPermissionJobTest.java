package epic.mychart.android.library.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;
import epic.mychart.android.library.location.activities.AppointmentArrivalSetupActivity;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * F3 permission onboarding: the second page asks for the location permission, and after the user
 * refuses it the page can ask again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArrivalPermissionJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    @Test
    public void refusedPermissionCanBeAskedAgain() {
        AppointmentArrivalSetupActivity activity = Robolectric.buildActivity(AppointmentArrivalSetupActivity.class,
                AppointmentArrivalSetupActivity.makeIntent(RuntimeEnvironment.getApplication(),
                SessionUtil.getCurrentUserContext(), null, 0)).setup().get();
        activity.findViewById(R.id.wp_positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.wp_positive_button).performClick();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(first);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, first.requestedPermissions[0]);
        activity.onRequestPermissionsResult(first.requestCode, first.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.wp_positive_button).performClick();
        assertNotEquals(first.requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    /** Without the location permission, an arrival update answers its caller at once. */
    @Test
    public void updateWithoutLocationAccessAnswersItsCaller() {
        Application app = RuntimeEnvironment.getApplication();
        AppointmentArrivalCoordinator.resetState(app);
        AtomicBoolean answered = new AtomicBoolean();
        AppointmentArrivalCoordinator.startUpdate(app, appointment -> answered.set(true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answered.get());
    }
}
