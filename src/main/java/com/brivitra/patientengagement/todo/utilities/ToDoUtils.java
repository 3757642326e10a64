package com.brivitra.patientengagement.todo.utilities;

import android.content.Context;
import android.content.Intent;
import android.util.MutableInt;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.cells.ToDoAdapter;
import com.brivitra.patientengagement.todo.models.Appointment2;
import com.brivitra.patientengagement.todo.models.HealthAdvisory;
import com.brivitra.patientengagement.todo.models.Medication;
import com.brivitra.patientengagement.todo.models.MedsBucketItem;
import com.brivitra.patientengagement.todo.models.PersonalizedGroup;
import com.brivitra.patientengagement.todo.models.TaskGroup;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Checks and helpers shared by the To Do screens.
 */
public class ToDoUtils {

    /**
     * Whether the patient's organization lets the patient personalize reminder groups (times and
     * time zone).
     */
    public static boolean isRemindersEnabled(PatientContext patientContext) {
        return isFeatureAvailable(patientContext, SupportedFeature.MYC3_PERSONALIZATION);
    }

    /**
     * Whether the patient's organization has To Do notification settings.
     */
    public static boolean isNotificationsEnabled(PatientContext patientContext) {
        return isFeatureAvailable(patientContext, SupportedFeature.MYC3_NOTIFICATION_SETTINGS);
    }

    /**
     * Whether the patient's To Do notification settings can be saved.
     */
    public static boolean canEditNotificationSettings(PatientContext patientContext) {
        return isNotificationsEnabled(patientContext);
    }

    /**
     * The device's current time zone.
     */
    public static TimeZoneInfo getDeviceTimeZone() {
        return new TimeZoneInfo(TimeZone.getDefault().getID());
    }

    /**
     * Whether the patient may see the changes to the To Do list.
     */
    public static boolean hasToDoChangesSecurity(PatientContext patientContext) {
        return hasSecurityPoint(patientContext, "TODO_CHANGES");
    }

    /**
     * Whether the patient may see the To Do tasks.
     */
    public static boolean hasToDoTasksSecurity(PatientContext patientContext) {
        return hasSecurityPoint(patientContext, "TODO_TASKS");
    }

    /**
     * Whether the patient may see the progress of tracked tasks.
     */
    public static boolean hasToDoProgressSecurity(PatientContext patientContext) {
        return hasSecurityPoint(patientContext, "TODO_PROGRESS");
    }

    /**
     * Whether the patient may see finished tasks.
     */
    public static boolean hasToDoHistorySecurity(PatientContext patientContext) {
        return hasSecurityPoint(patientContext, "TODO_HISTORY");
    }

    /**
     * Whether the patient may change the To Do settings (reminders and time zone).
     */
    public static boolean hasToDoSettingsSecurity(PatientContext patientContext) {
        return hasSecurityPoint(patientContext, "TODO_SETTINGS");
    }

    /**
     * Whether the To Do screen can be shown at all: a patient, a To Do server and one To Do
     * security.
     */
    public static boolean isAccessible(PatientContext patientContext) {
        return isFeatureAvailable(patientContext, SupportedFeature.TO_DO)
                && (hasToDoTasksSecurity(patientContext) || hasToDoChangesSecurity(patientContext)
                || hasToDoProgressSecurity(patientContext) || hasToDoHistorySecurity(patientContext)
                || hasToDoSettingsSecurity(patientContext));
    }

    /**
     * Whether the patient may act on tasks (mark them done or skipped).
     */
    public static boolean hasTasksAccess(PatientContext patientContext) {
        return hasToDoTasksSecurity(patientContext);
    }

    /**
     * Whether the patient may see the tasks without acting on them.
     */
    public static boolean hasTasksViewAccess(PatientContext patientContext) {
        return hasToDoHistorySecurity(patientContext);
    }

    /**
     * Whether the task details (the companion data of the tasks) can be loaded.
     */
    public static boolean hasTaskDetailsAccess(PatientContext patientContext) {
        return hasTasksAccess(patientContext) || hasTasksViewAccess(patientContext);
    }

