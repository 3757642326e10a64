package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A to-do task as the server sends it: what it is (type, title, details) and, for scheduled
 * tasks, how often it occurs. Its instances carry the status.
 */
public class Task2 extends Task implements Parcelable {

    public static final Creator<Task2> CREATOR = new ToDoItemCreator();

    @SerializedName("ID")
    private String id;
    @SerializedName("Title")
    private String title;
    @SerializedName("Type")
    private TaskType type;
    @SerializedName("FlowsheetID")
    private String flowsheetId;
    @SerializedName("IsProgressTracked")
    private boolean progressTracked;
    @SerializedName("OccurrenceCount")
    private int occurrenceCount;
    @SerializedName("Details")
    private List<TaskDetail> details = new ArrayList<>();
    @SerializedName("Medication")
    private Medication medication;
    @SerializedName("ScheduledItem")
    private ScheduledItem scheduledItem;
    @SerializedName("IsScheduled")
    protected boolean isScheduled;
    @SerializedName("Instances")
    private List<TaskInstance> instances = new ArrayList<>();
    @SerializedName("StatusText")
    private String statusText;
    @SerializedName("EducationPoint")
    private EducationPoint educationPoint;
    @SerializedName("QuestionnaireSeries")
    private QuestionnaireSeries questionnaireSeries;

    public Task2() {
    }

    public Task2(Parcel in) {
        id = in.readString();
        title = in.readString();
        int typeOrdinal = in.readInt();
        type = typeOrdinal == -1 ? null : TaskType.values()[typeOrdinal];
        flowsheetId = in.readString();
        progressTracked = in.readByte() != 0;
        occurrenceCount = in.readInt();
        details = in.createTypedArrayList(TaskDetail.CREATOR);
        medication = in.readParcelable(Medication.class.getClassLoader());
        scheduledItem = in.readParcelable(ScheduledItem.class.getClassLoader());
        isScheduled = in.readByte() != 0;
        statusText = in.readString();
        if (in.readByte() != 0) {
            int pointOrdinal = in.readInt();
            educationPoint = new EducationPoint(pointOrdinal == -1 ? null : EducationPoint.PointType.values()[pointOrdinal], in.readString());
        }
        questionnaireSeries = in.readParcelable(QuestionnaireSeries.class.getClassLoader());
    }

    public String getId() {
        return id;
    }

    public String getTaskId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public TaskType getType() {
        return type;
    }

    public TaskType getTaskType() {
        return type;
    }

    public String getStatusText() {
        return statusText;
    }

    public EducationPoint getEducationPoint() {
        return educationPoint;
    }

    public QuestionnaireSeries getQuestionnaireSeries() {
        return questionnaireSeries;
    }

    public String getFlowsheetId() {
        return flowsheetId;
    }

    public boolean isProgressTracked() {
        return progressTracked;
    }

    /**
     * A flowsheet task whose progress is tracked is shown on the progress tab.
     */
    public boolean isProgressTask() {
        return type == TaskType.FLOWSHEET && progressTracked;
    }

    public int getOccurrenceCount() {
        return occurrenceCount;
    }

    public List<TaskDetail> getDetails() {
        return details;
    }

    public Medication getMedication() {
        return medication;
    }

    /**
     * The occurrences of the task that the list shows, each with its own status.
     */
    public List<TaskInstance> getInstances() {
        return instances;
    }

    public void setRepeatCount(int repeatCount) {
        occurrenceCount = repeatCount;
    }

    public ScheduledItem getScheduledItem() {
        return scheduledItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(title);
        out.writeInt(type == null ? -1 : type.ordinal());
        out.writeString(flowsheetId);
        out.writeByte((byte) (progressTracked ? 1 : 0));
        out.writeInt(occurrenceCount);
        out.writeTypedList(details);
        out.writeParcelable(medication, flags);
        out.writeParcelable(scheduledItem, flags);
        out.writeByte((byte) (isScheduled ? 1 : 0));
        out.writeString(statusText);
        out.writeByte((byte) (educationPoint != null ? 1 : 0));
        if (educationPoint != null) {
            out.writeInt(educationPoint.getPointType() == null ? -1 : educationPoint.getPointType().ordinal());
            out.writeString(educationPoint.getGroupKey());
        }
        out.writeParcelable(questionnaireSeries, flags);
    }
}
