package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A reminder group of the patient's tasks: its id, the time-of-day period it belongs to and the
 * time its reminder goes off.
 */
public class PersonalizedGroup implements Parcelable {

    /**
     * Periods of the day a task can be scheduled in; 0 means none.
     */
    public enum TimeOfDayPeriod {
        MORNING(1),
        MIDDAY(2),
        EVENING(3),
        BEDTIME(4),
        ANYTIME(5);

        private final int id;

        TimeOfDayPeriod(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    @SerializedName("GroupID")
    private long groupId;

    @SerializedName("PeriodID")
    private int periodId;

    @SerializedName("Name")
    private String name;

    @SerializedName("ReminderTime")
    private Date reminderTime;

    public PersonalizedGroup() {
    }

    protected PersonalizedGroup(Parcel in) {
        groupId = in.readLong();
        periodId = in.readInt();
        name = in.readString();
        long time = in.readLong();
        reminderTime = time == -1 ? null : new Date(time);
    }

    public long getGroupId() {
        return groupId;
    }

    public int getPeriodId() {
        return periodId;
    }

    public String getName() {
        return name;
    }

    public Date getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(Date reminderTime) {
        this.reminderTime = reminderTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(groupId);
        dest.writeInt(periodId);
        dest.writeString(name);
        dest.writeLong(reminderTime != null ? reminderTime.getTime() : -1);
    }

    public static final Creator<PersonalizedGroup> CREATOR = new Creator<PersonalizedGroup>() {
        @Override
        public PersonalizedGroup createFromParcel(Parcel in) {
            return new PersonalizedGroup(in);
        }

        @Override
        public PersonalizedGroup[] newArray(int size) {
            return new PersonalizedGroup[size];
        }
    };
}
