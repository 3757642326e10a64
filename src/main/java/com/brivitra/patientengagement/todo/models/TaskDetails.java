package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The task a task instance belongs to: its id, type, status text, education point and
 * questionnaire series.
 */
public class TaskDetails implements Parcelable {

    public static final Creator<TaskDetails> CREATOR = new Creator<TaskDetails>() {
        @Override
        public TaskDetails createFromParcel(Parcel in) {
            return new TaskDetails(in);
        }

        @Override
        public TaskDetails[] newArray(int size) {
            return new TaskDetails[size];
        }
    };

    @SerializedName("TaskID")
    private String taskId;
    @SerializedName("TaskType")
    private Task.TaskType taskType;
    @SerializedName("StatusText")
    private String statusText;
    @SerializedName("EducationPoint")
    private EducationPoint educationPoint;
    @SerializedName("QuestionnaireSeries")
    private QuestionnaireSeries questionnaireSeries;

    TaskDetails(Parcel in) {
        taskId = in.readString();
        int typeOrdinal = in.readInt();
        taskType = typeOrdinal == -1 ? null : Task.TaskType.values()[typeOrdinal];
        statusText = in.readString();
        if (in.readByte() != 0) {
            int pointOrdinal = in.readInt();
            educationPoint = new EducationPoint(pointOrdinal == -1 ? null : EducationPoint.PointType.values()[pointOrdinal], in.readString());
        }
        questionnaireSeries = in.readParcelable(QuestionnaireSeries.class.getClassLoader());
    }

    public String getTaskId() {
        return taskId;
    }

    public Task.TaskType getTaskType() {
        return taskType;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(taskId);
        out.writeInt(taskType == null ? -1 : taskType.ordinal());
        out.writeString(statusText);
        out.writeByte((byte) (educationPoint != null ? 1 : 0));
        if (educationPoint != null) {
            out.writeInt(educationPoint.getPointType() == null ? -1 : educationPoint.getPointType().ordinal());
            out.writeString(educationPoint.getGroupKey());
        }
        out.writeParcelable(questionnaireSeries, flags);
    }
}
