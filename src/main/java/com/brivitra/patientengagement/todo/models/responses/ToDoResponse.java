/*
 * Gson-mapped to-do payload holding appointments, health advisories, tasks, a notification flag
 * and extra time-zone settings, each defaulted so a missing key gives an empty list, true, or an
 * empty TimeZoneChange. The items list has no serialized name and is a mutable untyped list
 * returned directly by getItems, so additions made through it persist in this object.
 */
package com.brivitra.patientengagement.todo.models.responses;

import com.brivitra.patientengagement.todo.models.Appointment2;
import com.brivitra.patientengagement.todo.models.HealthAdvisory;
import com.brivitra.patientengagement.todo.models.Task2;
import com.brivitra.patientengagement.todo.models.TimeZoneChange;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ToDoResponse {

    // Specific lists for backend response
    @SerializedName("Appointments")
    private List<Appointment2> appointments = new ArrayList<>();

    @SerializedName("HealthAdvisories")
    private List<HealthAdvisory> healthAdvisories = new ArrayList<>();

    @SerializedName("Tasks")
    private List<Task2> tasks = new ArrayList<>();

    @SerializedName("IsNotifOn")
    private boolean notifOn = true;

    @SerializedName("AdditionalTimeZoneSettings")
    private TimeZoneChange timeZoneSettings = new TimeZoneChange();

    private List<Object> items = new ArrayList<>();

    /**
     * The private no-arg constructor keeps other classes from creating instances; Gson still calls
     * it reflectively, so the field initializers above act as the defaults.
     */
    private ToDoResponse() {}

    public List<Appointment2> getAppointments() {
        return appointments;
    }

    /**
     * Mutates the held TimeZoneChange itself, so the added zone is visible through later
     * getTimeZoneSettings calls.
     */
    public void addTimeZone(TimeZoneInfo timeZone) {
        timeZoneSettings.addTimeZone(timeZone);
    }

    public List<HealthAdvisory> getHealthAdvisories() {
        return healthAdvisories;
    }

    public boolean isNotifOn() {
        return notifOn;
    }

    public List<Task2> getTasks() {
        return tasks;
    }

    public List<Object> getItems() {
        return items;
    }

    /**
     * When the field is null, as after an explicit JSON null, a new empty TimeZoneChange is
     * returned without being stored.
     */
    public TimeZoneChange getTimeZoneSettings() {
        if(timeZoneSettings != null)
            return timeZoneSettings;
        else
            return new TimeZoneChange();
    }

}
