package com.brivitra.patientengagement.todo.component;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.todo.models.NotificationSettings;
import com.brivitra.patientengagement.todo.models.TaskEvent;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.responses.GetNotificationSettingsResponse;
import com.brivitra.patientengagement.todo.models.responses.GroupsAndTimeZoneResponse;
import com.brivitra.patientengagement.todo.models.responses.SuccessResponse;
import com.brivitra.patientengagement.todo.models.responses.TaskDetailsListResponse;
import com.brivitra.patientengagement.todo.models.responses.TaskInstancesResponse;
import com.brivitra.patientengagement.todo.models.responses.TimeZoneListResponse;
import com.brivitra.patientengagement.todo.models.responses.ToDoChangesResponse;
import com.brivitra.patientengagement.todo.models.responses.ToDoResponse;

import java.util.List;

/**
 * The To Do component's requests to the organization's Interconnect server, for the patient of
 * the given context. Each method returns an unstarted request: callers attach their listeners and
 * run it.
 */
public class ToDoComponentApi {

    private static ToDoComponentApi instance;

    public static synchronized ToDoComponentApi getInstance() {
        if (instance == null) {
            instance = new ToDoComponentApi();
        }
        return instance;
    }

    /**
     * The patient's tasks with their details (the task list).
     */
    public IWebService<TaskDetailsListResponse> getTaskDetails(PatientContext context) {
        return create(context, "ToDo/GetTaskDetails", TaskDetailsListResponse.class);
    }

    /**
     * The patient's To Do items of the given categories (ToDoCategory values): tasks with their
     * open occurrences, appointments, health advisories.
     */
    public IWebService<ToDoResponse> getToDoItems(PatientContext context, List<String> categories) {
        WebService<ToDoResponse> service = create(context, "ToDo/GetToDoItems", ToDoResponse.class);
        service.addParameter("Categories", categories);
        return service;
    }

    /**
     * Tells the server what the patient did with task occurrences (for example, saw them).
     */
    public IWebService<SuccessResponse> sendTaskEvents(PatientContext context, List<TaskEvent> events) {
        WebService<SuccessResponse> service = create(context, "ToDo/SendTaskEvents", SuccessResponse.class);
        service.addParameter("Events", events);
        return service;
    }

    /**
     * Sets one status on several task instances at once (a medication dose); answers with the
     * instances as the server saved them.
     */
    public IWebService<TaskInstancesResponse> updateTasks(PatientContext context, List<TaskInstance> instances) {
        WebService<TaskInstancesResponse> service = create(context, "ToDo/UpdateTasks", TaskInstancesResponse.class);
        service.addParameter("TaskInstances", instances);
        return service;
    }

    /**
     * Sets the status of one instance of a task (done, skipped, missed with its reason).
     */
    public IWebService<SuccessResponse> updateStatus(PatientContext context, String taskId, String taskInstant, int status, int missedReason) {
        WebService<SuccessResponse> service = create(context, "ToDo/UpdateTaskStatus", SuccessResponse.class);
        service.addParameter("TaskID", taskId);
        service.addParameter("TaskInstant", taskInstant);
        service.addParameter("Status", status);
        service.addParameter("MissedReason", missedReason);
        return service;
    }

    /**
     * The recent changes to the patient's To Do list.
     */
    public IWebService<ToDoChangesResponse> getToDoChanges(PatientContext context, int numberOfRecords, int pageSize) {
        WebService<ToDoChangesResponse> service = create(context, "ToDo/GetChanges", ToDoChangesResponse.class);
        service.addParameter("NumberOfRecords", numberOfRecords);
        service.addParameter("PageSize", pageSize);
        return service;
    }

    /**
     * Marks one change to the To Do list as seen.
     */
    public IWebService<SuccessResponse> submitTask(PatientContext context, String changeId, String changeDat, boolean isShared) {
        WebService<SuccessResponse> service = create(context, "ToDo/MarkChangeViewed", SuccessResponse.class);
        service.addParameter("ChangeID", changeId);
        service.addParameter("ChangeDAT", changeDat);
        service.addParameter("IsShared", isShared);
        return service;
    }

