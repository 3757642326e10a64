package com.brivitra.patientengagement.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.DeepLinkRouter;

/**
 * H2 on the To Do screen that the "todo" link opens: jsmith's open tasks from the server stand-in,
 * one marked done with its button; the overdue and the upcoming tasks behind their links, an overdue
 * one marked taken from its cell and a not yet due one refused; without the To Do service the
 * screen closes after loading.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToDoScreenJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    @Test
    public void tasksShownAndOneMarkedDone() throws Exception {
        ComponentActivity activity = openToDo(Arrays.asList("TODO"));
        View walk = waitForText(activity, "Walk 20 minutes");
        assertNotNull(findText(activity.getWindow().getDecorView(), "Metformin 500 mg tablet"));

        Button done = (Button) ((ViewGroup) walk.getParent()).getChildAt(1);
        int shown = countText(activity.getWindow().getDecorView(), "Walk 20 minutes");
        done.performClick();
        waitFor(() -> countText(activity.getWindow().getDecorView(), "Walk 20 minutes") == shown - 1);
        // the server has the occurrence of today done, the one of tomorrow still open
        Object[] saved = new Object[1];
        ToDoComponentApi.getInstance()
                .getToDoItems(patient(), Collections.singletonList("4"))
                .setCompleteListener(response -> saved[0] = response.getTasks().get(0).getInstances())
                .run();
        waitFor(() -> saved[0] != null);
        List<TaskInstance> instances = (List) saved[0];
        assertEquals(Task.TaskStatus.COMPLETED, instances.get(0).getTaskStatus());
        assertEquals(Task.TaskStatus.INCOMPLETE, instances.get(1).getTaskStatus());
    }

    @Test
    public void overdueTasksListedAndOneMarkedTakenFromItsCell() throws Exception {
        ComponentActivity activity = openToDo(Arrays.asList("TODO"));
        waitForText(activity, "2 overdue tasks").performClick();
        View list = sectionView(activity, "ToDo.tasks.ToDoOverdueTaskFragment");
        waitFor(() -> countText(list, "Metformin 500 mg tablet") == 2);
        assertEquals(0, countText(list, "Walk 20 minutes"));

        View cell = (View) findText(list, "Metformin 500 mg tablet").getParent();
        cell.findViewById(R.id.firstActionButton).performClick();
        waitFor(() -> countText(list, "Metformin 500 mg tablet") == 1);
        List<TaskInstance> instances = savedInstances(1);
        assertEquals(Task.TaskStatus.COMPLETED, instances.get(0).getTaskStatus());
        assertEquals(Task.TaskStatus.INCOMPLETE, instances.get(1).getTaskStatus());
    }

    @Test
    public void futureTasksListedAndOneNotYetDueIsRefused() throws Exception {
        ComponentActivity activity = openToDo(Arrays.asList("TODO"));
        RecyclerView rows = (RecyclerView) waitForText(activity, "2 overdue tasks").getParent().getParent();
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        waitForText(activity, "2 upcoming tasks").performClick();
        View list = sectionView(activity, "ToDo.tasks.ToDoFutureTaskFragment");
        waitFor(() -> countText(list, "Walk 20 minutes") == 1 && countText(list, "Metformin 500 mg tablet") == 1);

        // tomorrow's walk cannot be done today: the server refuses, the cell comes back with a notice
        ((View) findText(list, "Walk 20 minutes").getParent()).findViewById(R.id.firstActionButton).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.wp_todo_service_puttask_failed), ShadowToast.getTextOfLatestToast());
        waitFor(() -> countText(list, "Walk 20 minutes") == 1);
        assertEquals(Task.TaskStatus.INCOMPLETE, savedInstances(0).get(1).getTaskStatus());
    }

    @Test
    public void withoutTheToDoServiceTheScreenClosesAfterLoading() throws Exception {
        ComponentActivity activity = openToDo(Collections.emptyList());
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    /** Signs jsmith in with the user's security points given, and follows the "todo" link. */
    private ComponentActivity openToDo(List<String> userSecurity) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IPEOrganization organization = ContextProvider.get().getContext().getOrganization();
        IPEUser signedIn = ContextProvider.get().getContext().getUsers().get(0);
        IPEUser user = (IPEUser) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IPEUser.class},
                (proxy, method, args) -> method.getName().equals("hasSecurityPoint") ? userSecurity.contains(args[0]) : method.invoke(signedIn, args));
        ContextProvider.get().setContext(organization, Collections.singletonList(user));
        IPEPatient patient = (IPEPatient) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IPEPatient.class, IPEPatientIndex.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getIdentifier": return "p1";
                        case "getPatientIndex": return 0;
                        case "getWebServiceUrl": return mServer.url;
                        case "hasSecurityPoint": return Arrays.asList("TODO_TASKS", "TODO_CHANGES").contains(args[0]);
                        case "hashCode": return 1;
                        case "equals": return proxy == args[0];
                        default: return method.getReturnType() == boolean.class ? false : null;
                    }
                });
        ContextProvider.get().setPersonList(organization, user, Collections.singletonList(patient));
        Intent intent = DeepLinkRouter.makeIntentForActivity("todo", null, app);
        assertNotNull(intent);
        return Robolectric.buildActivity(ComponentActivity.class, intent).setup().get();
    }

    /** The view of the section list the link opened. */
    static View sectionView(ComponentActivity activity, String tag) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The instances of jsmith's task at the index, as the server has them. */
    private List<TaskInstance> savedInstances(int task) {
        Object[] saved = new Object[1];
        ToDoComponentApi.getInstance()
                .getToDoItems(patient(), Collections.singletonList("4"))
                .setCompleteListener(response -> saved[0] = response.getTasks().get(task).getInstances())
                .run();
        waitFor(() -> saved[0] != null);
        return (List<TaskInstance>) saved[0];
    }

    private PatientContext patient() {
        IPEOrganization organization = ContextProvider.get().getContext().getOrganization();
        return new PatientContext(organization.getIdentifier(), ContextProvider.get().getContext().getUsers().get(0).getIdentifier(), "p1");
    }

    static View waitForText(ComponentActivity activity, String text) {
        waitFor(() -> findText(activity.getWindow().getDecorView(), text) != null);
        return findText(activity.getWindow().getDecorView(), text);
    }

    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static View findText(View view, String text) {
        if (view instanceof TextView && !(view instanceof Button) && view.isShown() && ((TextView) view).getText().toString().startsWith(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static int countText(View view, String text) {
        int count = view instanceof TextView && !(view instanceof Button) && ((TextView) view).getText().toString().startsWith(text) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += countText(((ViewGroup) view).getChildAt(i), text);
            }
        }
        return count;
    }
}
