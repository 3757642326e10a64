/*
 * Models one occurrence of a to-do task. Server data arrives through Gson field names and is
 * combined with client-side state: the Task2 it belongs to, the patient context, the time
 * zone settings and the flagged and handled marks. Status and due date are worked out on demand:
 * the status from a stored Category value, and the due date by converting the raw due time through
 * TaskUtilities with the patient and device time zones. Instance methods decide what the user may
 * do with the occurrence. Static helpers map a task type and status to color, icon and watermark
 * resources, returning 0 when none applies, and instances move between components as Parcelables.
 */
package com.brivitra.patientengagement.todo.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.utilities.TaskUtilities;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * Most instance methods dereference task, so setTask must be called before getTaskType,
 * getStatusText, getQuestionnaireKey or canTakeAction are used.
 */
public class TaskInstance implements TaskIdentifiable, Parcelable, ListItem {
    @SerializedName("Bucket")
    private NotificationGroup _bucket;

    @SerializedName("IsActionable")
    private boolean _actionable;

    @SerializedName("GroupID")
    private String _groupID;

    @SerializedName("DueTime")
    private Date _dueTime;
    @SerializedName("AppointmentCSN")
    private String _apptCSN;

    /**
     * Raw status held as a Category whose integer value getTaskStatus converts to Task.TaskStatus;
     * setTaskStatus and the parcel constructor replace it with a fresh Category.
     */
    @SerializedName("TaskStatus")
    private Category _taskStatus;
    @SerializedName("TaskInstant")
    private String _taskInstant;

    @SerializedName("ProgressValue")
    private String _progressValue;

    @SerializedName("AssignedQnrID")
    private String _assignedQnrID;

    @SerializedName("TaskID")
    private String _taskId;

    @SerializedName("IsInvalid")
    private boolean _invalid;

    @SerializedName("HasOutdatedInstructions")
    private boolean _outdatedInstructions;

    /**
     * Both zones start at the TaskUtilities default and are replaced together by
     * setTimeZoneSetting; getDueDate converts the raw due time between them.
     */
    private transient TimeZoneInfo deviceTimeZone = TaskUtilities.getDefaultTimeZone();
    private transient TimeZoneInfo patientTimeZone = TaskUtilities.getDefaultTimeZone();
    /**
     * The fields below carry no SerializedName and are filled through setters; flagged and
     * patientContext are not written to the parcel, so an unparcelled instance has flagged false
     * and no patient context.
     */
    private Task2 task;
    private boolean flagged;
    private PatientContext patientContext;
    private boolean handled;
    /**
     * Client-side state of the list cells: a status update sent and not yet answered, the
     * instances a medication group stands for, and the reminder group the instance is due in.
     */
    private transient boolean submitting;
    private transient List<TaskInstance> taskInstances;
    private transient PersonalizedGroup timeOfDay;

    public TaskInstance() {

    }

    /**
     * Takes both zones from the setting; getTimeZoneSetting builds a new TimeZoneSetting from the
     * stored pair rather than returning the object passed in here.
     */
    public void setTimeZoneSetting(TimeZoneSetting timeZoneSetting) {
        this.deviceTimeZone = timeZoneSetting.getDeviceTimeZone();
        this.patientTimeZone = timeZoneSetting.getPatientTimeZone();
    }

    public TimeZoneSetting getTimeZoneSetting() {
        return new TimeZoneSetting(deviceTimeZone, patientTimeZone);
    }

    public void setPatientContext(PatientContext patientContext) {
        this.patientContext = patientContext;
    }

