package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.enums.LoadStatus;
import com.brivitra.patientengagement.todo.shared.TimePickerDialogFragment;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Shows the daily To Do reminder: whether it is on and at what time, with a way to the reminder
 * settings. The parent fragment answers what the settings are and saves the changes.
 */
public class ReminderDisplayFragment extends Fragment implements TimePickerDialogFragment.TimePickerListener {

    /**
     * What the display asks of the notification settings.
     */
    public interface ReminderDisplayCallbacks {
        boolean isLightEnabled();
        boolean isSilentEnabled();
        boolean isSoundEnabled();
        boolean isDailyEnabled();
        boolean isRepeatEnabled();
        boolean isNotifyEnabled();
        boolean isAlarmEnabled();
        boolean isVibrateEnabled();
        boolean isWeekdayEnabled();
        boolean isQuietHoursEnabled();
        boolean isScheduleEnabled();
        boolean isAllDayEnabled();
        boolean isCustomEnabled();
        boolean isPreviewEnabled();
        boolean isSnoozeEnabled();
        boolean isBadgeEnabled();
        boolean isLockScreenEnabled();
        boolean isTimeEditable();
        boolean isDaySelectable();
        boolean isFrequencyEditable();
        boolean isReminderActive();
        boolean isEnabledForPatient();
        boolean isTimeSet();
        Date getReminderTime();
        LoadStatus getSelectedOption();
    }

    /**
     * What the display asks the parent to do.
     */
    public interface ReminderDisplayListener {
        void onScheduleSaved(boolean isEnablePatient, Date timeOfDay, boolean isNotifyEnabled, boolean isAlarmEnabled,
                             boolean isWeekdaysEnabled, boolean isRepeatEnabled, boolean isVibrateEnabled);
        void showTimePicker(int hour, int min, TimePickerDialogFragment.TimePickerListener timePickerListener);
        void openReminderSettings();
    }

    private ReminderDisplayCallbacks callbacks;
    private ReminderDisplayListener listener;
    private View loadingView;
    private CompoundButton reminderSwitch;
    private TextView timeView;
    private TextView statusView;

    public static ReminderDisplayFragment newInstance(PatientContext patientContext) {
        ReminderDisplayFragment fragment = new ReminderDisplayFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callbacks = (ReminderDisplayCallbacks) getParentFragment();
        listener = (ReminderDisplayListener) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_todo_reminder_display_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = view.findViewById(R.id.wp_todo_reminder_display_loading);
        reminderSwitch = view.findViewById(R.id.wp_todo_reminder_display_switch);
        timeView = view.findViewById(R.id.wp_todo_reminder_display_time);
        statusView = view.findViewById(R.id.wp_todo_reminder_display_status);
        reminderSwitch.setOnClickListener(v -> save(reminderSwitch.isChecked(), callbacks.getReminderTime()));
        timeView.setOnClickListener(v -> {
            Calendar time = gmt(callbacks.getReminderTime());
            listener.showTimePicker(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), this);
        });
        view.findViewById(R.id.wp_todo_reminder_display_settings).setOnClickListener(v -> listener.openReminderSettings());
        if (callbacks.getSelectedOption() == LoadStatus.COMPLETED) {
            showSettings();
        }
    }

    /**
     * The reminder's time of day is kept as a time on the first day of 1970 in GMT.
     */
    private static Calendar gmt(Date date) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Saves the reminder's on/off and time, keeping the other options as they are.
     */
    private void save(boolean on, Date time) {
        loadingView.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);
        listener.onScheduleSaved(on, time, callbacks.isWeekdayEnabled(), callbacks.isFrequencyEditable(),
                callbacks.isScheduleEnabled(), callbacks.isSnoozeEnabled(), callbacks.isQuietHoursEnabled());
    }

    public void showSettings() {
        if (getView() == null) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        reminderSwitch.setEnabled(callbacks.isEnabledForPatient());
        reminderSwitch.setChecked(callbacks.isLightEnabled());
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        timeView.setText(format.format(callbacks.getReminderTime()));
        timeView.setEnabled(reminderSwitch.isChecked());
    }

    public void showLoadError() {
        showStatus(R.string.wp_generic_servererror);
    }

    public void showSaveError() {
        showSettings();
        showStatus(R.string.wp_todo_personalize_save_failed);
    }

    public void showSaved() {
        showSettings();
        showStatus(R.string.wp_todo_reminder_saved);
    }

    private void showStatus(int text) {
        if (getView() == null) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(text);
    }

    @Override
    public boolean onTimePicked(TimePickerDialogFragment timePicker, int hour, int min) {
        Calendar time = gmt(new Date(0));
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, min);
        save(true, time.getTime());
        return true;
    }

    @Override
    public void onTimePickerDismissed(boolean isApply) {
    }
}