    public static boolean hasAppointmentsAccess(PatientContext patientContext) {
        return hasSecurityPoint(patientContext, "APPOINTMENTS");
    }

    public static boolean hasHealthAdvisoryAccess(PatientContext patientContext) {
        return hasSecurityPoint(patientContext, "HEALTHADVISORIES");
    }

    public static boolean hasUpcomingOrdersAccess(PatientContext patientContext) {
        return hasSecurityPoint(patientContext, "UPCOMING_ORDERS");
    }

    /**
     * Whether the patient may create tasks of their own.
     */
    public static boolean canCreateTasks(PatientContext patientContext) {
        return isFeatureAvailable(patientContext, SupportedFeature.TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS)
                && hasSecurityPoint(patientContext, "Patient_Created_Task");
    }

    /**
     * Whether the patient may move the reminders to another time zone.
     */
    public static boolean isTimeZoneEditable(PatientContext patientContext) {
        return isRemindersEnabled(patientContext) && hasToDoSettingsSecurity(patientContext);
    }

    public static String getToDoTitle(Context context) {
        return context.getString(R.string.wp_todo_title);
    }

    public static String getChangeDetailsTitle(Context context) {
        return context.getString(R.string.wp_todo_change_details_title);
    }

    /**
     * Tells the screens that show To Do badges that the changes were viewed or reloaded.
     */
    public static void notifyToDoChangesUpdated(Context context) {
        broadcast(context, "WPAPIAlerts.Patient_Alert_Invalidated");
    }

    /**
     * Tells the home feed that the tasks changed.
     */
    public static void notifyTasksChanged(Context context) {
        broadcast(context, "FeedLiveModel.Feed_Invalidated");
    }

    /**
     * Tells the home feed and the badges that the To Do data changed.
     */
    public static void notifyDataChanged(Context context) {
        broadcast(context, "FeedLiveModel.Feed_Invalidated");
        broadcast(context, "WPAPIAlerts.Patient_Alert_Invalidated");
    }

    /**
     * Drops what was loaded for the To Do screens, so that they load it again.
     */
    public static void invalidateCache(Context context) {
        notifyDataChanged(context);
    }

    /**
     * The generic alert for a request that failed.
     */
    public static void showErrorAlert(FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertUtil.makeAlertFragment(activity, ContextProvider.getThemeForCurrentOrganization(), null,
                activity.getString(R.string.wp_todo_service_failed), true).show(activity.getSupportFragmentManager(), null);
    }

