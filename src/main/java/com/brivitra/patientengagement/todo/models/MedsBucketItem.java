package com.brivitra.patientengagement.todo.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.todo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The medication task instances of one reminder group (bucket), as the meds drilldown hands them
 * back with the statuses the patient gave them.
 */
public class MedsBucketItem implements Parcelable, ListItem {

    public static final Creator<MedsBucketItem> CREATOR = new Creator<MedsBucketItem>() {
        @Override
        public MedsBucketItem createFromParcel(Parcel in) {
            return new MedsBucketItem(in);
        }

        @Override
        public MedsBucketItem[] newArray(int size) {
            return new MedsBucketItem[size];
        }
    };

    private final List<TaskInstance> instances;
    private final List<TaskGroup> groups = new ArrayList<>();

    public MedsBucketItem(List<TaskInstance> instances) {
        this.instances = instances != null ? instances : new ArrayList<TaskInstance>();
    }

    protected MedsBucketItem(Parcel in) {
        instances = in.createTypedArrayList(TaskInstance.CREATOR);
    }

    public List<TaskInstance> getInstances() {
        return instances;
    }

    public List<TaskInstance> getTasks() {
        return instances;
    }

    /**
     * The instances due together, each group shown as one cell.
     */
    public List<TaskGroup> getGroups() {
        return groups;
    }

    public Task.TaskStatus getStatus() {
        return TaskGroup.statusOf(instances);
    }

    public boolean isResolved() {
        return getStatus() != Task.TaskStatus.INCOMPLETE;
    }

    public boolean isSkipped() {
        return getStatus() == Task.TaskStatus.SKIPPED;
    }

    public PersonalizedGroup getTimeOfDay() {
        return instances.isEmpty() ? null : instances.get(0).getTimeOfDay();
    }

    public String getDetailText(Context context) {
        return context.getResources().getQuantityString(R.plurals.wp_todo_medication_count, instances.size(), instances.size());
    }

    public int getStatusIconRes() {
        return TaskInstance.getIconResource(Task.TaskType.MAR, getStatus());
    }

    public String getStatusText(Context context) {
        return TaskInstance.describeStatus(context, Task.TaskType.MAR, getStatus());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(instances);
    }
}
