package com.brivitra.patientengagement.todo.models;

/**
 * The two zones a task's due time is read in: the device's and the patient's.
 */
public class TimeZoneSetting {

    private final TimeZoneInfo deviceTimeZone;
    private final TimeZoneInfo patientTimeZone;

    public TimeZoneSetting(TimeZoneInfo deviceTimeZone, TimeZoneInfo patientTimeZone) {
        this.deviceTimeZone = deviceTimeZone;
        this.patientTimeZone = patientTimeZone;
    }

    public TimeZoneInfo getDeviceTimeZone() {
        return deviceTimeZone;
    }

    public TimeZoneInfo getPatientTimeZone() {
        return patientTimeZone;
    }
}