    /**
     * The time zones the server can send reminders in.
     */
    public IWebService<TimeZoneListResponse> getTimeZoneList(PatientContext context) {
        return create(context, "ToDo/GetTimeZones", TimeZoneListResponse.class);
    }

    /**
     * The patient's reminder groups and reminder time zone.
     */
    public IWebService<GroupsAndTimeZoneResponse> getGroupsAndTimeZone(PatientContext context) {
        return create(context, "ToDo/GetReminderGroups", GroupsAndTimeZoneResponse.class);
    }

    /**
     * Sets the reminder time of a group, in seconds after midnight GMT.
     */
    public IWebService<SuccessResponse> saveReminderTime(PatientContext context, String reminderId, String time) {
        WebService<SuccessResponse> service = create(context, "ToDo/SetReminderTime", SuccessResponse.class);
        service.addParameter("GroupID", reminderId);
        service.addParameter("ReminderTime", time);
        return service;
    }

    /**
     * Sets the time zone the reminders are sent in.
     */
    public IWebService<SuccessResponse> saveTimeZone(PatientContext context, String timeZoneTitle) {
        return setTimeZone(context, timeZoneTitle);
    }

    /**
     * Moves the patient's To Do times to a new time zone (the device's, after it changed).
     */
    public IWebService<SuccessResponse> updateTimeZone(PatientContext context, String timeZoneId) {
        return setTimeZone(context, timeZoneId);
    }

    private IWebService<SuccessResponse> setTimeZone(PatientContext context, String timeZone) {
        WebService<SuccessResponse> service = create(context, "ToDo/SetTimeZone", SuccessResponse.class);
        service.addParameter("TimeZoneTitle", timeZone);
        return service;
    }

    /**
     * Turns on or off the alert shown when the device's time zone differs from the reminders'.
     */
    public IWebService<SuccessResponse> saveToggle(PatientContext context, boolean enabled) {
        WebService<SuccessResponse> service = create(context, "ToDo/SetTimeZoneAlert", SuccessResponse.class);
        service.addParameter("AlertWhenTimeZoneDiffers", enabled);
        return service;
    }

    /**
     * The patient's notification settings.
     */
    public IWebService<GetNotificationSettingsResponse> getNotificationSettings(PatientContext context) {
        return create(context, "ToDo/GetNotificationSettings", GetNotificationSettingsResponse.class);
    }

    /**
     * Saves the patient's notification settings.
     */
    public IWebService<SuccessResponse> saveNotificationSettings(PatientContext context, boolean anyNotification, boolean request, String startTimeInSeconds, NotificationSettings settings) {
        WebService<SuccessResponse> service = create(context, "ToDo/SetNotificationSettings", SuccessResponse.class);
        service.addParameter("AnyNotification", anyNotification);
        service.addParameter("Request", request);
        service.addParameter("StartTime", startTimeInSeconds);
        service.addParameter("Settings", settings);
        return service;
    }

    private static <T> WebService<T> create(PatientContext context, String action, Class<T> responseClass) {
        WebService<T> service = new WebService<>(false);
        String interconnectUrl = null;
        if (context.getPatient() != null) {
            interconnectUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isNullOrWhiteSpace(interconnectUrl) && context.getUser() != null) {
            interconnectUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isNullOrWhiteSpace(interconnectUrl)) {
            interconnectUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
        }
        int patientIndex = context.getPatient() instanceof IPEPatientIndex ? ((IPEPatientIndex) context.getPatient()).getPatientIndex() : 0;

        Uri.Builder uri = new Uri.Builder();
        uri.encodedPath(interconnectUrl + "_2019");
        uri.appendEncodedPath(patientIndex + "/" + action);
        service.setUrl(uri.build().toString());
        WebService.setUp(service, context, RequestFormat.JSON);
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, responseClass, context));
        return service;
    }
}
