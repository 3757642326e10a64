package com.brivitra.patientengagement.todo.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import epic.mychart.android.library.OrgServerStandIn;

/**
 * H2 reminders: the reminder data of the To Do settings loads jsmith's reminder groups and time
 * zone from the server stand-in, saves new times for two groups, a new reminder time zone and the
 * time-zone alert, and reports a time zone the server does not know as a failed save; the
 * notification settings set up a daily reminder, and one without a time is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemindersJobTest {
    private OrgServerStandIn mServer;

    /** The settings screen's part: owns the reminder data and hears its callbacks. */
    public static class Host extends Fragment implements ReminderDataFragment.ReminderDataCallbacks {
        final List<String> events = new ArrayList<>();
        ReminderDataFragment data;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            data = ReminderDataFragment.newInstance(getArguments().getParcelable("patient"));
            getChildFragmentManager().beginTransaction().add(data, "data").commitNow();
        }

        public void onFetchComplete() { events.add("fetched"); }
        public void onSaveTimeError(String reminderId) { events.add("time error " + reminderId); }
        public void onSaveTimeComplete(String reminderId) { events.add("time saved " + reminderId); }
        public void onToggleComplete(boolean enabled) { events.add("alert " + enabled); }
        public void onToggleError() { events.add("alert error"); }
        public void onSaveReminderComplete(String timeZone) { events.add("zone " + timeZone); }
        public void onSaveReminderStarted() { }
        public void onFooterError() { events.add("zone error"); }
        public void onFetchError() { events.add("fetch error"); }
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The reminders screen's part for the notification settings. */
    public static class SettingsHost extends Host implements NotificationSettingsFragment.NotificationSettingsCallbacks {
        NotificationSettingsFragment settings;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            settings = NotificationSettingsFragment.newInstance(getArguments().getParcelable("patient"));
            getChildFragmentManager().beginTransaction().add(settings, "settings").commitNow();
        }

        public void onSettingsLoaded() { events.add("settings loaded"); }
        public void onSettingsLoadFailed() { events.add("settings load error"); }
        public void onSettingsSaved() { events.add("settings saved"); }
        public void onSettingsSaveFailed() { events.add("settings save error"); }
    }

    private <T extends Host> T show(T host) throws Exception {
        mServer = OrgServerStandIn.start();
        IPEOrganization organization = fake(IPEOrganization.class, "ORG", -1);
        IPEUser user = fake(IPEUser.class, "jsmith", -1);
        ContextProvider.get().setContext(organization, Collections.singletonList(user));
        ContextProvider.get().setPersonList(organization, user, Collections.singletonList(fake(IPEPatient.class, "p1", 0)));
        Bundle args = new Bundle();
        args.putParcelable("patient", new PatientContext("ORG", "jsmith", "p1"));
        host.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
        return host;
    }

    @Test
    public void reminderTimesAndTimeZoneAreSaved() throws Exception {
        Host host = show(new Host());
        await(host, "fetched");
        ReminderDataFragment data = host.data;
        assertEquals(2, data.getReminderGroups().size());
        assertEquals("America/New_York", data.getSettings().getTimeZoneTitle());

        data.updateReminderTime("1", 7 * 3600 + 15 * 60);
        await(host, "time saved 1");
        data.updateReminderTime("2", 20 * 3600 + 30 * 60);
        await(host, "time saved 2");
        assertEquals("07:15", time(data.getReminderGroups().get(0).getReminderTime()));
        assertEquals("20:30", time(data.getReminderGroups().get(1).getReminderTime()));

        data.updateReminder("America/Denver");
        await(host, "zone America/Denver");
        data.updateReminder("Mars/Olympus_Mons");
        await(host, "zone error");
        assertEquals("America/Denver", data.getSettings().getTimeZoneTitle());
        data.updateToggle(false);
        await(host, "alert false");
        assertFalse(data.isSaving());
    }

    @Test
    public void notificationReminderIsSetUp() throws Exception {
        SettingsHost host = show(new SettingsHost());
        await(host, "settings loaded");
        NotificationSettingsFragment settings = host.settings;
        assertTrue(settings.isPrimaryOptionSet());
        assertEquals("09:00", time(settings.getTimeOfDay()));

        // a reminder without a time is refused
        settings.saveSettings(true, null, false, false, false, false, true);
        await(host, "settings save error");
        assertFalse(settings.isSecondaryOptionSet());

        settings.saveSettings(true, new Date(18 * 3600 * 1000L), false, false, false, false, true);
        await(host, "settings saved");
        assertTrue(settings.isSecondaryOptionSet());
        assertEquals("18:00", time(settings.getTimeOfDay()));
    }

    private static String time(Date date) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTime(date);
        return String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    private static void await(Host host, String event) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!host.events.contains(event) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(host.events.toString(), host.events.contains(event));
    }

    private <T> T fake(Class<T> type, String id, int index) {
        Class<?>[] types = index < 0 ? new Class<?>[]{type} : new Class<?>[]{type, IPEPatientIndex.class};
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), types, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getIdentifier": return id;
                case "getPatientIndex": return index;
                case "getWebServiceUrl": return mServer.url;
                case "getToken": return "tok";
                case "isFeatureAvailable": return true;
                case "hashCode": return id.hashCode();
                case "equals": return proxy == args[0];
                default:
                    Class<?> returnType = method.getReturnType();
                    return returnType == boolean.class ? false : returnType == int.class ? 0 : returnType == String.class ? "" : null;
            }
        }));
    }
}
