package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.todo.utilities.TaskTimeFormatter;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Model class for a to-do item which appears at scheduled times.
 */
public class ScheduledItem extends Task2 implements Parcelable, Cloneable {

    public static final Creator<ScheduledItem> CREATOR = new ScheduledItemCreator();
    @SerializedName(value = "NextDueInstance")
    private Date nextDueInstance;
    @SerializedName(value = "FrequencyInfo")
    private FrequencyInfo frequencyInfo;

    public ScheduledItem() {
        isScheduled = true;
    }

    /**
     * The super constructor must consume the Task2 fields before this class's own fields are read.
     */
    public ScheduledItem(Parcel in) {
        super(in);
        nextDueInstance = TaskTimeFormatter.readDate(in);
        frequencyInfo = in.readParcelable(FrequencyInfo.class.getClassLoader());
    }

    public ScheduledItem(FrequencyInfo frequencyInfo) {
        setFrequencyInfo(frequencyInfo);
        isScheduled = true;
    }

    public void setFrequencyInfo(FrequencyInfo frequencyInfo) {
        this.frequencyInfo = frequencyInfo;
    }

    /**
     * Deep-copies this item by writing it to a parcel and reading it back.
     *
     * @return A ScheduledItem if the Parcel was cloned succesfully
     */
    @Override
    public ScheduledItem clone() {
        // Parcel.setDataPosition is required after Parcel.writeToParcel()
        Parcel parcel = Parcel.obtain();
        // Writing leaves the cursor at the end, so it must be rewound to 0 before reading back.
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ScheduledItem result = CREATOR.createFromParcel(parcel);
        // The copy is built by this point, so the pooled parcel can go back to the pool.
        parcel.recycle();

        return result;
    }

    /**
     * @return FrequencyInfo descripting how often the item occurs
     */
    public FrequencyInfo getFrequencyInfo() {
        return frequencyInfo;
    }

    public Date getNextDueInstance() {
        return nextDueInstance;
    }

    /**
     * @return Whether the scheduled item is for a single occurrence or multiple occurrences.
     */
    public boolean isSingleOccurrence() {
        // A count of 0 or more than 1 both count as recurring.
        return getOccurrenceCount() == 1;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The super call must come first to mirror the constructor's read order.
        super.writeToParcel(out, flags);
        TaskTimeFormatter.writeDate(out, nextDueInstance);
        out.writeParcelable(frequencyInfo, flags);
    }
}
