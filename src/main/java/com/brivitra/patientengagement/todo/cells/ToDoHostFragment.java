/*
 * Hosts the to-do screen: it creates or reuses its child fragments (a data fragment with no view,
 * the task list, the changes list, and the progress data and view when the organization has that
 * feature) and switches between their containers with a bottom navigation bar. Loaded data reaches
 * the screen through onToDoListReady, then setPendingData, then applyPendingData. That last step
 * pushes the cell state into the task list, checks for a time zone change and opens a deep-linked
 * task once. When the fragment's state is already saved, the data waits until onResume. onAttach
 * must find an IComponentHost, and onCreate must build the child fragments and the more menu
 * before onCreateView uses them. Results from launched activities and drilldowns come back through
 * onActivityResult and onTaskAction, which reload or refresh the data.
 */
package com.brivitra.patientengagement.todo.cells;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IQuestionnairesBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.bottomsheet.SheetItem;
import com.brivitra.patientengagement.todo.bottomsheet.ToDoBottomSheet;
import com.brivitra.patientengagement.todo.changes.ToDoChangesFragment;
import com.brivitra.patientengagement.todo.component.ToDoComponentApi;
import com.brivitra.patientengagement.todo.models.CellAction;
import com.brivitra.patientengagement.todo.models.CellItem;
import com.brivitra.patientengagement.todo.models.CellState;
import com.brivitra.patientengagement.todo.models.FrequencyInfo;
import com.brivitra.patientengagement.todo.models.MedsBucketItem;
import com.brivitra.patientengagement.todo.models.QuestionnaireList;
import com.brivitra.patientengagement.todo.models.QuestionnaireSeries;
import com.brivitra.patientengagement.todo.models.ScheduledItem;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TimeZoneChange;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.brivitra.patientengagement.todo.models.ToDoDataHolder;
import com.brivitra.patientengagement.todo.models.ToDoTask;
import com.brivitra.patientengagement.todo.models.responses.TaskProgressListResponse;
import com.brivitra.patientengagement.todo.models.responses.ToDoChangesResponse;
import com.brivitra.patientengagement.todo.patientcreated.ToDoFeedbackFragment;
import com.brivitra.patientengagement.todo.patientcreated.ToDoFilterFragment;
import com.brivitra.patientengagement.todo.progress.ToDoProgressDataFragment;
import com.brivitra.patientengagement.todo.progress.ToDoProgressFragment;
import com.brivitra.patientengagement.todo.questionnaires.QuestionnaireCategoryFragment;
import com.brivitra.patientengagement.todo.reminders.ManageReminderHostFragment;
import com.brivitra.patientengagement.todo.reminders.ReminderSettingsFragment;
import com.brivitra.patientengagement.todo.shared.BottomNavigationView;
import com.brivitra.patientengagement.todo.shared.OnNavItemClickListener;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;

/**
 * The host fragment for the To Do component. It adds the child fragments that load and display the data
 * and switches between them with a bottom navigation bar.
 */
