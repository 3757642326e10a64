/*
 * Declares the To Do web requests as an interface. Each method takes the patient context plus that
 * request's inputs and returns an IWebService typed by the response model for the request. The
 * interface holds no state and performs no work of its own.
 */
package com.brivitra.patientengagement.todo.component;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.todo.models.TaskEvent;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.ToDoFilters;
import com.brivitra.patientengagement.todo.models.ToDoTask;
import com.brivitra.patientengagement.todo.models.responses.GetNotificationSettingsResponse;
import com.brivitra.patientengagement.todo.models.responses.GroupsAndTimeZoneResponse;
import com.brivitra.patientengagement.todo.models.responses.SuccessResponse;
import com.brivitra.patientengagement.todo.models.responses.TaskDetailsListResponse;
import com.brivitra.patientengagement.todo.models.responses.TaskInstancesResponse;
import com.brivitra.patientengagement.todo.models.responses.TaskListResponse;
import com.brivitra.patientengagement.todo.models.responses.TaskProgressListResponse;
import com.brivitra.patientengagement.todo.models.responses.TimeZoneListResponse;
import com.brivitra.patientengagement.todo.models.responses.ToDoChangesResponse;
import com.brivitra.patientengagement.todo.models.responses.ToDoResponse;

import java.util.List;

/**
 * Web service calls used by the To Do component.
 */
public interface ToDoWebService {
    IWebService<GetNotificationSettingsResponse> getToDoChangeSummary(PatientContext patientContext);

    IWebService<ToDoChangesResponse> getToDoPage(PatientContext patientContext, int numberOfRecords, int pageSize);

    /**
     * Takes a list of change IDs, so several changes can be requested in one call.
     */
    IWebService<ToDoResponse> getChangeDetails(PatientContext patientContext, List<String> changeIDList);

    IWebService<TaskListResponse> getToDoSettings(PatientContext patientContext);

    IWebService<GroupsAndTimeZoneResponse> getToDoCount(PatientContext patientContext);

    IWebService<TaskProgressListResponse> getTaskDetails(PatientContext patientContext, int type, String instant);

    IWebService<SuccessResponse> fetchFilteredTasks(PatientContext patientContext, boolean unviewedTasks, boolean incompleteTasks, String instant, ToDoFilters homeFilters);

    IWebService<SuccessResponse> deleteTask(PatientContext patientContext, ToDoTask task);

    IWebService<SuccessResponse> dismissTask(PatientContext patientContext, String instant);

    IWebService<SuccessResponse> markChangeAsViewed(PatientContext patientContext, String changeID, String changeDAT);

    IWebService<TaskInstancesResponse> sortTasks(PatientContext patientContext, List<TaskInstance> instants);

    IWebService<TaskDetailsListResponse> getToDoHistory(PatientContext patientContext);

    IWebService<TimeZoneListResponse> getToDoSummary(PatientContext patientContext);

    IWebService<SuccessResponse> updateTasks(PatientContext patientContext, List<TaskEvent> taskEventList);

    IWebService<SuccessResponse> setShowAll(PatientContext patientContext, boolean isFilterOn);

    /**
     * Its parameters match those of IToDoComponentAPI.updateTaskStatus after the Context, with
     * taskStatus and missedReason as plain ints.
     */
    IWebService<SuccessResponse> updateTaskStatus(PatientContext patientContext, String taskID, String taskInstant, int taskStatus, int missedReason);

    IWebService<SuccessResponse> setTaskCompleted(PatientContext patientContext, String changeID, String changeDAT, boolean isShared);

    IWebService<SuccessResponse> markTaskStatus(PatientContext patientContext, ToDoTask task);
}
