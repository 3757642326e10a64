package com.brivitra.patientengagement.todo.utilities;

import android.os.Parcel;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.brivitra.patientengagement.todo.models.Task2;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;

import java.util.Date;

/**
 * Rules shared by the to-do models.
 */
public class TaskUtilities {

    /**
     * The patient may schedule an appointment from the to-do list.
     */
    public static boolean isSchedulingEnabled(PatientContext context) {
        return context != null && context.getPatient() != null && context.getPatient().hasSecurityPoint("MAKEAPPT");
    }

    /**
     * The patient may schedule directly for a reason for visit, which needs scheduling too.
     */
    public static boolean isSchedulingWithReasonForVisitEnabled(PatientContext context) {
        return isSchedulingEnabled(context) && context.getPatient().hasSecurityPoint("DIRECTSCHED");
    }

    /**
     * Until the patient's zone is known, times are read in the device's zone.
     */
    public static TimeZoneInfo getDefaultTimeZone() {
        return TaskTimeFormatter.createTimeZoneInfo();
    }

    /**
     * A task can be acted on for a known patient when its type is known.
     */
    public static boolean isTaskActionable(Task2 task, PatientContext patientContext) {
        return task != null && task.getTaskType() != null && patientContext != null && patientContext.getPatient() != null;
    }

    /**
     * A task due in a time-of-day group is due at that time of the patient's day, so its due time
     * moves by the difference between the patient's and the device's zones: a morning task at
     * 8:00 in New York reads 8:00 on a device in Chicago. A task with a fixed due time keeps its
     * moment.
     */
    public static Date convertDueDate(Date dueTime, NotificationGroup bucket, TimeZoneInfo patientTimeZone, TimeZoneInfo deviceTimeZone) {
        if (dueTime == null || bucket == null || patientTimeZone == null || deviceTimeZone == null) {
            return dueTime;
        }
        long time = dueTime.getTime();
        int patientOffset = patientTimeZone.getTimeZone().getOffset(time);
        int deviceOffset = deviceTimeZone.getTimeZone().getOffset(time);
        return new Date(time + patientOffset - deviceOffset);
    }

    public static void writeTimeZoneSetting(Parcel out, TimeZoneSetting setting) {
        out.writeString(setting.getDeviceTimeZone() != null ? setting.getDeviceTimeZone().getZoneId() : null);
        out.writeString(setting.getPatientTimeZone() != null ? setting.getPatientTimeZone().getZoneId() : null);
    }

    /**
     * Reads what writeTimeZoneSetting wrote; a missing zone falls back to the default.
     */
    public static TimeZoneSetting readTimeZoneSetting(Parcel in) {
        String deviceZone = in.readString();
        String patientZone = in.readString();
        return new TimeZoneSetting(deviceZone != null ? new TimeZoneInfo(deviceZone) : getDefaultTimeZone(),
                patientZone != null ? new TimeZoneInfo(patientZone) : getDefaultTimeZone());
    }
}
