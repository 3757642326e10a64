package com.brivitra.patientengagement.todo.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.api.classes.WPAPIApplication;

/**
 * H2 reminders with time zones: the reminder settings show jsmith's reminder time zone; the
 * picker lists the server's zones, a search narrows them, and the chosen zone is saved and shown.
 * Choosing the zone already in use only closes the picker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeZoneSelectionJobTest {
    private OrgServerStandIn mServer;
    private FragmentActivity mActivity;
    private ReminderSettingsFragment mSettings;

    @Before
    public void setUp() throws Exception {
        mServer = OrgServerStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        WPAPIApplication.initializeApplication(app);
        mServer.signIn(app);
        OrganizationContext session = ContextProvider.get().getContext();
        IPEOrganization signedIn = session.getOrganization();
        // the organization lets patients personalize their reminders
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
        mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        mSettings = (ReminderSettingsFragment) ReminderSettingsFragment.newInstance(new PatientContext(organization.getIdentifier(), user.getIdentifier(), "p1"));
        mActivity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mSettings).commitNow();
        await(() -> zoneText().contains("New York"));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void aSearchedZoneIsChosenAndSaved() {
        TimeZoneSelectionFragment picker = openPicker();
        ((EditText) picker.getView().findViewById(R.id.wp_time_zone_searchbox)).setText("chic");
        RecyclerView list = picker.getView().findViewById(R.id.wp_time_zone_list);
        // the zone in use and the device's stay at the top, then the match
        List<String> cities = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            cities.add(((TextView) bind(list, i).itemView.findViewById(R.id.wp_time_zone_city_name_textview)).getText().toString());
        }
        assertTrue(cities.toString(), cities.contains("New York") && !cities.contains("Denver"));
        tapRow(list, cities.indexOf("Chicago"));
        await(() -> zoneText().contains("Chicago"));
        assertTrue(zoneText().startsWith("Chicago"));
        assertFalse(picker.isAdded());
    }

    @Test
    public void choosingTheZoneInUseOnlyClosesThePicker() {
        TimeZoneSelectionFragment picker = openPicker();
        RecyclerView list = picker.getView().findViewById(R.id.wp_time_zone_list);
        int inUse = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (bind(list, i).itemView.findViewById(R.id.wp_time_zone_checkmark_imageView).getVisibility() == View.VISIBLE) {
                inUse = i;
            }
        }
        tapRow(list, inUse);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isAdded());
        assertEquals(View.GONE, mSettings.getView().findViewById(R.id.wp_todo_reminder_settings_loading).getVisibility());
        assertTrue(zoneText().startsWith("New York"));
    }

    private TimeZoneSelectionFragment openPicker() {
        mSettings.getView().findViewById(R.id.wp_todo_reminder_time_zone).performClick();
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

    private void tapRow(RecyclerView list, int position) {
        bind(list, position).itemView.performClick();
    }

    private String zoneText() {
        return ((TextView) mSettings.getView().findViewById(R.id.wp_todo_reminder_time_zone)).getText().toString();
    }

    private static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