    /**
     * The task instances of the cells in view, for the patient's "viewed" events.
     */
    public static List<TaskInstance> getVisibleTasks(RecyclerView recyclerView) {
        List<TaskInstance> visible = new ArrayList<>();
        if (recyclerView == null || !(recyclerView.getAdapter() instanceof ToDoAdapter)) {
            return visible;
        }
        ToDoAdapter adapter = (ToDoAdapter) recyclerView.getAdapter();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            int position = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(i));
            Object item = position != RecyclerView.NO_POSITION ? adapter.getItem(position) : null;
            if (item instanceof TaskInstance) {
                visible.add((TaskInstance) item);
            }
        }
        return visible;
    }

    /**
     * Whether appointments of the To Do list open e-check-in in the mobile web pages.
     */
    public static boolean isMobileOptimized(PatientContext patientContext) {
        return hasSecurityPoint(patientContext, "ECHECKIN");
    }

    /**
     * Whether the patient may report a health advisory as done elsewhere.
     */
    public static boolean canCompleteHealthAdvisories(PatientContext patientContext) {
        return hasSecurityPoint(patientContext, "HEALTHREMINDERS");
    }

    public static String getHealthAdvisoryTitle(HealthAdvisory healthAdvisory, Context context) {
        return healthAdvisory.getName() != null ? healthAdvisory.getName() : "";
    }

    public static String getHealthAdvisoryTitle(HealthAdvisory healthAdvisory, Context context, PatientContext patientContext) {
        return getHealthAdvisoryTitle(healthAdvisory, context);
    }

    /**
     * The status line of a due advisory: the server's status text, else when it is due. The
     * colour of its icon follows the status; the url and the button title stay empty.
     */
    public static void buildHealthAdvisoryStatus(HealthAdvisory healthAdvisory, Context context, StringBuilder text, StringBuilder url,
                                                 MutableInt iconColor, StringBuilder buttonTitle) {
        Date due = healthAdvisory.getPostponedDate() != null ? healthAdvisory.getPostponedDate() : healthAdvisory.getDueDate();
        if (!StringUtils.isNullOrWhiteSpace(healthAdvisory.getStatusText())) {
            text.append(healthAdvisory.getStatusText());
        } else if (due != null) {
            text.append(context.getString(R.string.wp_todo_healthAdvisory_due_on, DateUtil.getDateString(due, DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR)));
        }
        iconColor.value = healthAdvisory.getStatus() == HealthAdvisory.AdvisoryStatus.OVERDUE ? R.color.wp_HealthAdvisory_Overdue : R.color.wp_HealthAdvisory_Unknown;
    }

    /**
     * The identifiers the advisory's web page is opened with: its topic, the reason for visit of
     * its scheduling, and the colour of its status; the milestone keeps its title.
     */
    public static void buildHealthAdvisoryText(HealthAdvisory healthAdvisory, Context context, StringBuilder internalId, StringBuilder protocolId,
                                               MutableInt statusColor, StringBuilder milestoneId) {
        internalId.append(healthAdvisory.getTopicId() != null ? healthAdvisory.getTopicId() : "");
        protocolId.append(healthAdvisory.getScheduleReasonForVisitId());
        buildHealthAdvisoryStatus(healthAdvisory, context, new StringBuilder(), new StringBuilder(), statusColor, new StringBuilder());
    }

    /**
     * When the advisory was last done, or null.
     */
    public static String getHealthAdvisoryDetails(HealthAdvisory healthAdvisory, Context context) {
        return healthAdvisory.getLastDoneDate() == null ? null : context.getString(R.string.wp_todo_healthAdvisory_last_done,
                DateUtil.getDateString(healthAdvisory.getLastDoneDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
    }

    public static String getTaskTitle(TaskInstance task, Context context, PatientContext patientContext) {
        return task.getTask() != null && task.getTask().getTitle() != null ? task.getTask().getTitle() : "";
    }

    /**
     * The name of the reminder group (Morning, Evening...), or null.
     */
    public static String getTimeOfDayLabel(PersonalizedGroup timeOfDay, Context context) {
        return timeOfDay != null ? timeOfDay.getName() : null;
    }

    public static String getMedsBucketTitle(MedsBucketItem item, Context context, PatientContext patientContext) {
        return context.getString(R.string.wp_todo_medications_title);
    }

    public static String getTaskGroupTitle(TaskGroup group, Context context, PatientContext patientContext) {
        return context.getString(R.string.wp_todo_medications_title);
    }

    public static String getAppointmentTitle(Appointment2 appointment, Context context, PatientContext patientContext) {
        return appointment.getVisitTypeName();
    }

    /**
     * The lines of a medication task: its name, and its instructions.
     */
    public static class MedicationFormatter {

        public static String getSummaryText(Medication medication, Context context, PatientContext patientContext) {
            return medication.getName();
        }

        public static String getInstructionText(Medication medication, Context context, PatientContext patientContext) {
            return medication.getInstructions();
        }
    }

    private static void broadcast(Context context, String action) {
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
        }
    }

    private static boolean hasSecurityPoint(PatientContext patientContext, String securityPoint) {
        return patientContext != null && patientContext.getPatient() != null && patientContext.getPatient().hasSecurityPoint(securityPoint);
    }

    private static boolean isFeatureAvailable(PatientContext patientContext, SupportedFeature feature) {
        if (patientContext == null || patientContext.getPatient() == null) {
            return false;
        }
        IPEOrganization organization = patientContext.getOrganization();
        return organization != null && organization.isFeatureAvailable(feature);
    }
}
