package com.brivitra.patientengagement.todo;

import static com.brivitra.patientengagement.todo.ToDoScreenJobTest.countText;
import static com.brivitra.patientengagement.todo.ToDoScreenJobTest.findText;
import static com.brivitra.patientengagement.todo.ToDoScreenJobTest.sectionView;
import static com.brivitra.patientengagement.todo.ToDoScreenJobTest.waitFor;
import static com.brivitra.patientengagement.todo.ToDoScreenJobTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.component.ToDoComponentApi;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskInstance;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.DeepLinkRouter;

/**
 * The To Do list of Riley (jsmith's child) for a user without the home page: the overdue
 * list shows the health advisory and the medication group, the upcoming list the appointment; the
 * medication group opens its doses, and one is taken there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToDoCellsJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    @Test
    public void appointmentAdvisoryAndMedicationGroupCellsShown() throws Exception {
        ComponentActivity activity = openToDo();
        waitForText(activity, "2 overdue tasks").performClick();
        View overdue = sectionView(activity, "ToDo.tasks.ToDoOverdueTaskFragment");
        waitFor(() -> findText(overdue, "Flu vaccine") != null && findText(overdue, "Medications") != null);
        assertEquals(0, countText(overdue, "Lisinopril 10 mg tablet"));
        activity.getSupportFragmentManager().popBackStackImmediate();

        waitForText(activity, "1 upcoming task").performClick();
        View upcoming = sectionView(activity, "ToDo.tasks.ToDoFutureTaskFragment");
        waitFor(() -> findText(upcoming, "Well child visit") != null);
        assertNotNull(findText(upcoming, "Pediatrics, East Campus"));
    }

    @Test
    public void medicationGroupOpensItsDosesAndOneIsTaken() throws Exception {
        ComponentActivity activity = openToDo();
        waitForText(activity, "2 overdue tasks").performClick();
        View overdue = sectionView(activity, "ToDo.tasks.ToDoOverdueTaskFragment");
        waitFor(() -> findText(overdue, "Medications") != null);
        ((View) findText(overdue, "Medications").getParent()).performClick();

        View[] drilldown = new View[1];
        waitFor(() -> (drilldown[0] = activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView()) != null
                && findText(drilldown[0], "Lisinopril 10 mg tablet") != null);
        assertNotNull(findText(drilldown[0], "Atorvastatin 20 mg tablet"));
        ((View) findText(drilldown[0], "Lisinopril 10 mg tablet").getParent()).findViewById(R.id.firstActionButton).performClick();
        waitFor(() -> statusOf(1) == Task.TaskStatus.COMPLETED);
        assertEquals(Task.TaskStatus.INCOMPLETE, statusOf(2));
    }

    /**
     * Signs jsmith in with the To Do security point only (so without the home page), and follows
     * the "todo" link for Riley, who may see tasks, appointments and health advisories.
     */
    private ComponentActivity openToDo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IPEOrganization organization = ContextProvider.get().getContext().getOrganization();
        IPEUser signedIn = ContextProvider.get().getContext().getUsers().get(0);
        IPEUser user = (IPEUser) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IPEUser.class},
                (proxy, method, args) -> method.getName().equals("hasSecurityPoint") ? "TODO".equals(args[0]) : method.invoke(signedIn, args));
        ContextProvider.get().setContext(organization, Collections.singletonList(user));
        IPEPatient patient = mServer.patient("p2", 1);
        IPEPatient riley = (IPEPatient) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IPEPatient.class, IPEPatientIndex.class},
                (proxy, method, args) -> method.getName().equals("hasSecurityPoint")
                        ? Arrays.asList("TODO_TASKS", "APPOINTMENTS", "HEALTHADVISORIES").contains(args[0])
                        : method.getName().equals("equals") ? proxy == args[0] : method.invoke(patient, args));
        ContextProvider.get().setPersonList(organization, user, Collections.singletonList(riley));
        Intent intent = DeepLinkRouter.makeIntentForActivity("todo", null, app);
        assertNotNull(intent);
        return Robolectric.buildActivity(ComponentActivity.class, intent).setup().get();
    }

    /** The status the server has for the single occurrence of Riley's task at the index. */
    private Task.TaskStatus statusOf(int task) {
        Object[] saved = new Object[1];
        PatientContext riley = new PatientContext(ContextProvider.get().getContext().getOrganization().getIdentifier(),
                ContextProvider.get().getContext().getUsers().get(0).getIdentifier(), "p2");
        ToDoComponentApi.getInstance().getToDoItems(riley, Collections.singletonList("4"))
                .setCompleteListener(response -> saved[0] = response.getTasks().get(task).getInstances())
                .run();
        waitFor(() -> saved[0] != null);
        return ((List<TaskInstance>) saved[0]).get(0).getTaskStatus();
    }
}
