package epic.mychart.android.library.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.ContextProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity;
import epic.mychart.android.library.location.arrival.CheckInResultFragment;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * F3: the arrival check-in screen checks the patient in with the server stand-in, and a second
 * check-in for the same visit is refused by it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArrivalCheckInJobsTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();
    private PatientAccess mPatient;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mPatient = new PatientAccess("p1", "Jordan Smith", "Jordan", 0, Arrays.asList("APPOINTMENTS"), null, false, null);
        ContextProvider.get().setPersonList(WebServer.getWebServer(app), SessionUtil.getCurrentUser(), Arrays.asList(mPatient));
    }

    @Test
    public void checksInOnceAndRefusesASecondCheckIn() {
        AppointmentArrivalCheckInActivity first = checkIn();
        Fragment shown = first.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(shown instanceof CheckInResultFragment);
        assertEquals(first.getString(R.string.wp_appointment_arrival_checked_in_title),
                ((TextView) shown.requireView().findViewById(R.id.wp_title_text_view)).getText().toString());

        checkIn();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("You're already checked in.", message.getText().toString());
    }

    private AppointmentArrivalCheckInActivity checkIn() {
        Intent intent = AppointmentArrivalCoordinator.createCheckInIntent(RuntimeEnvironment.getApplication(), "C1001", new Date(), mPatient, false, true);
        AppointmentArrivalCheckInActivity activity = Robolectric.buildActivity(AppointmentArrivalCheckInActivity.class, intent).setup().get();
        ShadowDialog.reset();
        activity.findViewById(R.id.wp_positive_button).performClick();
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline && ShadowDialog.getLatestDialog() == null
                && !(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof CheckInResultFragment)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return activity;
    }
}