    public PatientContext getPatientContext() {
        return patientContext;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    public boolean isHandled() {
        return handled;
    }

    /**
     * True only when the server flag is set and TaskUtilities also accepts the task for the
     * current patient context, so setTask and setPatientContext should both have been called
     * first.
     */
    public boolean isActionableNow() {
        return _actionable && TaskUtilities.isTaskActionable(task, patientContext);
    }

    public Task2 getTask() {
        return task;
    }

    public void setActionable(boolean val) {
        this._actionable = val;
    }

    public void setTask(Task2 task) {
        this.task = task;
    }

    public String getApptCSN() {
        return _apptCSN;
    }

    public String getTaskInstant() {
        return _taskInstant;
    }

    /**
     * Converts the stored integer back to the enum; _taskStatus must already be set, whether by
     * Gson, setTaskStatus or the parcel constructor.
     */
    public Task.TaskStatus getTaskStatus() {
        return Task.TaskStatus.fromLongValue(_taskStatus.getValue());
    }

    public String getGroupID() {
        return _groupID;
    }

    public NotificationGroup getBucket() {
        return _bucket;
    }


    public String getProgressValue() {
        return _progressValue;
    }

    /**
     * Converts the raw due time using the bucket and both time zones; isPastDue and
     * matches rely on this converted value, so changing the time zones changes their
     * results.
     */
    public Date getDueDate() {
        return TaskUtilities.convertDueDate(_dueTime, getBucket(), patientTimeZone, deviceTimeZone);
    }

    public Date getDueDateForDisplay() {
        return TaskUtilities.convertDueDate(_dueTime, getBucket(), patientTimeZone, deviceTimeZone);
    }

    public void setDueTime(Date date) {
        this._dueTime = date;
    }

    /**
     * True when the display due date is today or DateUtil does not place it before tomorrow.
     */
    public boolean isDueTodayOrLater() {
        return DateUtil.isDateToday(getDueDateForDisplay()) || !DateUtil.isDateBeforeTomorrow(getDueDateForDisplay());
    }

    /**
     * Compares the start of the due day rather than the due time itself, so the hour of the due
     * time does not affect the result.
     */
    public boolean isPastDue() {
        return DateUtil.isDateInPast(DateUtil.getBeginningOfDay(getDueDate()));
    }

    /**
     * Equivalent to isFinished: a skipped or a completed status both count as done.
     */
    public boolean isDone() {
        return isSkipped() || getTaskStatus() == Task.TaskStatus.COMPLETED;
    }

    public boolean isSkipped() {
        return getTaskStatus() == Task.TaskStatus.SKIPPED;
    }

    /**
     * Falls back to GENERIC when there is no task or the task has no education point, so callers
     * never receive null.
     */
    public EducationPoint.PointType getEducationPointType() {

        if (task != null && task.getEducationPoint() != null) {
            return task.getEducationPoint().getPointType();
        }

        return EducationPoint.PointType.GENERIC;
    }

    /**
     * Returns null in the same cases where getEducationPointType falls back to GENERIC.
     */
    public String getTaskGroupKey() {

        if (task != null && task.getEducationPoint() != null) {
            return task.getEducationPoint().getGroupKey();
        }

        return null;
    }

    public String getSubtitle(Context ctx) {
        return null;
    }

    public String getDescription(Context ctx) {
        return null;
    }

    public boolean isFinished() {
        return getTaskStatus() == Task.TaskStatus.COMPLETED ||
                getTaskStatus() == Task.TaskStatus.SKIPPED;
    }

    /**
     * A null status is stored as INCOMPLETE; the enum's long value is narrowed with an int cast to
     * fit Category.
     */
    public void setTaskStatus(Task.TaskStatus statusName) {
        if (statusName == null) {
            _taskStatus = new Category();
            _taskStatus.setValue((int) Task.TaskStatus.INCOMPLETE.getLongValue());
        } else {
            _taskStatus = new Category();
            _taskStatus.setValue((int) statusName.getLongValue());
        }
    }

    /**
     * For a completed education task the text comes from the education point type: QUESTIONS and
     * UNDERSTAND each have their own string resource, and any other point type leaves the result
     * null. Every other task uses the status text stored on Task2.
     */
    public String getStatusText(Context ctx) {
        String status = null;
        if (getTaskType() == Task.TaskType.EDUCATION &&
                getTaskStatus() == Task.TaskStatus.COMPLETED) {
            if (getEducationPointType() == EducationPoint.PointType.QUESTIONS) {
                status = ctx.getString(R.string.wp_todo_education_status_questions);
            } else if (getEducationPointType() == EducationPoint.PointType.UNDERSTAND) {
                status = ctx.getString(R.string.wp_todo_education_status_understanding);
            }
        } else {
            status = task.getStatusText();
        }
        return status;
    }

    /**
     * Finished tasks that are GENERIC, MAR or LINK may still be acted on, matching the undo case
     * in getCancelOrUndoIcon, without checking isActionableNow. Unfinished tasks need
     * isActionableNow and must be GENERIC or MAR. Example: a completed LINK task returns true,
     * while the same task still incomplete returns false.
     */
    public boolean canTakeAction() {
        boolean canTakeAction;
        if (getTaskStatus() == Task.TaskStatus.COMPLETED ||
                getTaskStatus() == Task.TaskStatus.SKIPPED) {
            canTakeAction = getTaskType() == Task.TaskType.GENERIC ||
                    getTaskType() == Task.TaskType.MAR ||
                    getTaskType() == Task.TaskType.LINK;
        } else {
            canTakeAction = isActionableNow() &&
                    (getTaskType() == Task.TaskType.GENERIC ||
                            getTaskType() == Task.TaskType.MAR);
        }
        return canTakeAction;
    }

    /**
     * Applies the same rule as the unfinished branch of canTakeAction whatever the status, so a
     * completed GENERIC task that is still actionable is also confirmable.
     */
    public boolean isConfirmable() {
        boolean isConfirm;
        isConfirm = isActionableNow() &&
                (getTaskType() == Task.TaskType.GENERIC ||
                        getTaskType() == Task.TaskType.MAR);
        return isConfirm;
    }

    /**
     * Returns an empty string when the task has no questionnaire series. With a non-blank assigned
     * questionnaire ID and a series ID, the key joins them with an underscore: ID 12 and series 7
     * give 12_7. Otherwise the series builds the key from the task ID and this instance's task
     * instant.
     */
    public String getQuestionnaireKey() {
        String questionnaireKey = "";
        QuestionnaireSeries series = task.getQuestionnaireSeries();
        if (series != null) {
            if (!StringUtils.isNullOrWhiteSpace(_assignedQnrID) && series.getSeriesId() != null) {
                questionnaireKey = _assignedQnrID + "_" + series.getSeriesId();
            } else {
                questionnaireKey = series.getQuestionnaireKey(task.getTaskId(), _taskInstant);
            }
        }

        return questionnaireKey;
    }

    /**
     * The task this instance belongs to: the one set with setTask, else the ID the server sent
     * with the instance.
     */
    public String getTaskId() {
        return task != null ? task.getId() : _taskId;
    }

    public void setTaskId(String taskId) {
        _taskId = taskId;
    }

    /**
     * The key of an instance is its task instant.
     */
    public void setInstanceKey(String key) {
        _taskInstant = key;
    }

    public boolean isInvalid() {
        return _invalid;
    }

    public boolean isSubmitting() {
        return submitting;
    }

    public void setSubmitting(boolean submitting) {
        this.submitting = submitting;
    }

    public void setTaskInstances(List<TaskInstance> taskInstances) {
        this.taskInstances = taskInstances;
    }

    /**
     * The reminder group (morning, evening...) the instance is due in; null when it has a time of
     * its own.
     */
    public PersonalizedGroup getTimeOfDay() {
        return timeOfDay;
    }

    public void setTimeOfDay(PersonalizedGroup timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    /**
     * An instance without a due time shows no time.
     */
    public boolean isTimeHidden() {
        return _dueTime == null;
    }

    public boolean hasOutdatedInstructions() {
        return _outdatedInstructions;
    }

    /**
     * The label of the first button: a medication is taken, any other task done.
     */
    public String getConfirmText(Context ctx) {
        return ctx.getString(getTaskType() == Task.TaskType.MAR ? R.string.wp_todo_task_taken : R.string.wp_todo_task_done);
    }

    /**
     * The label of the second button: a finished instance is undone, an open one skipped.
     */
    public String getCancelText(Context ctx) {
        return ctx.getString(isFinished() ? R.string.wp_todo_task_undo : R.string.wp_todo_task_skip);
    }

    public Task.TaskType getTaskType() {
        return task.getTaskType();
    }

    /**
     * Two instances match only when their converted due dates, task instants and task IDs are all
     * equal and both have a task; any other TaskIdentifiable, or null, gives false.
     */
    @Override
    public boolean matches(TaskIdentifiable other) {
        if (other instanceof TaskInstance) {
            TaskInstance otherInstance = (TaskInstance) other;
            if (getDueDate().equals(otherInstance.getDueDate()) && _taskInstant.equals(otherInstance._taskInstant)) {
                if (task != null && otherInstance.task != null) {
                    if (task.getTaskId().equals(otherInstance.task.getTaskId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean equals(final Object obj) {
        // Objects that are not TaskIdentifiable are passed on as null, which matches
        // always rejects, so equality reduces to the same-instance test.
        if (obj instanceof TaskIdentifiable) {
            return matches((TaskIdentifiable) obj);
        }

        return matches(null);
    }

    @Override

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(task, flags);
        TaskUtilities.writeTimeZoneSetting(dest, getTimeZoneSetting());
        dest.writeString(_taskInstant);
        dest.writeString(_groupID);
        // _actionable and handled travel together as a two-element boolean array, read back at
        // indexes 0 and 1 by the constructor.
        boolean[] myBooleans = new boolean[]{_actionable, handled};
        dest.writeBooleanArray(myBooleans);
        dest.writeParcelable(_bucket, flags);
        // Only the status's integer value is written; the constructor wraps it in a new Category.
        dest.writeInt(_taskStatus.getValue());
        dest.writeString(_progressValue);
        dest.writeString(_assignedQnrID);
        dest.writeString(_apptCSN);
        dest.writeSerializable(_dueTime);
    }

    /**
     * Rebuilds an instance by reading fields in exactly the order writeToParcel wrote them; time
     * zones come back through setTimeZoneSetting.
     */
    public TaskInstance(Parcel in) {
        task = in.readParcelable(Task2.class.getClassLoader());
        setTimeZoneSetting(TaskUtilities.readTimeZoneSetting(in));
        _taskInstant = in.readString();
        _groupID = in.readString();
        boolean[] myBooleans = new boolean[2];
        in.readBooleanArray(myBooleans);
        _actionable = myBooleans[0];
        handled = myBooleans[1];
        _bucket = in.readParcelable(NotificationGroup.class.getClassLoader());
        _taskStatus = new Category();
        _taskStatus.setValue(in.readInt());
        _progressValue = in.readString();
        _assignedQnrID = in.readString();
        _apptCSN = in.readString();
        _dueTime = (Date) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable so that readParcelable can recreate instances through the Parcel
     * constructor.
     */
    public static final Creator<TaskInstance> CREATOR = new Creator<TaskInstance>() {
        public TaskInstance createFromParcel(Parcel in) {
            return new TaskInstance(in);
        }

        public TaskInstance[] newArray(int size) {
            return new TaskInstance[size];
        }
    };

    /**
     * Returns 0, meaning no resource, for any status other than INCOMPLETE.
     */
    public static int getPositiveColorResource(Task.TaskStatus status) {
        int color = 0;

        if (status == Task.TaskStatus.INCOMPLETE) {
            color = R.color.wp_button_positive;
        }

        return color;
    }

    /**
     * status must not be null, because switching on a null enum throws NullPointerException;
     * INCOMPLETE and any unlisted status give 0.
     */
    public static int getTextColorForStatus(Task.TaskStatus status) {
        int id = 0;
        switch (status) {
            case COMPLETED:
                id = R.color.wp_todo_completed_task_text_color;
                break;
            case SKIPPED:
                id = R.color.wp_todo_skipped_task_text_color;
                break;
            case INCOMPLETE:

                break;
        }
        return id;
    }

    /**
     * Same rules as getTextColorForStatus: only COMPLETED and SKIPPED map to a color, and a null
     * status throws.
     */
    public static int getBackgroundColorResource(Task.TaskStatus status) {
        int id = 0;
        switch (status) {
            case COMPLETED:
                id = R.color.wp_todo_completed_task_color;
                break;
            case SKIPPED:
                id = R.color.wp_todo_skipped_task_color;
                break;
            case INCOMPLETE:

                break;
        }
        return id;
    }

    /**
     * Delegates with no education point type.
     */
    public static int getIconResource(Task.TaskType type, Task.TaskStatus status) {
        return getIconResourceForType(type, status, null);
    }

    /**
     * Completed and skipped share one color, matching the undo icon that those statuses get in
     * getCancelOrUndoIcon.
     */
    public static int getIconColorResource(Task.TaskStatus status) {
        int id = 0;
        switch (status) {
            case COMPLETED:
            case SKIPPED:
                id = R.color.wp_todo_undo_icon_color;
                break;
            case INCOMPLETE:
                id = R.color.wp_button_negative;
                break;
        }

        return id;
    }

    /**
     * Every listed type uses the completed icon only for COMPLETED and the not-done icon for any
     * other status, including SKIPPED; unlisted types return 0 and a null type throws.
     */
    public static int getIconResourceForType(Task.TaskType type, Task.TaskStatus status, EducationPoint.PointType educationType) {
        int id = 0;

        switch (type) {
            case FLOWSHEET:
                if (status == Task.TaskStatus.COMPLETED) {
                    id = R.drawable.wp_icon_completed_task;
                } else {
                    id = R.drawable.wp_icon_not_done;
                }
                break;
            case EDUCATION:
                if (status == Task.TaskStatus.COMPLETED) {
                    id = R.drawable.wp_icon_completed_task;
                } else {
                    id = R.drawable.wp_icon_not_done;
                }
                break;
            case QUESTIONNAIRE:
                if (status == Task.TaskStatus.COMPLETED) {
                    id = R.drawable.wp_icon_completed_task;
                } else {
                    id = R.drawable.wp_icon_not_done;
                }
                break;
            case MAR:
                if (status == Task.TaskStatus.COMPLETED) {
                    id = R.drawable.wp_icon_completed_task;
                } else {
                    id = R.drawable.wp_icon_not_done;
                }
                break;
            case APPOINTMENT:
                if (status == Task.TaskStatus.COMPLETED) {
                    id = R.drawable.wp_icon_completed_task;
                } else {
                    id = R.drawable.wp_icon_not_done;
                }
                break;
            case LINK:
                if (status == Task.TaskStatus.COMPLETED) {
                    id = R.drawable.wp_icon_completed_task;
                } else {
                    id = R.drawable.wp_icon_not_done;
                }
                break;
            case GENERIC:
                if (status == Task.TaskStatus.COMPLETED) {
                    id = R.drawable.wp_icon_completed_task;
                } else {
                    id = R.drawable.wp_icon_not_done;
                }
                break;
        }

        return id;
    }

    /**
     * Finished tasks of type MAR, LINK or GENERIC get the undo icon, and unfinished MAR or GENERIC
     * tasks get the cancel icon only when cancellable is true. For example, an incomplete LINK
     * task returns 0 whatever cancellable is.
     */
    public static int getCancelOrUndoIcon(boolean cancellable, final Task.TaskStatus status, final Task.TaskType type) {
        int resourceId = 0;

        if (status == Task.TaskStatus.COMPLETED || status == Task.TaskStatus.SKIPPED) {
            // Can be undone
            switch (type) {
                case MAR:
                case LINK:
                case GENERIC:
                    resourceId = R.drawable.wp_icon_undo;
                    break;
            }
        } else {
            if (cancellable) {
                // Can be cancelled
                switch (type) {
                    case MAR:
                    case GENERIC:
                        resourceId = R.drawable.wp_icon_cancel;
                        break;
                }
            }
        }

        return resourceId;
    }

    /**
     * LINK, GENERIC and any type without its own watermark share the generic watermark, so the
     * result is never 0.
     */
    public static int getWatermarkResource(final Task.TaskType type) {
        int resourceId;
        switch (type) {
            case FLOWSHEET:
                resourceId = R.drawable.flowsheet_task_watermark;
                break;
            case EDUCATION:
                resourceId = R.drawable.education_task_watermark;
                break;
            case QUESTIONNAIRE:
                resourceId = R.drawable.questionnaire_task_watermark;
                break;
            case MAR:
                resourceId = R.drawable.medication_task_watermark;
                break;
            case APPOINTMENT:
                resourceId = R.drawable.appointment_task_watermark;
                break;
            case LINK:
            case GENERIC:
            default:
                resourceId = R.drawable.generic_task_watermark;
                break;
        }
        return resourceId;
    }

    /**
     * Only MAR and GENERIC have a confirm icon, the same types isConfirmable accepts; other types
     * get 0.
     */
    public static int getConfirmIconResource(final Task.TaskType type) {
        int id = 0;

        if (type == Task.TaskType.MAR || type == Task.TaskType.GENERIC) {
            id = R.drawable.wp_icon_confirm;
        }

        return id;
    }

    public static String describeStatus(Context ctx, Task.TaskType taskType, Task.TaskStatus taskState) {
        return null;
    }

    /**
     * Every branch yields wp_Clear, as does the starting value, so the result never depends on
     * status or education type; a null type still throws in the switch.
     */
    public static int getClearColorResource(final Task.TaskType type, final Task.TaskStatus status, final EducationPoint.PointType educationPointType) {
        int id = R.color.wp_Clear;
        switch (type) {
            case GENERIC:
                id = R.color.wp_Clear;
                break;
            case FLOWSHEET:
                id = R.color.wp_Clear;
                break;
            case EDUCATION:
                id = R.color.wp_Clear;
                break;
            case QUESTIONNAIRE:
                id = R.color.wp_Clear;
                break;
            case MAR:
                id = R.color.wp_Clear;
        }
        return id;
    }
}
