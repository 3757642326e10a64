package epic.mychart.android.library.telemedicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentServiceClient;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.telemedicine.vidyo.VidyoVisitActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
/**
 * A video visit with a waiting room, against the server stand-in: the room waits until the provider
 * has joined, then opens the video session and the visit screen; leaving ends the session.
 */
public class TelemedicineJobsTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    @Test
    public void waitingRoomJoinsOnceProviderArrivesAndVisitEnds() {
        Appointment visit = null;
        for (Object a : (List<?>) fetch(1)) {
            if ("C2001".equals(((Appointment) a).getCsn())) visit = (Appointment) a;
        }
        assertNotNull(visit);
        assertTrue(visit.hasWaitingRoom());
        assertEquals(InitVideoResponse.Status.SUCCESS, visit.getVideoVisitStatus());
        ActivityController<TelehealthWaitingRoomActivity> room = Robolectric.buildActivity(TelehealthWaitingRoomActivity.class,
                TelehealthWaitingRoomActivity.makeIntent(RuntimeEnvironment.getApplication(), visit)).setup();
        Intent next = null;
        long deadline = System.currentTimeMillis() + 20000;
        while (next == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            next = shadowOf(room.get()).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(VidyoVisitActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(room.get().isFinishing());
        ActivityController<VidyoVisitActivity> call = Robolectric.buildActivity(VidyoVisitActivity.class, next).setup();
        TextView conference = call.get().findViewById(R.id.telemed_visit_conference);
        assertTrue(conference.getText().toString().contains("Riley Smith"));
        call.get().findViewById(R.id.telemed_visit_leave).performClick();
        deadline = System.currentTimeMillis() + 10000;
        while (!call.get().isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(call.get()).getResultCode());
    }

    private static Object fetch(int index) {
        Object[] answer = new Object[1];
        AppointmentServiceClient.fetchAppointments(index, new AppointmentServiceClient.AppointmentsListener() {
            public void onAppointmentsLoaded(List<Appointment> appointments) { answer[0] = appointments; }
            public void onError(ErrorResult error) { answer[0] = error; }
        });
        long deadline = System.currentTimeMillis() + 10000;
        while (answer[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer[0];
    }
}
