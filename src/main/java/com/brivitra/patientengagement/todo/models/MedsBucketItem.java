package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The medication task instances of one reminder group (bucket), as the meds drilldown hands them
 * back with the statuses the patient gave them.
 */
public class MedsBucketItem implements Parcelable {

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

    public MedsBucketItem(List<TaskInstance> instances) {
        this.instances = instances != null ? instances : new ArrayList<TaskInstance>();
    }

    protected MedsBucketItem(Parcel in) {
        instances = in.createTypedArrayList(TaskInstance.CREATOR);
    }

    public List<TaskInstance> getInstances() {
        return instances;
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
