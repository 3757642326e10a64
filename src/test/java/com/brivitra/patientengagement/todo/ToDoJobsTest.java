package com.brivitra.patientengagement.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.component.ToDoComponentApi;
import com.brivitra.patientengagement.todo.models.Appointment2;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.responses.GroupsAndTimeZoneResponse;
import com.brivitra.patientengagement.todo.models.responses.SuccessResponse;
import com.brivitra.patientengagement.todo.models.responses.TaskDetailsListResponse;
import com.brivitra.patientengagement.todo.models.responses.TimeZoneListResponse;
import com.brivitra.patientengagement.todo.models.responses.ToDoChangesResponse;
import com.brivitra.patientengagement.todo.models.responses.ToDoResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import epic.mychart.android.library.OrgServerStandIn;

/**
 * H2 against the server stand-in, for jsmith and the child on the account (todo.json): the task
 * list, marking a task done, the reminder time zone, and the changes to the list; each once with
 * a mistake the server refuses (reminder times: reminders/RemindersJobTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToDoJobsTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();
    private PatientContext mSelf;
    private PatientContext mChild;

    @Before
    public void setUp() throws Exception {
        OrganizationContext session = ContextProvider.get().getContext();
        IPEOrganization organization = session.getOrganization();
        IPEUser user = session.getUsers().get(0);
        ContextProvider.get().setPersonList(organization, user, Arrays.asList(mServer.patient("p1", 0), mServer.patient("p2", 1)));
        mSelf = new PatientContext(organization.getIdentifier(), user.getIdentifier(), "p1");
        mChild = new PatientContext(organization.getIdentifier(), user.getIdentifier(), "p2");
    }

    @Test
    public void taskListOfEachPatient() {
        TaskDetailsListResponse own = (TaskDetailsListResponse) run(ToDoComponentApi.getInstance().getTaskDetails(mSelf));
        assertEquals(3, own.getTasks().size());
        assertEquals("Walk 20 minutes", own.getTasks().get(0).getTitle());
        assertEquals(Task.TaskType.MAR, own.getTasks().get(1).getType());
        TaskDetailsListResponse child = (TaskDetailsListResponse) run(ToDoComponentApi.getInstance().getTaskDetails(mChild));
        assertEquals("T200", child.getTasks().get(0).getId());
    }

    @Test
    public void markTasksDone() {
        int done = (int) Task.TaskStatus.COMPLETED.getLongValue();
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        assertTrue(((SuccessResponse) run(ToDoComponentApi.getInstance().updateStatus(mSelf, "T100", today + "T14:00:00Z", done, 0))).isSuccess());
        assertTrue(((SuccessResponse) run(ToDoComponentApi.getInstance().updateStatus(mChild, "T200", today + "T20:00:00Z", done, 0))).isSuccess());
        // the instance of another day does not exist
        assertTrue(run(ToDoComponentApi.getInstance().updateStatus(mSelf, "T101", today.plusDays(1) + "T13:00:00Z", done, 0)) instanceof WebServiceFailedException);
    }

    @Test
    public void timeZonesListedAndTheDeviceZoneTaken() {
        List<TimeZoneInfo> zones = ((TimeZoneListResponse) run(ToDoComponentApi.getInstance().getTimeZoneList(mSelf))).getTimeZones();
        assertEquals("America/Denver", zones.get(2).getZoneId());
        assertTrue(run(ToDoComponentApi.getInstance().updateTimeZone(mChild, "America/Los_Angeles")) instanceof SuccessResponse);
        assertTrue(run(ToDoComponentApi.getInstance().updateTimeZone(mSelf, "Mars/Olympus_Mons")) instanceof WebServiceFailedException);
        assertEquals("America/Los_Angeles", ((GroupsAndTimeZoneResponse) run(ToDoComponentApi.getInstance().getGroupsAndTimeZone(mChild)))
                .getTimeZoneSettings().getTimeZoneTitle());
        assertEquals("America/New_York", ((GroupsAndTimeZoneResponse) run(ToDoComponentApi.getInstance().getGroupsAndTimeZone(mSelf)))
                .getTimeZoneSettings().getTimeZoneTitle());
    }

    @Test
    public void changesListedNewestFirstAndMarkedViewed() {
        ToDoChangesResponse changes = (ToDoChangesResponse) run(ToDoComponentApi.getInstance().getToDoChanges(mSelf, 2, 6));
        assertEquals(2, changes.getToDoChanges().size());
        assertEquals("C11", changes.getToDoChanges().get(0).getChangeID());
        assertTrue(run(ToDoComponentApi.getInstance().submitTask(mSelf, "C11", "66204", false)) instanceof SuccessResponse);
        // a change named with another change's DAT is not found
        assertTrue(run(ToDoComponentApi.getInstance().submitTask(mSelf, "C10", "66204", false)) instanceof WebServiceFailedException);
        assertEquals(0, ((ToDoChangesResponse) run(ToDoComponentApi.getInstance().getToDoChanges(mChild, 5, 6))).getToDoChanges().size());
    }

    @Test
    public void itemsKeepTheirDataWhenPassedOnInAParcel() {
        ToDoResponse items = (ToDoResponse) run(ToDoComponentApi.getInstance().getToDoItems(mChild, Arrays.asList("1", "4")));
        Appointment2 visit = parcelled(items.getAppointments().get(0), Appointment2.CREATOR);
        assertEquals("7001", visit.getCsn());
        assertEquals("Well child visit", visit.getVisitTypeName());
        assertEquals("Pediatrics, East Campus", visit.getPrimaryDepartmentName());
        TaskInstance task = items.getTasks().get(0).getInstances().get(0);
        task.setDueTime(new Date());
        assertFalse(parcelled(task, TaskInstance.CREATOR).isTimeHidden());
    }

    private static <T> T parcelled(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    /** Runs the request as its callers do and gives its answer, or the failure. */
    private static Object run(IWebService<?> service) {
        final Object[] result = new Object[1];
        ((IWebService<Object>) service).setCompleteListener(response -> result[0] = response)
                .setErrorListener(error -> result[0] = error)
                .run();
        long deadline = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

}
