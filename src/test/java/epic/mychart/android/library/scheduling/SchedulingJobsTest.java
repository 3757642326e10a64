package epic.mychart.android.library.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIActivity;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native scheduling from the "scheduling" deep link: a reason is picked, its slots load date by
 * date from the stand-in, a slot is reviewed and booked (sched.py, appointments.json).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SchedulingJobsTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();
    private SlotsViewActivity mSlots;

    @Test
    public void pickedSlotIsBookedIntoTheAppointments() throws Exception {
        Slot slot = firstOpenSlot();
        SlotReviewActivity review = Robolectric.buildActivity(SlotReviewActivity.class,
                shadowOf(mSlots).getNextStartedActivity()).setup().get();
        waitFor(() -> review.findViewById(R.id.wp_slotreview_schedule).isEnabled());
        // The slot's time, e.g. 09:00, reads as the visit list's times do (9:00 AM), in the list and the review.
        String time = LocalTime.parse(slot.getTime()).format(DateTimeFormatter.ofPattern("h:mm")) + ".[AP]M";
        ListView slots = mSlots.findViewById(R.id.wp_slots_list);
        assertTrue(((TextView) slots.getAdapter().getView(0, null, slots)).getText().toString().matches(time + ", .*"));
        assertTrue(((TextView) review.findViewById(R.id.wp_slotreview_when)).getText().toString().matches(".* at " + time + " with .*"));
        review.findViewById(R.id.wp_slotreview_schedule).performClick();
        waitFor(review::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
        String csn = shadowOf(review).getResultIntent().getStringExtra(SlotReviewActivity.EXTRA_CSN);
        String list = post("appointments", "<AppointmentsRequest><PatientIndex>0</PatientIndex></AppointmentsRequest>");
        assertTrue(list.contains("<Csn>" + csn + "</Csn><Date>" + slot.getDate() + "T" + slot.getTime() + ":00</Date>"));
    }

    @Test
    public void slotTakenMeanwhileCannotBeBooked() throws Exception {
        Slot slot = firstOpenSlot();
        // Someone else books the slot while the list is shown.
        post("scheduling/appointment", "<PostAppointmentRequest><PatientIndex>1</PatientIndex><ReasonForVisitIndex>1"
                + "</ReasonForVisitIndex><Date>" + slot.getDate() + "</Date><Time>" + slot.getTime() + "</Time><ProviderID>"
                + slot.getProviderId() + "</ProviderID><DepartmentID>" + slot.getDepartmentId() + "</DepartmentID></PostAppointmentRequest>");

        SlotReviewActivity review = Robolectric.buildActivity(SlotReviewActivity.class,
                shadowOf(mSlots).getNextStartedActivity()).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(review.getString(R.string.wp_slotreview_slotunavailable),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(review.findViewById(R.id.wp_slotreview_schedule).isEnabled());
        assertFalse(review.isFinishing());
    }

    /**
     * Opens scheduling the way the app does, picks the first reason and taps the first open slot
     * of the first date that has one.
     */
    private Slot firstOpenSlot() {
        Intent intent = WPAPIActivity.makeIntentForActivity(new WPAPIActivityIdentifier.Scheduling().deepLinkUrl(),
                RuntimeEnvironment.getApplication());
        ScheduleStartActivity start = Robolectric.buildActivity(ScheduleStartActivity.class, intent).setup().get();
        ListView reasons = start.findViewById(R.id.wp_schedulestart_reasons);
        waitFor(() -> reasons.getAdapter() != null && reasons.getAdapter().getCount() == 3);
        reasons.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);

        mSlots = Robolectric.buildActivity(SlotsViewActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        ListView slots = mSlots.findViewById(R.id.wp_slots_list);
        for (int date = 0; slots.getCount() == 0; date++) {
            mSlots.slotsRecyclerView.scrollToPosition(date);
            shadowOf(Looper.getMainLooper()).idle();
            mSlots.slotsRecyclerView.findViewHolderForAdapterPosition(date).itemView.performClick();
            waitFor(() -> slots.getCount() > 0 || mSlots.findViewById(R.id.wp_slots_empty).isShown());
        }
        slots.performItemClick(null, 0, 0);
        return (Slot) slots.getAdapter().getItem(0);
    }

    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private String post(String feature, String xml) throws Exception {
        Request request = new Request.Builder().url(mServer.url + feature).header("Authorization", "MyChart tok")
                .post(RequestBody.create(xml, MediaType.get("text/xml"))).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }
}
