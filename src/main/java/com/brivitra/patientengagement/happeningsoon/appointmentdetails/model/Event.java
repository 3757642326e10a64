/*
 * Models one timeline event that Gson parses and that is carried between fragments as a
 * Parcelable. Through ItemDisplay it supplies the text and icon used to display the event. The
 * time texts prefer the ISO strings parsed with their time zone and fall back to the Date instants
 * when parsing yields null. writeToParcel and the Parcel constructor must handle the fields in the
 * same order, and EventCreator calls that constructor.
 */
package com.brivitra.patientengagement.happeningsoon.appointmentdetails.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.format.HappeningTimeFormatter;
import com.brivitra.patientengagement.happeningsoon.items.ItemDisplay;
import com.brivitra.patientengagement.happeningsoon.schedule.TimeDisplayStyle;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Event implements ItemDisplay, Parcelable {

    @SerializedName("EventId")
    private String eventId;

    @SerializedName("DisplayName")
    private String displayName;

    @SerializedName("StartInstant")
    private Date startInstant;

    @SerializedName("EndInstant")
    private Date endInstant;

    @SerializedName("Precision")
    private TimeDisplayStyle precision;

    @SerializedName("Type")
    private AppointmentType type;

    @SerializedName("StartISOTime")
    private String startIsoTime;

    @SerializedName("EndISOTime")
    private String endIsoTime;

    /**
     * Reads the fields in the order writeToParcel writes them. An end of 0 stands for no end, so a
     * null endInstant comes back as null, and an end exactly at epoch 0 also comes back as null.
     */
    Event(Parcel in) {
        eventId = in.readString();
        displayName = in.readString();
        startInstant = new Date(in.readLong());
        endInstant = new Date(in.readLong());
        if (endInstant.getTime() == 0) {
            endInstant = null;
        }
        // Enums are restored with valueOf from the string written by toString, so that string must
        // be the constant's name.
        precision = TimeDisplayStyle.valueOf(in.readString());
        type = AppointmentType.valueOf(in.readString());
        startIsoTime = in.readString();
        endIsoTime = in.readString();
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returns the time string for this event: the start and end times
     * when the end is after the start, otherwise only the start time.
     * This will fall back to the {@link #startInstant} and {@link #endInstant}
     * fields if no ISO formatted dates are found.
     */
    @Override
    public String getTitle(Context c) {
        // Example: a start of 09:00 and an end of 10:00 give a span; an end equal to or before the
        // start, or no end at all, gives only the start time.
        Date start =
                DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(startIsoTime);
        if (start == null) {
            start = startInstant;
        }
        Date end =
                DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(endIsoTime);
        if (end == null) {
            end = endInstant;
        }

        if (end != null && end.after(start)) {
            return HappeningTimeFormatter.formatTimeSpan(start, end, precision, c);
        }

        return HappeningTimeFormatter.formatTime(start, precision, c);
    }

    @Override
    public String getSubtitle(Context c) {
        Date start =
                DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(startIsoTime);
        if (start == null) {
            start = startInstant;
        }
        return HappeningTimeFormatter.formatTime(start, precision, c);
    }

    public Date getEndInstant() {
        return endInstant;
    }

    public String getEndIsoTime() {
        return endIsoTime;
    }

    @Override
    public String getDescription(Context c) {
        // Medication administration events show a fixed localized label instead of their display
        // name.
        if (this.type == AppointmentType.MEDICATION_ADMINISTRATION) {
            return c.getString(R.string.wp_happening_soon_medications);
        } else {
            return getDisplayName();
        }
    }

    @Override
    public Drawable getIcon(Context c) {
        int iconResId;
        // Both appointment types share one icon; any type not listed leaves the resource ID at 0,
        // and the method then returns null.
        switch (this.type) {
            case APPOINTMENT:
            case HOV_APPOINTMENT:
                iconResId = R.drawable.event_schedule;
                break;
            case MEDICATION_ADMINISTRATION:
                iconResId = R.drawable.event_medication;
                break;
            case NURSING_TASK:
                iconResId = R.drawable.event_nursing;
                break;
            case SURGERY:
                iconResId = R.drawable.event_surgery;
                break;
            case USER_EVENT:
                iconResId = R.drawable.event_user;
                break;
            default:
                iconResId = 0;
                break;
        }

        if (iconResId > 0) {
            return ContextCompat.getDrawable(c, iconResId);
        } else {
            return null;
        }
    }

    public String getEventId() {
        return eventId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getActionLabel(Context c) {
        // Relative day text, based on the same ISO-first start time choice as getTitle.
        Date start =
                DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(startIsoTime);
        if (start == null) {
            start = startInstant;
        }
        return HappeningTimeFormatter.getRelativeDayString(start, c);
    }

    public Date getStartInstant() {
        return startInstant;
    }

    public String getStartIsoTime() {
        return startIsoTime;
    }

    public AppointmentType getType() {
        return type;
    }

    /**
     * Framework entry point for unparcelling, which delegates to the package-private constructor.
     */
    public static final Parcelable.Creator<Event> CREATOR
            = new EventCreator();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eventId);
        dest.writeString(displayName);
        dest.writeLong(startInstant.getTime());
        // A null end is written as 0, which the constructor turns back into null.
        dest.writeLong(endInstant != null ? endInstant.getTime() : 0L);
        dest.writeString(precision.toString());
        dest.writeString(type.toString());
        dest.writeString(startIsoTime);
        dest.writeString(endIsoTime);
    }
}
