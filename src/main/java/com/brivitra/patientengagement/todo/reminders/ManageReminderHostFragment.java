/*
 * Hosts the manage-reminders screen. It adds a settings data child fragment and a display child
 * fragment into one container, and answers the display's many state queries by passing each one to
 * a method on the data fragment. It relays load and save results from the data fragment to the
 * display. It also shows the time picker and forwards pick and dismiss events to whichever caller
 * asked for it. A ViewModel flag records whether a save or OK happened, and onStop reports that to
 * the target fragment as OK or CANCEL; the activity must implement IComponentHost, which is used
 * to drill into reminder settings.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.enums.LoadStatus;
import com.brivitra.patientengagement.todo.cells.TaskActionListener;
import com.brivitra.patientengagement.todo.models.CellAction;
import com.brivitra.patientengagement.todo.models.CellItem;
import com.brivitra.patientengagement.todo.shared.TimePickerDialogFragment;

import java.lang.ref.WeakReference;
import java.util.Date;

public class ManageReminderHostFragment extends Fragment implements NotificationSettingsFragment.NotificationSettingsCallbacks,
                                                                    ReminderDisplayFragment.ReminderDisplayCallbacks,
                                                                    ReminderDisplayFragment.ReminderDisplayListener,
                                                                    TimePickerDialogFragment.TimePickerListener, TaskActionListener {
    /**
     * Obtained through ViewModelProviders, so the flag behind the OK/CANCEL result reported in
     * onStop survives configuration changes.
     */
    private ManageReminderViewModel viewModel;
    /**
     * Held weakly so this fragment does not keep the activity alive; the reference is checked for
     * being cleared before use.
     */
    private WeakReference<IComponentHost> componentHost;
    /**
     * Child that owns the settings state; every query method below calls into it, so it is
     * assigned in onCreate before the display can ask.
     */
    private NotificationSettingsFragment dataFragment;
    private ReminderDisplayFragment displayFragment;
    private static String timePickerTag = "ToDo.reminders.ManageReminderHostFragment.TimePicker";
    /**
     * Listener from the latest showTimePicker call; it is cleared after dismissal so a later pick
     * is never sent to an earlier caller.
     */
    private TimePickerDialogFragment.TimePickerListener timePickerListener;

    public ManageReminderHostFragment() {

    }

    /**
     * Reuses children the child FragmentManager already holds under their tags and creates the
     * missing ones. It adds only those not yet added, all in one transaction.
     * executePendingTransactions runs the add at once rather than later, so both children are in
     * the manager when onCreate continues.
     */
    private void attachChildFragments() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        // The cast means whatever is stored under this tag must be a NotificationSettingsFragment.
        dataFragment = (NotificationSettingsFragment) childFragmentManager.findFragmentByTag("ToDo.reminders.ManageReminderDataFragment");
        if (dataFragment == null) {
            dataFragment = NotificationSettingsFragment.newInstance(getPatientContext());
        }
        if (!dataFragment.isAdded()) {
            transaction.add(R.id.wp_cpn_manage_reminders_fragment, dataFragment, "ToDo.reminders.ManageReminderDataFragment");
        }


        displayFragment = (ReminderDisplayFragment) childFragmentManager.findFragmentByTag("ToDo.reminders.ManageReminderDisplayFragment");
        if (displayFragment == null) {
            displayFragment = ReminderDisplayFragment.newInstance(getPatientContext());
        }
        if (!displayFragment.isAdded()) {
            transaction.add(R.id.wp_cpn_manage_reminders_fragment, displayFragment, "ToDo.reminders.ManageReminderDisplayFragment");
        }

        // Committing only a non-empty transaction skips the work when both children were already
        // added.
        if (!transaction.isEmpty()) {
            transaction.commit();
            childFragmentManager.executePendingTransactions();
        }
    }

    /**
     * Returns null when there are no arguments or the key is absent; the same value is passed to
     * every child created here.
     */
    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        } else {
            return null;
        }
    }

    /**
     * Use this instead of the constructor so the patient context sits in the arguments that
     * getPatientContext and the children read.
     */
    public static Fragment newInstance(PatientContext patientContext) {
        Fragment retVal = new ManageReminderHostFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ToDo_PatientContext", patientContext);
        retVal.setArguments(bundle);
        return retVal;
    }

    /**
     * While a drill-down screen covers the display, hiding it and its descendants from
     * accessibility keeps screen readers off that content; AUTO restores the default. Nothing
     * happens if the display has no view yet.
     */
    private void setDisplayAccessible(boolean isAccessible) {
        if (isAccessible) {
            if (displayFragment != null && displayFragment.getView() != null) {
                displayFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
        } else {
            if (displayFragment != null && displayFragment.getView() != null) {
                displayFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
    }

    /**
     * This and each following query return the data fragment's answer unchanged; the pairing of
     * display query to data method is set only here, one method each.
     */
    @Override
    public boolean isLightEnabled() {
        return dataFragment.isPrimaryOptionSet();
    }

    @Override
    public boolean isSilentEnabled() {
        return dataFragment.isAnyNotificationEnabled();
    }

    @Override
    public boolean isSoundEnabled() {
        return dataFragment.isExtraOptionFourSet();
    }

    @Override
    public boolean isDailyEnabled() {
        return dataFragment.hasAnyOptionEnabled();
    }

    @Override
    public boolean isRepeatEnabled() {
        return dataFragment.isQuinaryEnabled();
    }

    @Override
    public boolean isNotifyEnabled() {
        return dataFragment.isSecondaryEnabled();
    }

    @Override
    public boolean isAlarmEnabled() {
        return dataFragment.isQuaternaryEnabled();
    }

    @Override
    public boolean isVibrateEnabled() {
        return dataFragment.isSenaryEnabled();
    }

    @Override
    public boolean isWeekdayEnabled() {
        return dataFragment.isQuaternaryOptionSet();
    }

    @Override
    public boolean isQuietHoursEnabled() {
        return dataFragment.isSecondaryOptionSet();
    }

    @Override
    public boolean isScheduleEnabled() {
        return dataFragment.isSenaryOptionSet();
    }

    @Override
    public boolean isAllDayEnabled() {
        return dataFragment.isExtraOptionThreeSet();
    }

    @Override
    public boolean isCustomEnabled() {
        return dataFragment.isExtraOptionSixSet();
    }

    @Override
    public boolean isPreviewEnabled() {
        return dataFragment.canSave();
    }

    @Override
    public boolean isSnoozeEnabled() {
        return dataFragment.isTertiaryOptionSet();
    }

    @Override
    public boolean isBadgeEnabled() {
        return dataFragment.isExtraOptionFiveSet();
    }

    @Override
    public boolean isLockScreenEnabled() {
        return dataFragment.isExtraOptionTwoSet();
    }

    @Override
    public boolean isTimeEditable() {
        return dataFragment.isExtraOptionOneSet();
    }

    @Override
    public boolean isDaySelectable() {
        return dataFragment.isTertiaryEnabled();
    }

    @Override
    public boolean isFrequencyEditable() {
        return dataFragment.isQuinaryOptionSet();
    }

    @Override
    public boolean isReminderActive() {
        return dataFragment.hasAnyOptionSet();
    }

    @Override
    public boolean isEnabledForPatient() {
        return dataFragment.isPrimaryEnabled();
    }

    @Override
    public boolean isTimeSet() {
        return dataFragment.hasChanges();
    }

    @Override
    public Date getReminderTime() {
        return dataFragment.getTimeOfDay();
    }

    @Override
    public LoadStatus getSelectedOption() {
        return dataFragment.getLoadStatus();
    }

    /**
     * Load and save outcomes from the data fragment are passed straight to the display, which
     * decides how to show them.
     */
    @Override
    public void onSettingsLoaded() {
        displayFragment.showSettings();
    }

    @Override
    public void onSettingsLoadFailed() {
        displayFragment.showLoadError();
    }

    @Override
    public void onSettingsSaveFailed() {
        displayFragment.showSaveError();
    }

    @Override
    public void onSettingsSaved() {
        displayFragment.showSaved();
    }

    /**
     * The session is marked as changed before all the values go to the data fragment, so onStop
     * reports OK whatever the save's outcome.
     */
    @Override
    public void onScheduleSaved(boolean isEnablePatient, Date timeOfDay, boolean isNotifyEnabled, boolean isAlarmEnabled,
                                boolean isWeekdaysEnabled, boolean isRepeatEnabled, boolean isVibrateEnabled) {
        viewModel.setEnabled(true);
        dataFragment.saveSettings(isEnablePatient, timeOfDay, isNotifyEnabled, isAlarmEnabled, isWeekdaysEnabled,
                isRepeatEnabled, isVibrateEnabled);
    }

    /**
     * Keeps the caller's listener and makes this fragment the dialog's listener, so results come
     * back through onTimePicked and onTimePickerDismissed here before they are forwarded.
     */
    @Override
    public void showTimePicker(int hour, int min, TimePickerDialogFragment.TimePickerListener timePickerListener) {
        this.timePickerListener = timePickerListener;
        TimePickerDialogFragment.newInstance(hour, min, TimePickerDialogFragment.Mode.All, null)
                .setPositiveButtonText(getString(R.string.wp_generic_ok))
                .setNegativeButtonText(getString(R.string.wp_todo_personalize_timepicker_cancel))
                .setListener(this).show(getFragmentManager(), timePickerTag);
    }

    /**
     * With no stored listener this returns true; otherwise it returns the stored listener's
     * answer.
     */
    @Override
    public boolean onTimePicked(TimePickerDialogFragment timePicker, int hour, int min) {
        if (timePickerListener != null) {
            return timePickerListener.onTimePicked(timePicker, hour, min);
        }
        return true;
    }

    /**
     * Forwards the dismissal once, then drops the listener; a dismissal with no stored listener is
     * ignored.
     */
    @Override
    public void onTimePickerDismissed(boolean isApply) {
        if (timePickerListener != null) {
            timePickerListener.onTimePickerDismissed(isApply);
            timePickerListener = null;
        }
    }

    /**
     * Hides the display from accessibility first, then launches the settings screen as a
     * drill-down with this fragment as its target (request code 0) through the host activity.
     */
    @Override
    public void openReminderSettings() {
        setDisplayAccessible(false);
        Fragment fragment = ReminderSettingsFragment.newInstance(getPatientContext());
        if (componentHost != null && componentHost.get() != null) {
            fragment.setTargetFragment(this, 0);
            componentHost.get().launchComponentFragment(fragment, NavigationType.DRILLDOWN);
        }
    }

    /**
     * Runs when a launched screen reports back: it restores the title and the display's
     * accessibility, then sets the session flag on OK for the two handled cells; any other cell or
     * action changes nothing more.
     */
    @Override
    public void onTaskAction(CellItem cell, CellAction action, Intent data) {
        getActivity().setTitle(getString(R.string.wp_todo_personalize_reminder_act_title));
        setDisplayAccessible(true);
        switch (cell) {
            case MANAGE_REMINDER_SCHEDULE_HOST:
                if (action == CellAction.OK) {
                    viewModel.setEnabled(true);
                }
                break;
            case PATIENT_CREATED_TASK:
                if (action == CellAction.OK) {
                    viewModel.setEnabled(true);
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the activity is not an IComponentHost, since
        // drill-down navigation needs it.
        if(context instanceof IComponentHost) {
            componentHost = new WeakReference<>((IComponentHost) context);
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IComponentHost");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Children are attached here, before any view exists; setHasOptionsMenu makes
        // onPrepareOptionsMenu run so the menu can be cleared.
        attachChildFragments();
        setHasOptionsMenu(true);
        viewModel = ViewModelProviders.of(this).get(ManageReminderViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_cpn_manage_reminders_activity, container, false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // menu.clear() removes every item already added to the menu, so this screen shows no
        // option entries.
        menu.clear();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.wp_todo_personalize_reminder_act_title);
    }

    //reset to proper title
    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.wp_todo_personalize_reminder_act_title);
    }

    /**
     * When stopping, tells a target fragment that implements TaskActionListener whether anything
     * was saved or confirmed, passing no data.
     */
    @Override
    public void onStop() {
        super.onStop();
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null && targetFragment instanceof TaskActionListener) {
            // Example: a save through onScheduleSaved sets the flag, so a later stop reports OK;
            // leaving without a save or OK reports CANCEL.
            CellAction action = viewModel.isEnabled() ? CellAction.OK: CellAction.CANCEL;
            ((TaskActionListener)targetFragment).onTaskAction(CellItem.MANAGE_REMINDER_HOST, action, null);
        }
    }
}
