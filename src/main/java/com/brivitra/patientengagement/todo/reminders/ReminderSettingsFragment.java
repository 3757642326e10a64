package com.brivitra.patientengagement.todo.reminders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.PersonalizedGroup;
import com.brivitra.patientengagement.todo.models.TimeZoneChange;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;

import java.text.DateFormat;
import java.util.TimeZone;

/**
 * The reminder settings: each reminder group with its time, the time zone the reminders are sent
 * in (chosen in a TimeZoneSelectionFragment) and whether to be alerted when the device's time zone
 * differs. A headless ReminderDataFragment child loads and saves them.
 */
public class ReminderSettingsFragment extends Fragment implements ReminderDataFragment.ReminderDataCallbacks {
    private static final String DATA_FRAGMENT_TAG = "ToDo.reminders.ReminderSettingsDataFragment";

    private ReminderDataFragment dataFragment;
    private View loadingView;
    private LinearLayout groupsView;
    private TextView timeZoneView;
    private CompoundButton alertSwitch;

    public static Fragment newInstance(PatientContext patientContext) {
        Fragment fragment = new ReminderSettingsFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_todo_reminder_settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = view.findViewById(R.id.wp_todo_reminder_settings_loading);
        groupsView = view.findViewById(R.id.wp_todo_reminder_groups);
        timeZoneView = view.findViewById(R.id.wp_todo_reminder_time_zone);
        alertSwitch = view.findViewById(R.id.wp_todo_reminder_time_zone_alert);
        timeZoneView.setOnClickListener(v -> openTimeZonePicker());
        alertSwitch.setOnClickListener(v -> dataFragment.updateToggle(alertSwitch.isChecked()));

        dataFragment = (ReminderDataFragment) getChildFragmentManager().findFragmentByTag(DATA_FRAGMENT_TAG);
        if (dataFragment == null) {
            dataFragment = ReminderDataFragment.newInstance(getPatientContext());
            getChildFragmentManager().beginTransaction().add(dataFragment, DATA_FRAGMENT_TAG).commitNow();
        }
        showSettings();
    }

    /**
     * Shows what the data fragment holds; the loading view stays until it has loaded.
     */
    private void showSettings() {
        if (getView() == null) {
            return;
        }
        boolean loaded = dataFragment.getLoadState() == 1 && dataFragment.getSettings() != null;
        loadingView.setVisibility(loaded || dataFragment.getLoadState() == -1 ? View.GONE : View.VISIBLE);
        if (!loaded) {
            return;
        }
        TimeZoneChange settings = dataFragment.getSettings();
        TimeZoneInfo zone = new TimeZoneInfo(settings.getTimeZoneTitle());
        timeZoneView.setText(zone.getCityName() + " (" + zone.getStandardName() + ")");
        alertSwitch.setChecked(settings.isAlertWhenTimeZoneDiffers());

        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        timeFormat.setTimeZone(TimeZone.getTimeZone(settings.getTimeZoneTitle()));
        groupsView.removeAllViews();
        for (PersonalizedGroup group : dataFragment.getReminderGroups()) {
            TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.wp_todo_reminder_group_row, groupsView, false);
            row.setText(group.getReminderTime() != null ? group.getName() + "  " + timeFormat.format(group.getReminderTime()) : group.getName());
            groupsView.addView(row);
        }
    }

    private void openTimeZonePicker() {
        if (dataFragment.getSettings() == null || dataFragment.isSaving()) {
            return;
        }
        TimeZoneInfo selected = new TimeZoneInfo(dataFragment.getSettings().getTimeZoneTitle());
        TimeZoneSelectionFragment picker = TimeZoneSelectionFragment.newInstance(getPatientContext(), this, selected);
        picker.setTargetFragment(this, 0);
        getParentFragmentManager().beginTransaction().add(getId(), picker).addToBackStack(null).commit();
        getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    void onTimeZonePickerDismissing() {
        if (getView() != null) {
            getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }
    }

    void onTimeZonePickerHidden() {
        onTimeZonePickerDismissing();
    }

    void onTimeZoneSelected(TimeZoneInfo timeZone) {
        dataFragment.updateReminder(timeZone.getZoneId());
    }

    @Override
    public void onFetchComplete() {
        showSettings();
    }

    @Override
    public void onFetchError() {
        showSettings();
    }

    @Override
    public void onSaveTimeError(String reminderId) {
        showSettings();
    }

    @Override
    public void onSaveTimeComplete(String reminderId) {
        showSettings();
    }

    @Override
    public void onToggleComplete(boolean enabled) {
        showSettings();
    }

    @Override
    public void onToggleError() {
        showSettings();
    }

    @Override
    public void onSaveReminderComplete(String timeZone) {
        showSettings();
    }

    @Override
    public void onSaveReminderStarted() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFooterError() {
        showSettings();
    }
}
