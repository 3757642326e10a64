package com.brivitra.patientengagement.todo.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import epic.mychart.android.library.OrgServerStandIn;

/**
 * H2 reminders with time zones, on jsmith's reminders screen: the daily reminder gets a new time
 * from the time picker and is saved; the reminder settings show the reminders' time zone, the
 * picker lists the server's zones, a search narrows them, and the chosen zone is saved and shown.
 * Choosing the zone already in use only closes the picker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ManageRemindersJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();
    private HostActivity mActivity;
    private PatientContext mPatient;

    /** The screen that hosts component fragments and opens the drilldowns they ask for. */
    public static class HostActivity extends AppCompatActivity implements IComponentHost {
        public void launchComponentFragment(Fragment fragment, NavigationType type) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit();
        }
        public void launchComponentFragment(Fragment fragment, NavigationType type, @Nullable Pair<View, String>[] transitionMapping) {
            launchComponentFragment(fragment, type);
        }
        public void closeComponentFragment(int containerViewId) { }
        public void setComponentTitle(String title) { }
        public boolean handleWebServiceTaskFailed(@Nullable WebServiceFailedException exception) { return false; }
        public boolean handleWebServiceTaskFailedAndClose(@Nullable WebServiceFailedException exception) { return false; }
        public void setAllowPopUpInterruptions(boolean allowPopUpInterruptions) { }
    }

    @Before
    public void setUp() throws Exception {
        OrganizationContext session = ContextProvider.get().getContext();
        IPEOrganization signedIn = session.getOrganization();
        // the organization lets patients set their reminders and notifications
        IPEOrganization organization = (IPEOrganization) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IPEOrganization.class},
                (proxy, method, args) -> method.getName().equals("isFeatureAvailable") ? (Object) true : method.invoke(signedIn, args));
        IPEUser user = session.getUsers().get(0);
        ContextProvider.get().setContext(organization, session.getUsers());
        IPEPatient self = (IPEPatient) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IPEPatient.class, IPEPatientIndex.class},
                (proxy, method, args) -> method.getName().equals("getIdentifier") ? "p1"
                        : method.getName().equals("getWebServiceUrl") ? mServer.url
                        : method.getName().equals("hashCode") ? 1
                        : method.getName().equals("equals") ? (Object) (proxy == args[0])
                        : method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? (Object) false : null);
        ContextProvider.get().setPersonList(organization, user, Collections.singletonList(self));
        mPatient = new PatientContext(organization.getIdentifier(), user.getIdentifier(), "p1");
        mActivity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @Test
    public void dailyReminderTimeAndTimeZoneAreSet() {
        Fragment reminders = ManageReminderHostFragment.newInstance(mPatient);
        mActivity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, reminders).commitNow();
        TextView time = reminders.getView().findViewById(R.id.wp_todo_reminder_display_time);
        await(() -> time.getText().toString().startsWith("9:00"));

        time.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment pickerDialog = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("ToDo.reminders.ManageReminderHostFragment.TimePicker");
        AlertDialog dialog = (AlertDialog) pickerDialog.getDialog();
        TimePicker timePicker = find(dialog.getWindow().getDecorView(), TimePicker.class);
        timePicker.setHour(18);
        timePicker.setMinute(30);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextView status = reminders.getView().findViewById(R.id.wp_todo_reminder_display_status);
        await(() -> status.getVisibility() == View.VISIBLE);
        assertEquals(mActivity.getString(R.string.wp_todo_reminder_saved), status.getText().toString());
        assertTrue(time.getText().toString().startsWith("6:30"));

        reminders.getView().findViewById(R.id.wp_todo_reminder_display_settings).performClick();
        mActivity.getSupportFragmentManager().executePendingTransactions();
        ReminderSettingsFragment settings = (ReminderSettingsFragment) mActivity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        await(() -> zoneText(settings).contains("New York"));
        TimeZoneSelectionFragment picker = openPicker(settings);
        ((EditText) picker.getView().findViewById(R.id.wp_time_zone_searchbox)).setText("chic");
        RecyclerView list = picker.getView().findViewById(R.id.wp_time_zone_list);
        // the zone in use and the device's stay at the top, then the match
        List<String> cities = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            cities.add(((TextView) bind(list, i).itemView.findViewById(R.id.wp_time_zone_city_name_textview)).getText().toString());
        }
        assertTrue(cities.toString(), cities.contains("New York") && !cities.contains("Denver"));
        bind(list, cities.indexOf("Chicago")).itemView.performClick();
        await(() -> zoneText(settings).contains("Chicago"));
        assertFalse(picker.isAdded());
    }

    @Test
    public void choosingTheZoneInUseOnlyClosesThePicker() {
        ReminderSettingsFragment settings = (ReminderSettingsFragment) ReminderSettingsFragment.newInstance(mPatient);
        mActivity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        await(() -> zoneText(settings).contains("New York"));
        TimeZoneSelectionFragment picker = openPicker(settings);
        RecyclerView list = picker.getView().findViewById(R.id.wp_time_zone_list);
        int inUse = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (bind(list, i).itemView.findViewById(R.id.wp_time_zone_checkmark_imageView).getVisibility() == View.VISIBLE) {
                inUse = i;
            }
        }
        bind(list, inUse).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isAdded());
        assertEquals(View.GONE, settings.getView().findViewById(R.id.wp_todo_reminder_settings_loading).getVisibility());
        assertTrue(zoneText(settings).startsWith("New York"));
    }

    @Test
    public void aSearchTextReplacedByAnotherSearchesAllZones() {
        ReminderSettingsFragment settings = (ReminderSettingsFragment) ReminderSettingsFragment.newInstance(mPatient);
        mActivity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        await(() -> zoneText(settings).contains("New York"));
        TimeZoneSelectionFragment picker = openPicker(settings);
        EditText search = picker.getView().findViewById(R.id.wp_time_zone_searchbox);
        search.setText("chic");
        // the text replaced at once by a longer one, as a paste does
        search.setText("denver");
        RecyclerView list = picker.getView().findViewById(R.id.wp_time_zone_list);
        List<String> cities = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            cities.add(((TextView) bind(list, i).itemView.findViewById(R.id.wp_time_zone_city_name_textview)).getText().toString());
        }
        assertTrue(cities.toString(), cities.contains("Denver"));
    }

    private TimeZoneSelectionFragment openPicker(ReminderSettingsFragment settings) {
        settings.getView().findViewById(R.id.wp_todo_reminder_time_zone).performClick();
        mActivity.getSupportFragmentManager().executePendingTransactions();
        TimeZoneSelectionFragment picker = null;
        for (Fragment f : mActivity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TimeZoneSelectionFragment) {
                picker = (TimeZoneSelectionFragment) f;
            }
        }
        View loading = picker.getView().findViewById(R.id.wp_time_zone_list_loading);
        await(() -> loading.getVisibility() == View.GONE);
        return picker;
    }

    private RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(mActivity), 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String zoneText(ReminderSettingsFragment settings) {
        return ((TextView) settings.getView().findViewById(R.id.wp_todo_reminder_time_zone)).getText().toString();
    }

    private static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