public class ToDoHostFragment extends Fragment implements ToDoFragment.ViewCallback,
        TaskSectionHolder.Listener, OnNavItemClickListener, 
        ToDoFragment.DataListener, ToDoChangesFragment.ToDoChangesHost,
        ToDoProgressDataFragment.ProgressDataProvider, ToDoProgressDataFragment.ProgressDataListener,
        ToDoProgressFragment.ProgressListener, TaskActionListener, ToDoBottomSheet.ActionListener, ToDoFragment.ItemsListener,
        QuestionnaireCategoryFragment.DrilldownListener {

    /**
     * Bundle keys. The tab and deep-link keys are written into the arguments by newInstance; the
     * time-zone and banner keys are written by onSaveInstanceState and read back in onCreateView.
     */
    private static String tabKey = "ToDo.tasks.ToDoComponentHostFragment.ToDoTabKey";
    private static String timeZoneCheckedKey = "ToDo.tasks.ToDoComponentHostFragment.HasCheckedTimeZoneFlag";
    private static String admissionBannerShownKey = "ToDo.tasks.ToDoComponentHostFragment.HasDisplayedAdmisisonBAnner";
    private static String deepLinkTaskIdKey = "ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskID";
    private static String deepLinkTaskInstantKey = "ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskInstant";
    private static String deepLinkOverdueKey = "ToDo.tasks.ToDoComponentHostFragment.deepLinkOverdue";

    /**
     * The visible task list, added to the wp_todo_fragment container by setupChildFragments. Most
     * methods check it for null because it exists only after onCreate.
     */
    TaskSectionHolder taskFragment;
    /**
     * The data fragment that owns the loaded list. It is added without a container, so it has no
     * view. Many methods call it without a null check and rely on setupChildFragments having run
     * in onCreate.
     */
    ToDoFragment dataFragment;
    /**
     * Assigned only when the TO_DO_PROGRESS feature is available. The ProgressDataProvider methods
     * below call it directly, so they may only be reached when progress is enabled.
     */
    private ToDoProgressDataFragment progressDataFragment;
    private ToDoChangesFragment changeFragment;
    private ToDoProgressFragment progressFragment;
    private BottomNavigationView bottomNavigation;
    /**
     * Built in setupMoreMenu only when a context exists. onCreateView, onStart, onStop and
     * onNavItemClicked use it without a check.
     */
    private ToDoBottomSheet moreMenu;
    private FrameLayout tasksContainer;
    private FrameLayout changesContainer;
    private FrameLayout progressContainer;
    /**
     * The attached activity, kept weakly. Every drilldown launch checks both the reference and its
     * target before use.
     */
    private WeakReference<IComponentHost> componentHost;
    /**
     * The admission or ED banner dialog, kept so that onLoadingComplete can dismiss it before
     * finishing the activity.
     */
    private WeakReference<AlertDialog> alertDialog;
    /**
     * The tab currently shown. It stays UNKNOWN until onCreateView resolves it from the arguments,
     * and afterwards it always holds one of the three content tabs.
     */
    private ActivityType activityType = ActivityType.UNKNOWN;
    /**
     * Listens for the patient-alert-invalidated local broadcast. It is registered in onCreateView
     * and unregistered in onDestroy.
     */
    private BroadcastReceiver alertReceiver = new HostRefreshReceiver(this);

    /**
     * Both feature flags are read from the organization in onCreate. They stay false when there is
     * no patient context or organization.
     */
    private boolean timeZoneCustomizationEnabled = false;
    /**
     * The two prompt flags survive recreation through onSaveInstanceState, so each prompt is shown
     * at most once per screen.
     */
    private boolean timeZoneAlertShown = false;
    private boolean admissionBannerShown = false;
    private boolean progressEnabled = false;
    /**
     * Kept in memory only. A recreated instance starts with false and can apply the deep link from
     * its arguments again.
     */
    private boolean deepLinkHandled = false;

    /**
     * These three fields carry the latest loaded data from setPendingData to applyPendingData.
     * pendingRefresh is true only when data arrived after the state was saved and must wait for
     * onResume.
     */
    private boolean pendingRefresh = false;
    private CellState pendingTaskList = null;
    private TimeZoneChange pendingTimeZoneChange = null;

    /**
     * Creates a new instance of ToDoHostFragment opening the to-do activity
     */
    public static Fragment newInstance(PatientContext patientContext) {
        // Opens the tasks tab with blank task ID and instant, so applyPendingData skips the task
        // deep link. Because overdue is stored as true, the first loaded list triggers
        // openOverdueTasks(true) once.
        return newInstance(patientContext, ActivityType.TODO_ACTIVITY, "", "", true);
    }

    /**
     * Creates a new instance of ToDoHostFragment opening the requested activity
     */
    public static Fragment newInstance(PatientContext patientContext, ActivityType activityType) {
        // The overdue flag is stored as false, so the first loaded list triggers
        // openOverdueTasks(false) instead.
        return newInstance(patientContext, activityType, "", "", false);
    }

    /**
     * Creates a new instance of ToDoHostFragment opening to a specific task if it exists
     */
    public static Fragment newInstance(PatientContext patientContext, ActivityType activityType, String taskID, String instant, Boolean overdue) {
        // The tab is stored as its int value and read back with ActivityType.fromInt in
        // onCreateView. An unmatched value becomes UNKNOWN, which falls into the default branch
        // and shows the tasks tab.
        Fragment toReturn = new ToDoHostFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ToDo_PatientContext", patientContext);
        bundle.putInt(tabKey, activityType.value);
        bundle.putString(deepLinkTaskIdKey, taskID);
        bundle.putString(deepLinkTaskInstantKey, instant);
        bundle.putBoolean(deepLinkOverdueKey, overdue);
        toReturn.setArguments(bundle);
        return toReturn;
    }

    /**
     * Animates a container change using the specified animation id
     * */
    private void animateFade(int animationId, View container, int visibility) {
        // The listener receives the container and the visibility it should end up with.
        Animation anim = AnimationUtils.loadAnimation(getContext(), animationId);

        anim.setAnimationListener(new VisibilityAnimationListener(this, container, visibility));

        // Clearing first stops a fade that is still running on the container, so a quick second
        // tab switch replaces it instead of overlapping it.
        container.clearAnimation();
        container.startAnimation(anim);
    }

    /**
     * The ED check comes before the admitted check, so an ED patient sees only the ED message.
     * Both messages go through showAlert, which shows nothing once any banner has been shown.
     */
    private void showAdmissionBanner(View container) {
        if (container == null) { return; }
        if (getPatientContext() != null && getPatientContext().getPatient() != null && getPatientContext().getPatient().isInED()) {
            showAlert(getContext().getString(R.string.wp_todo_ed_banner));
        } else if (getPatientContext() != null && getPatientContext().getPatient() != null && getPatientContext().getPatient().isAdmitted()) {
            showAlert(getContext().getString(R.string.wp_todo_admission_banner));
        }
    }

    /**
     * Called from TimezoneConfirmListener when the patient picks their earlier zone. The task list
     * is reset before the update request whether or not a patient is available. Completion and
     * failure are handled by TimezoneUpdateListener and TimezoneErrorListener, which both receive
     * this fragment.
     */
    void confirmTimeZone(TimeZoneInfo newZone) {
        taskFragment.reset();
        if (getPatientContext() != null && getPatientContext().getPatient() != null) {
            ToDoComponentApi.getInstance().updateTimeZone(getPatientContext(), newZone.getZoneId())
                    .setCompleteListener(new TimezoneUpdateListener(this, newZone))
                    .setErrorListener(new TimezoneErrorListener(this))
                    .run();
        }
    }

    /**
     * Runs only when the customization feature is on and no time zone prompt has appeared yet. If
     * none of the patient's previous zones matches the device, it returns before setting
     * timeZoneAlertShown, so the next loaded list checks again.
     */
    private void checkTimeZoneChange(TimeZoneChange change) {
        if (!timeZoneCustomizationEnabled || timeZoneAlertShown) { return; }

        TimeZoneInfo prevZone = findMatchingTimeZone(change.getPreviousZones());
        TimeZoneInfo newZone = change.getNewTimeZone();

        // None of the patient's time zones matches the device time zone, so there is nothing to compare.
        if (prevZone == null) { return; }

        // ie. If the new offset matches a patient's current offset, the DST status changed without a real change in Time.
        if (change.isOffsetChanged() && prevZone.getOffset() != newZone.getOffset()) {
            // If we don't support editing the time zone, or the data isn't ready yet, we just show a toast
            if (!isDataReady() || !ToDoUtils.isTimeZoneEditable(getPatientContext())) {
                // The toast covers two cases: data not ready yet, or a time zone the patient can't
                // edit. The proxy wording adds the patient's nickname as the middle format
                // argument.
                String toast;
                if (!getPatientContext().isPatientProxy()) {
                    toast = String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff_toast), prevZone.getDisplayName(), newZone.getDisplayName());
                } else {
                    toast = String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff_toast_subject), prevZone.getDisplayName(), getPatientContext().getPatient().getNickname(), newZone.getDisplayName());
                }
                ToastUtil.makeText(getContext(), toast, Toast.LENGTH_LONG).show();
            } else {
                // A dialog is used when the zone can be edited. The proxy flag tells
                // showTimeZoneDialog to focus the dismiss button instead of the update button.
                if (!getPatientContext().isPatientProxy()) {
                    String msg = String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff), prevZone.getDisplayName());
                    showTimeZoneDialog(msg, prevZone, newZone, false);
                } else {
                    String msg = String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff_subject), prevZone.getDisplayName(), getPatientContext().getPatient().getNickname());
                    showTimeZoneDialog(msg, prevZone, newZone, true);
                }
            }
        }

        // Set after any offset comparison, including the case where the offsets match and nothing
        // is shown, so the check runs once per screen.
        timeZoneAlertShown = true;
    }

    /**
     * The guard uses the same flag for the ED and admission messages. A null listener on the OK
     * button leaves the dialog's default dismiss-on-click behavior.
     */
    private void showAlert(String message) {
        if (admissionBannerShown) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // Held weakly so that this field never keeps the dialog alive after it closes.
        alertDialog = new WeakReference<>(builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton(R.string.wp_generic_ok, null)
                .show());
        admissionBannerShown = true;
    }

    /**
     * With an editable zone, the positive button changes back to the old zone through
     * TimezoneConfirmListener, and the negative button keeps the new zone. Otherwise there is one
     * dismiss button. Buttons are styled and focused only after show(), because AlertDialog
     * creates its buttons when it is shown.
     */
    private void showTimeZoneDialog(String message, TimeZoneInfo oldZone, TimeZoneInfo newZone, boolean proxy) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(R.string.wp_todo_alert_timezone_diff_header);
        builder.setMessage(message);

        String primaryButton = String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff_update), oldZone.getDisplayName());
        String secondaryButton = String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff_dismiss), newZone.getDisplayName());
        AlertDialog dialog;
        Button buttonFocus;
        if (ToDoUtils.isTimeZoneEditable(getPatientContext())) {
            builder.setNegativeButton(secondaryButton, null);
            builder.setPositiveButton(primaryButton, new TimezoneConfirmListener(this, oldZone));
            dialog = builder.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
            // For the patient the update button gets focus; for a proxy the dismiss button does.
            buttonFocus = (!proxy ? dialog.getButton(DialogInterface.BUTTON_POSITIVE) : dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        } else {
            builder.setNegativeButton(R.string.wp_todo_alert_timezone_diff_dismiss, null);
            dialog = builder.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
            buttonFocus = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        }
        buttonFocus.requestFocus();
        // Touching outside does not close the prompt, so the patient has to pick a button (or
        // press back).
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Finds the patient time zone that best matches the device time zone.
     */
    private TimeZoneInfo findMatchingTimeZone(List<String> timeZoneList) {
        // Returns null for a null or empty list. Otherwise the match is found in three passes,
        // from strictest to loosest: equal zone, then equal display name, then equal offset. For
        // example, a patient list holding only a different zone ID with the device's offset is
        // matched in the third pass.
        if (timeZoneList == null) { return null; }
        List<TimeZoneInfo> timeZones = new ArrayList<>();
        for (String timeZone : timeZoneList) {
            timeZones.add(new TimeZoneInfo(timeZone));
        }

        // The device zone is the reference for all three passes.
        TimeZoneInfo defaultZone = ToDoUtils.getDeviceTimeZone();
        // Try to find the default zone in our list.
        for (TimeZoneInfo zone : timeZones) {
            if (zone.equals(defaultZone)) { return zone; }
        }
        // Next, match by display name.
        for (TimeZoneInfo zone : timeZones) {
            if (zone.getDisplayName().equals(defaultZone.getDisplayName())) { return zone; }
        }
        // Last, match by offset.
        for (TimeZoneInfo zone : timeZones) {
            if (zone.getOffset() == defaultZone.getOffset()) { return zone; }
        }
        return null;
    }

    /**
     * Each count defaults to 0 when its fragment is missing. Only the tasks and changes tabs get
     * badges; the progress and more tabs do not.
     */
    final void updateTabBadges() {
        int taskCount = 0;
        if (taskFragment != null) {
            taskCount = taskFragment.getCount();
        }

        int changeCount = 0;
        if (changeFragment != null) {
            changeCount = changeFragment.getChangeCount();
        }
        if (bottomNavigation != null) {
            bottomNavigation.setBadgeCount(ActivityType.TODO_ACTIVITY.getValue(), taskCount);
            bottomNavigation.setBadgeCount(ActivityType.TODO_CHANGES_ACTIVITY.getValue(), changeCount);
        }
    }

    /**
     * Only the newest list and time zone change are kept; an earlier pending pair is overwritten.
     * After onSaveInstanceState, isStateSaved is true and UI updates are deferred; onResume
     * applies them when pendingRefresh is set.
     */
    private void setPendingData(CellState taskList, TimeZoneChange timeZoneChange) {
        pendingTaskList = taskList;
        pendingTimeZoneChange = timeZoneChange;

        if (isStateSaved()) {
            pendingRefresh = true;
        } else {
            pendingRefresh = false;
            applyPendingData();
        }
    }

    /**
     * Reuses child fragments found by tag, which matters after recreation when the child manager
     * has restored them. It creates a fragment only when none is found and adds it only when it
     * isn't already added, so calling this twice does not duplicate fragments.
     */
    private void setupChildFragments() {
        FragmentManager parentFragmentManager = getFragmentManager();
        if (parentFragmentManager != null) {
            // Removes two earlier task fragments that may sit in the parent manager under these
            // tags.
            FragmentTransaction transaction = parentFragmentManager.beginTransaction();

            // Remove the future and overdue task fragments from the parent manager
            Fragment oldFragment = parentFragmentManager.findFragmentByTag("ToDo.tasks.ToDoFutureTaskFragment");
            if (oldFragment != null) { transaction.remove(oldFragment); }

            oldFragment = parentFragmentManager.findFragmentByTag("ToDo.tasks.ToDoOverdueTaskFragment");
            if (oldFragment != null) { transaction.remove(oldFragment); }

            // Commit and pop the back stack only if something was removed.
            if (!transaction.isEmpty()) {
                transaction.commit();
                // Pops the top entry of the parent back stack once, and only when one of the old
                // fragments was actually removed.
                parentFragmentManager.popBackStack();
            }
        }

        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();

        dataFragment = (ToDoFragment)childFragmentManager.findFragmentByTag("ToDo.tasks.ToDoDataFragment");
        if (dataFragment == null) {
            dataFragment = ToDoFragment.newInstance(getPatientContext());
        }
        if (!dataFragment.isAdded()) {
            // Added with a tag but no container ID, so this data fragment has no view.
            transaction.add(dataFragment, "ToDo.tasks.ToDoDataFragment");
        }

        taskFragment = (TaskSectionHolder)childFragmentManager.findFragmentByTag("ToDo.tasks.ToDoTaskFragment");
        if (taskFragment == null) {
            taskFragment = TaskSectionHolder.newInstance(getPatientContext());
        }
        if (!taskFragment.isAdded()) {
            transaction.add(R.id.wp_todo_fragment, taskFragment, "ToDo.tasks.ToDoTaskFragment");
        }

        changeFragment = (ToDoChangesFragment)childFragmentManager.findFragmentByTag("ToDo.tasks.ToDoChangeFragment");
        if (changeFragment == null) {
            changeFragment = ToDoChangesFragment.newInstance(getPatientContext());
        }
        if (!changeFragment.isAdded()) {
            transaction.add(R.id.wp_todo_changes_fragment, changeFragment, "ToDo.tasks.ToDoChangeFragment");
        }

        if (getPatientContext() != null && getPatientContext().getOrganization() != null) {
            // Recomputed here from the organization, with the same result as in onCreate.
            progressEnabled = getPatientContext().getOrganization().isFeatureAvailable(SupportedFeature.TO_DO_PROGRESS);
        }
        if (progressEnabled) {
            progressDataFragment = (ToDoProgressDataFragment) childFragmentManager.findFragmentByTag("ToDo.progress.ToDoProgressDataFragment");
            if (progressDataFragment == null) {
                progressDataFragment = ToDoProgressDataFragment.newInstance(getPatientContext());
            }
            if (!progressDataFragment.isAdded()) {
                transaction.add(progressDataFragment, "ToDo.progress.ToDoProgressDataFragment");
            }

            progressFragment = (ToDoProgressFragment) childFragmentManager.findFragmentByTag("ToDo.tasks.ToDoProgressFragment");
            if (progressFragment == null) {
                progressFragment = ToDoProgressFragment.newInstance(getPatientContext());
            }
            if (!progressFragment.isAdded()) {
                transaction.add(R.id.wp_todo_progress_fragment, progressFragment, "ToDo.tasks.ToDoProgressFragment");
            }
        }

        if (!transaction.isEmpty()) {
            // commitNow attaches the fragments synchronously, so isAdded is already true when
            // onCreateView and applyPendingData read dataFragment and taskFragment.
            transaction.commitNow();
        }
    }

    /**
     * A null list hides the navigation bar, and a loaded list shows it. Both pending fields are
     * cleared at the end, so the same data is never applied twice.
     */
    private void applyPendingData() {
        pendingRefresh = false;
        if (pendingTaskList != null) {
            if (bottomNavigation != null) { bottomNavigation.setVisibility(View.VISIBLE); }
            // The time zone prompt is considered only when the list itself reports a change.
            if (pendingTaskList.hasTimeZoneChange()) {
                checkTimeZoneChange(pendingTimeZoneChange);
            }
            if (taskFragment != null && taskFragment.isAdded()) {
                taskFragment.setCellState(pendingTaskList);
                // A task deep link needs both the task ID and the instant to be non-blank.
                // Otherwise, if the overdue key is present, the overdue view is opened instead. If
                // taskFragment isn't added yet, deepLinkHandled stays false and the next delivered
                // list tries again.
                if (getArguments() != null && getArguments().containsKey(deepLinkTaskIdKey) && !StringUtils.isNullOrWhiteSpace(getArguments().getString(deepLinkTaskIdKey)) &&
                    getArguments().containsKey(deepLinkTaskInstantKey) && !StringUtils.isNullOrWhiteSpace(getArguments().getString(deepLinkTaskInstantKey))) {
                    if (!deepLinkHandled) {
                        taskFragment.openDeepLinkTask(getArguments().getString(deepLinkTaskIdKey), getArguments().getString(deepLinkTaskInstantKey));
                        deepLinkHandled = true;
                    }
                } else if (getArguments() != null && getArguments().containsKey(deepLinkOverdueKey) && !deepLinkHandled) {
                    taskFragment.openOverdueTasks(getArguments().getBoolean(deepLinkOverdueKey));
                    deepLinkHandled = true;
                }
            }
        } else {
            if (bottomNavigation != null) { bottomNavigation.setVisibility(View.GONE); }
        }
        pendingTaskList = null;
        pendingTimeZoneChange = null;
    }

    /**
     * Read from the arguments on every call. Returns null when there are no arguments or no
     * context key, which is why callers check it.
     */
    private PatientContext getPatientContext() {
        return getArguments() != null && getArguments().containsKey("ToDo_PatientContext") ? (PatientContext) getArguments().getParcelable("ToDo_PatientContext") : null;
    }


    /**
     * When the more menu is dismissed, highlights the tab of the activity that is open.
     */
    private void openNavItem() {
        // Asks the navigation bar to select the current tab again after the more sheet closes.
        // Opening the sheet never changes activityType.
        bottomNavigation.onNavItemClicked(activityType.getValue());
    }

    /**
     * Show Finished is always offered. Create and Manage Created are added only when the patient
     * may create tasks, and Manage Reminders only when canManageReminders passes. These items are
     * decided once here; the questionnaire items are added later by onItemsChanged.
     */
    private void setupMoreMenu() {
        if (getContext() != null) {
            List<SheetItem.ItemId> items = new ArrayList<>();

            items.add(SheetItem.ItemId.SHOW_FINISHED_TASKS);

            if (ToDoUtils.canCreateTasks(getPatientContext())) {
                items.add(SheetItem.ItemId.CREATE_TASK);
                items.add(SheetItem.ItemId.MANAGE_CREATED_TASKS);
            }

            if (canManageReminders()) {
                items.add((SheetItem.ItemId.MANAGE_REMINDERS));
            }

            moreMenu = new ToDoBottomSheet(items, getContext(), getFragmentManager(), this);
            // When the sheet is dismissed, openNavItem runs and the current tab's highlight is
            // restored.
            moreMenu.setDismissListener(this::openNavItem);
        }
    }

    @Override
    public int getTaskCount(ToDoTask.TaskType taskType) {
        // Delegates to the progress data fragment, which exists only when progress is enabled.
        return progressDataFragment.getTaskCount(taskType);
    }

    @Override
    public String getProgressLabel(ToDoProgressFragment.ProgressItem item) {
        return progressDataFragment.getProgressLabel(item);
    }

    /**
     * Called when the task data has finished loading. Closes the screen if the patient can no longer be accessed.
     */
    @Override
    public void onLoadingComplete() {
        // The task state is reset first. If the patient is no longer accessible, any banner dialog
        // still showing is dismissed before the activity finishes, so the window is not left open.
        taskFragment.resetState();
        if (!ToDoUtils.isAccessible(getPatientContext())) {
            if (alertDialog != null && alertDialog.get() != null && alertDialog.get().isShowing()) {
                alertDialog.get().dismiss();
            }
            getActivity().finish();
        }
    }

    /**
     * Passes a web service failure on to the changes fragment.
     */
    @Override
    public void onWebServiceError(WebServiceFailedException failException) {
        // Only the changes fragment is told about the failure.
        changeFragment.onWebServiceError(failException);
    }

    @Override
    public void onTaskAction(CellItem type, CellAction action, Intent data) {
        // The title and accessibility are restored before the null check. Drilldowns hide the
        // containers from accessibility, and this undoes that even when there is no task list.
        getActivity().setTitle(ToDoUtils.getToDoTitle(getContext()));
        setAccessibilityVisible(true);
        if (taskFragment == null) { return; }

        switch (type) {
            case MEDS_BUCKET_TASK_HOST:
                if (action == CellAction.OK) {
                    // A meds bucket result replaces one item in the loaded list and re-pushes the
                    // list without a reload. A null item, or no loaded list, changes nothing.
                    MedsBucketItem item = ToDoDrilldownFactory.fromIntent(data);
                    if (item != null) {
                        if (dataFragment != null && dataFragment.getTodoList() != null) {
                            dataFragment.getTodoList().setMedsBucketItem(item);
                            taskFragment.setCellState(dataFragment.getTodoList());
                        }
                    }
                }
                break;
            case PATIENT_CREATED_TASK:
                // fall-through
            case MANAGE_REMINDER_HOST:
                // fall-through
            case MANAGE_REMINDER_SCHEDULE_HOST:
                if (action == CellAction.OK) {
                    // Created-task and reminder changes need a full reload. Progress loading, where
                    // progress is shown, is turned off afterwards.
                    refreshTasks();
                    if (progressDataFragment != null) {
                        progressDataFragment.setLoadEnabled(false);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onToDoListReady(CellState taskList, TimeZoneChange timeZoneChange) {
        // All loaded data enters through setPendingData, so deferral while the state is saved
        // applies here too.
        setPendingData(taskList, timeZoneChange);
    }

    /**
     * Called when the list of questionnaires changes, and we may need to modify the bottom sheet available actions
     */
    @Override
    public void onItemsChanged(QuestionnaireList list) {
        // Questionnaire entries are added to the more sheet by category: GENERAL gives Answer
        // Questionnaire and SYMPTOM_CHECK_IN gives Record Symptom. Nothing is removed here.
        if (list.hasCategory(QuestionnaireSeries.SeriesCategory.GENERAL)) {
            moreMenu.addItem(SheetItem.ItemId.ANSWER_QUESTIONNAIRE);
        }

        if (list.hasCategory(QuestionnaireSeries.SeriesCategory.SYMPTOM_CHECK_IN)) {
            moreMenu.addItem(SheetItem.ItemId.RECORD_SYMPTOM);
        }
    }

    /**
     * Called by the bottom sheet when opening an action.
     * A single questionnaire in the category is opened directly, several open the category list.
     */
    @Override
    public void onActionSelected(QuestionnaireSeries.SeriesCategory category) {
        // A count of 0 does nothing. A count of 1 opens the only questionnaire (index 0) directly.
        // Anything above 1, for example 3, opens the category list instead.
        int count = dataFragment.getItems().countByCategory(category);
        int index = 0;

        if (count == 1) {
            onTaskSelected((ToDoTask) dataFragment.getItems().getQuestionnairesByCategory(category).get(index));
        } else if (count > 1) {
            openCategory(category);
        }
    }

    /**
     * Shows the loaded changes and updates whether the changes header is visible.
     */
    @Override
    public void onDataLoaded(ToDoChangesResponse list) {
        // After showing the changes, the changes header on the task list is re-evaluated, because
        // it depends on whether a change happened today.
        changeFragment.showChanges(list);
        updateProgressVisibility();
    }

    @Override
    public void onTaskSelected(ToDoTask task) {
        // Opened with an empty instant. The task ID comes from the task's ID map under the
        // questionnaire ID, or is empty when that key is missing.
        String questionnaireId = task.getQuestionnaireId();
        launchQuestionnaire(questionnaireId, "", task.getTaskIds().getOrDefault(questionnaireId, ""));
    }

    /**
     * Sends the change's ID and DAT with a false flag. On success RefreshOnSuccessListener
     * receives this fragment, and errors go to IgnoreErrorListener. Without a patient nothing is
     * sent.
     */
    public void submitTaskCompletion(ToDoChange change) {
        if (getPatientContext() != null && getPatientContext().getPatient() != null) {
            ToDoComponentApi.getInstance().submitTask(getPatientContext(), change.getChangeID(), change.getChangeDAT(), false)
                    .setCompleteListener(new RefreshOnSuccessListener(this))
                    .setErrorListener(new IgnoreErrorListener(this))
                    .run();
        }
    }

    @Override
    public void onChangeOpened(String typeId, String instant) {
        // Marks the matching task instance as completed in the data fragment.
        dataFragment.markCompleted(typeId, instant);
    }

    /**
     * Does nothing if no questionnaire bridging component is registered or it returns no intent.
     * The result comes back to onActivityResult under request code 1003.
     */
    public void launchQuestionnaire(String questionnaireId, String instant, String taskId) {
        IQuestionnairesBridgingComponentAPI questionnaireComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.QuestionnairesBridging, IQuestionnairesBridgingComponentAPI.class);
        Intent questionnaireIntent;

        if (questionnaireComponent != null) {
            questionnaireIntent = questionnaireComponent.getPatientAssignedQuestionnaireActivityIntent(getPatientContext(), getContext(), taskId, questionnaireId, instant);
            if (questionnaireIntent != null) {
                startActivityForResult(questionnaireIntent, 1003);
            }
        }
    }

    public void setTaskList(List<TaskInstance> taskList) {
        // Passes the instances to the data fragment to be marked as viewed.
        dataFragment.markItemsViewed(taskList);
    }

    /**
     * Switches between showing open and finished tasks.
     */
    @Override
    public void onFinishedTasksToggled(boolean showFinished) {
        // Acts only when the requested mode differs from the data fragment's current mode. The
        // task list is switched before the data fragment.
        if (dataFragment != null && dataFragment.getReviewMode() != showFinished) {
            taskFragment.setReviewMode(showFinished);
            dataFragment.setReviewMode(showFinished);
        }
    }

    @Override
    public void setProgressItemChecked(boolean checked, ToDoProgressFragment.ProgressItem item) {
        progressFragment.setItemChecked(checked, item);
    }

    @Override
    public TaskProgressListResponse getProgressItem(ToDoProgressFragment.ProgressItem item) {
        return progressDataFragment.getProgressItem(item);
    }

    @Override
    public ToDoChangesResponse getChangesResult() {
        // The changes fragment reads its result from the data fragment's item list.
        return dataFragment.getItemList();
    }

    /**
     * Opens the list of questionnaires in the given category.
     */
    public void openCategory(QuestionnaireSeries.SeriesCategory category) {
        // This fragment is set as the target so the category drilldown can call back through
        // DrilldownListener. Without a live host nothing opens.
        if (componentHost != null && componentHost.get() != null) {
            Fragment fragment = QuestionnaireCategoryFragment.newInstance(getPatientContext(), category);
            fragment.setTargetFragment(this, 0);
            componentHost.get().launchComponentFragment(fragment, NavigationType.DRILLDOWN);
        }
    }

    public void setMoreMenuEnabled(boolean enabled) {
        // Controls whether the more sheet marks finished tasks as shown.
        moreMenu.setFinishedTasksShown(enabled);
    }

    @Override
    public void setProgressItemExpanded(boolean expanded, ToDoProgressFragment.ProgressItem item) {
        progressFragment.setItemExpanded(expanded, item);
    }

    /**
     * NO_HIDE_DESCENDANTS hides each container and its children from accessibility services while
     * a drilldown covers the screen, and AUTO restores them. Each view is null-checked because the
     * views exist only after onCreateView, and progressContainer stays null without the progress
     * feature.
     */
    public void setAccessibilityVisible(boolean visible) {
        if (visible) {
            if (tasksContainer != null) { tasksContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO); }
            if (changesContainer != null) { changesContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO); }
            if (progressContainer != null) { progressContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO); }
            if (bottomNavigation != null ) { bottomNavigation.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO); }
        } else {
            if (tasksContainer != null) { tasksContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS); }
            if (changesContainer != null) { changesContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS); }
            if (progressContainer != null) { progressContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS); }
            if (bottomNavigation != null ) { bottomNavigation.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS); }
        }
    }

    @Override
    public boolean isShowingFinishedTasks() {
        // False while the data fragment is missing.
        return dataFragment != null && dataFragment.getReviewMode();
    }

    /**
     * Return the list of questionnaires from dataFragment
     */
    @Override
    public QuestionnaireList getTaskCollection() {
        return dataFragment.getItems();
    }

    @Override
    public void onListUpdated() {
        // Every list update refreshes the tab badges.
        updateTabBadges();
    }

    /**
     * Ends the progress shown for a task update (called from a timer, so it runs on the main
     * thread).
     */
    public void resetFilters() {
        // Posted to the main looper because the caller may run on a timer thread. isAdded is
        // checked again when the post runs, since the fragment may have been detached by then.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isAdded() && progressDataFragment != null) {
                progressDataFragment.setRefreshing(false);
            }
        });
    }

    /**
     * Refreshes the progress data.
     */
    @Override
    public void refreshProgressData() {
        // Without the progress feature this does nothing.
        if (progressDataFragment != null) {
            progressDataFragment.refresh();
        }
    }

    @Override
    public Hashtable<ToDoTask.TaskType, Integer> getTaskCountsByType() {
        // Counts per task type come straight from the data fragment.
        return dataFragment.getCounts();
    }

    /**
     * Opens the reminder settings.
     */
    @Override
    public void onManageReminders() {
        PatientContext pc = getPatientContext();

        if (componentHost != null && componentHost.get() != null && pc != null) {
            IPEOrganization org = pc.getOrganization();
            IPEPatient patient = pc.getPatient();

            if (org != null && patient != null) {
                String patientIdentifier = patient.getIdentifier();
                ToDoDataHolder.store("ToDo.ToDoDataHolder#KEY_TO_DO_TASKS", dataFragment.getTodoList(), patientIdentifier);
                ToDoDataHolder.store("ToDo.ToDoDataHolder#KEY_TO_DO_TIMEZONE", dataFragment.getStyle().getNewTimeZone(), patientIdentifier);
                setAccessibilityVisible(false);
                Fragment fragment;
                if (org.isFeatureAvailable(SupportedFeature.MYC3_NOTIFICATION_SETTINGS)) {
                    fragment = ManageReminderHostFragment.newInstance(pc);
                } else {
                    fragment = ReminderSettingsFragment.newInstance(pc);
                }
                fragment.setTargetFragment(this, 0);
                componentHost.get().launchComponentFragment(fragment, NavigationType.DRILLDOWN);
            }
        }
    }

    @Override
    public void onManageCreatedTasks() {
        // Opens the patient-created task management drilldown and hides this screen from
        // accessibility until the result returns.
        PatientContext pc = getPatientContext();

        if (componentHost != null && componentHost.get() != null && pc != null) {
            setAccessibilityVisible(false);
            Fragment fragment = ToDoFeedbackFragment.newInstance(pc);
            fragment.setTargetFragment(this, 0);
            componentHost.get().launchComponentFragment(fragment, NavigationType.DRILLDOWN);
        }
    }

    /**
     * Returns whether the progress data is valid.
     */
    @Override
    public boolean isDataValid() {
        // Delegates to the progress data fragment, which exists only when progress is enabled.
        return progressDataFragment.isDataValid();
    }

    /**
     * Opens the screen to create a new task.
     */
    @Override
    public void onCreateTask() {
        // The draft starts with a default FrequencyInfo and a repeat count of 1.
        PatientContext pc = getPatientContext();

        if (componentHost != null && componentHost.get() != null && pc != null) {
            ScheduledItem scheduledItem = new ScheduledItem(new FrequencyInfo());
            scheduledItem.setRepeatCount(1);
            Fragment fragment = ToDoFilterFragment.newInstance(pc, scheduledItem);
            fragment.setTargetFragment(this, 0);
            componentHost.get().launchComponentFragment(fragment, NavigationType.DRILLDOWN);
        }
    }

    /**
     * method to determine if dataFragment can be loaded.
     */
    public boolean isDataReady() {
        // Reports ready when there is no data fragment; otherwise it follows the fragment's
        // canLoad state.
        return dataFragment == null || dataFragment.getCanLoad();
    }

    /**
     * Returns the current task list, passing it on first if it has finished loading.
     */
    public CellState getTaskData() {
        // When loading has finished, the list is first re-delivered through onToDoListReady, which
        // can show the time zone prompt or apply the deep link. Returns null without a data
        // fragment.
        if (dataFragment != null && !dataFragment.isLoading()) {
            onToDoListReady(dataFragment.getTodoList(), dataFragment.getStyle());
        }

        if (dataFragment != null) {
            return dataFragment.getTodoList();
        } else {
            return null;
        }
    }

    /**
     * Checks if the organization has the MYC3_PERSONALIZATION feature, the time zone can be edited and the data is ready
     */
    public boolean canManageReminders() {
        // Requires a patient context, an organization with MYC3_PERSONALIZATION, an editable time
        // zone and ready data; missing any of these gives false.
        PatientContext patientContext = getPatientContext();
        if (patientContext != null) {
            IPEOrganization org = patientContext.getOrganization();
            return org != null && org.isFeatureAvailable(SupportedFeature.MYC3_PERSONALIZATION) && ToDoUtils.isTimeZoneEditable(patientContext) && isDataReady();
        }
        return false;
    }
    
    /**
     * Completely refreshes the tasks and task count by fully reloading data and refreshing the section fragment.
     */
    public void refreshTasks() {
        // The reload and list refresh need both fragments. The tasks-changed notification is sent
        // either way.
        if (dataFragment != null && taskFragment != null) {
            dataFragment.resetAndReload();
            taskFragment.refresh();
        }
        ToDoUtils.notifyTasksChanged(getContext());
    }

    /**
     * Resets and reloads the data.
     */
    public void reloadData() {
        // Unlike refreshTasks, this leaves the task list and the notification alone.
        if (dataFragment != null) {
            dataFragment.resetAndReload();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getActivity().setTitle(ToDoUtils.getToDoTitle(getContext()));
        if (taskFragment == null) { return; }
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK && dataFragment != null) {
                    refreshTasks();
                }
                return;
            case 2:
                if (resultCode != Activity.RESULT_CANCELED) {
                    if (dataFragment != null) {
                        refreshTasks();
                    }
                }
                return;
            case 3:
                if (resultCode != Activity.RESULT_CANCELED) {
                    if (dataFragment != null) {
                        refreshTasks();
                    }
                }
                return;
            case 1001:
            case 1002:
                if (resultCode == Activity.RESULT_CANCELED) { return; }
                if (dataFragment != null) {
                    refreshTasks();
                }
                return;
            case 1003:
                if (resultCode != Activity.RESULT_CANCELED && dataFragment != null) {
                    // Schedule a delayed reload in addition to refreshing now.
                    new Timer().schedule(new HostRefreshTask(this), 2000);
                    taskFragment.refresh();
                    // The submitted toast appears only when the questionnaire activity sets the
                    // persistent-questionnaire extra to true.
                    if (data != null && data.getBooleanExtra("RESULT_EXTRA_IS_PERSISTENT_QUESTIONNAIRE", false)) {
                        ToastUtil.makeText(getContext(), R.string.wp_todo_questionnaire_submitted, Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            case 1004:
                if (dataFragment != null) {
                    // Request 1004 resets and reloads the data, reloads it, refreshes the list and
                    // sends the tasks-changed notification, all regardless of the result code.
                    dataFragment.resetAndReload();
                    dataFragment.reload();
                    taskFragment.refresh();
                    ToDoUtils.notifyTasksChanged(getContext());
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            componentHost = new WeakReference<>((IComponentHost) context);
        } else {
            throw new RuntimeException(context.toString() + " must implement IComponentHost");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (getPatientContext() != null && getPatientContext().getOrganization() != null) {
            progressEnabled = getPatientContext().getOrganization().isFeatureAvailable(SupportedFeature.TO_DO_PROGRESS);
            timeZoneCustomizationEnabled = getPatientContext().getOrganization().isFeatureAvailable(SupportedFeature.MYC3_TIMEZONE_CUSTOMIZATION);
        }
        setupChildFragments();
        setupMoreMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_todo_fragment, container, false);
        if (activityType == ActivityType.UNKNOWN) {
            Bundle args = getArguments();
            if (args != null && args.containsKey(tabKey)) {
                activityType = ActivityType.fromInt(args.getInt(tabKey, ActivityType.TODO_ACTIVITY.value));
            }
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(timeZoneCheckedKey)) {
            timeZoneAlertShown = savedInstanceState.getBoolean(timeZoneCheckedKey, false);
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(admissionBannerShownKey)) {
            admissionBannerShown = savedInstanceState.getBoolean(admissionBannerShownKey, false);
        }

        bottomNavigation = rootView.findViewById(R.id.wp_bottom_navigation);
        // Without a theme for the current organization, the default tint and background stay.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            bottomNavigation.setTintColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            rootView.findViewById(R.id.wp_main).setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        tasksContainer = rootView.findViewById(R.id.wp_todo_fragment);
        changesContainer = rootView.findViewById(R.id.wp_todo_changes_fragment);
        // progressContainer stays null when progress is disabled. The progress tab item is added
        // to the bar only in that enabled case, so onNavItemClicked can't switch to it otherwise.
        if (progressEnabled) {
            progressContainer = rootView.findViewById(R.id.wp_todo_progress_fragment);
        }
        switch (activityType) {
            case TODO_CHANGES_ACTIVITY:
                if (progressEnabled) {
                    progressContainer.setVisibility(View.INVISIBLE);
                }
                tasksContainer.setVisibility(View.INVISIBLE);
                changesContainer.setVisibility(View.VISIBLE);
                break;
            case TODO_PROGRESS_ACTIVITY:
                if (progressEnabled) {
                    changesContainer.setVisibility(View.INVISIBLE);
                    tasksContainer.setVisibility(View.INVISIBLE);
                    progressContainer.setVisibility(View.VISIBLE);
                    break;
                }
            default:
                tasksContainer.setVisibility(View.VISIBLE);
                if (progressEnabled) {
                    progressContainer.setVisibility(View.INVISIBLE);
                }
                changesContainer.setVisibility(View.INVISIBLE);
                activityType = ActivityType.TODO_ACTIVITY;
                break;
        }

        // Bar order is tasks, optional progress, changes, more. Each item ID is the ActivityType
        // value that onNavItemClicked decodes, and each badge starts at 0 until updateTabBadges
        // runs.
        List<BottomNavigationView.NavItemData> items = new ArrayList<>();
        items.add(new BottomNavigationView.NavItemData(ActivityType.TODO_ACTIVITY.getValue(), getContext().getDrawable(R.drawable.wp_icon_general_task),
                getString(R.string.wp_todo_tasks_title), 0));
        if (progressEnabled) {
            items.add(new BottomNavigationView.NavItemData(ActivityType.TODO_PROGRESS_ACTIVITY.getValue(), getContext().getDrawable(R.drawable.wp_icon_progress_tab_bar),
                    getString(R.string.wp_todo_progress_title), 0));
        }
        items.add(new BottomNavigationView.NavItemData(ActivityType.TODO_CHANGES_ACTIVITY.getValue(), getContext().getDrawable(R.drawable.wp_icon_changes_tab_bar),
                getString(R.string.wp_todo_changes_title), 0));
        items.add(new BottomNavigationView.NavItemData(ActivityType.TODO_MORE_MENU.getValue(), getContext().getDrawable(R.drawable.wp_icon_more_horizontal),
                getString(R.string.wp_todo_more_tab_title), 0));

        bottomNavigation.setItems(items, activityType.getValue());
        // Registered each time the view is created, and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(alertReceiver, new IntentFilter("WPAPIAlerts.Patient_Alert_Invalidated"));

        updateTabBadges();

        bottomNavigation.setListener(this);
        // The banner is decided here, once the view exists; showAlert shows nothing if it has
        // already been shown.
        showAdmissionBanner(rootView.findViewById(R.id.wp_todo_container));
        // The data fragment's current list is delivered right away. While it is still loading and
        // its list is null, applyPendingData hides the navigation bar until onToDoListReady
        // delivers data.
        setPendingData(dataFragment.getTodoList(), dataFragment.getStyle());
        // The sheet binds to views inside the inflated layout, so this must follow inflation.
        moreMenu.bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(alertReceiver);
    }

    @Override
    public void onNavItemClicked(int id) {
        ActivityType requested = ActivityType.fromInt(id);

        if (requested == ActivityType.TODO_MORE_MENU) {
            moreMenu.show();
            moreMenu.focusFirstItem();
            return;
        }

        if (moreMenu.isExpanded()) {
            moreMenu.hide();
        }

        if (activityType == requested) { return; }
        if (activityType == ActivityType.TODO_ACTIVITY) {
            animateFade(R.anim.wp_2do_fade_out, tasksContainer, View.INVISIBLE);
        } else if (activityType == ActivityType.TODO_CHANGES_ACTIVITY) {
            animateFade(R.anim.wp_2do_fade_out, changesContainer, View.INVISIBLE);
        } else if (activityType == ActivityType.TODO_PROGRESS_ACTIVITY) {
            animateFade(R.anim.wp_2do_fade_out, progressContainer, View.INVISIBLE);
            // Progress is made inactive when its tab is left, and made active and resumed directly
            // when it is entered, since a tab switch does not trigger lifecycle callbacks.
            progressFragment.setActive(false);
        }

        if (requested == ActivityType.TODO_ACTIVITY) {
            tasksContainer.setVisibility(View.VISIBLE);
            animateFade(R.anim.wp_2do_fade_in, tasksContainer, View.VISIBLE);
        } else if (requested == ActivityType.TODO_CHANGES_ACTIVITY) {
            changesContainer.setVisibility(View.VISIBLE);
            animateFade(R.anim.wp_2do_fade_in, changesContainer, View.VISIBLE);
        } else if (requested == ActivityType.TODO_PROGRESS_ACTIVITY) {
            progressContainer.setVisibility(View.VISIBLE);
            progressFragment.setActive(true);
            progressFragment.onResume();
            animateFade(R.anim.wp_2do_fade_in, progressContainer, View.VISIBLE);
        }

        // Recorded only after both animations have been started.
        activityType = requested;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (pendingRefresh) {
            applyPendingData();
        }

        if (!dataFragment.isLoading()) {
            onListUpdated();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putBoolean(timeZoneCheckedKey, timeZoneAlertShown);
        savedInstanceState.putBoolean(admissionBannerShownKey, admissionBannerShown);
    }

    @Override
    public void onStart() {
        super.onStart();
        moreMenu.registerBackStackListener();
    }

    @Override
    public void onStop() {
        super.onStop();
        moreMenu.release();
    }

    /**
     * Calls the data fragment's reload without the reset step that refreshTasks and reloadData
     * use.
     */
    public void resetAndReloadData() {
        dataFragment.reload();
    }

    /**
     * Updates whether the changes header is visible.
     */
    public void updateProgressVisibility() {
        if (taskFragment != null) {
            boolean showHeader = taskFragment.isListShown() && (changeFragment != null && !changeFragment.hasTodayChange());
            taskFragment.setChangesVisible(showHeader);
        }
    }

    public enum ActivityType {
        UNKNOWN(0),
        TODO_ACTIVITY(1),
        TODO_CHANGES_ACTIVITY(2),
        TODO_PROGRESS_ACTIVITY(3),
        TODO_MORE_MENU(4);

        /**
         * Private, yet newInstance and onCreateView read it directly, since the enclosing class
         * can reach a nested enum's private members.
         */
        private final int value;

        ActivityType(int takeValue) {
            this.value = takeValue;
        }

        public static ActivityType fromInt(int input) {
            for (ActivityType a : ActivityType.values()) {
                if (a.getValue() == input) {
                    return a;
                }
            }
            return UNKNOWN;
        }

        public int getValue() {
            return value;
        }
    }
}
