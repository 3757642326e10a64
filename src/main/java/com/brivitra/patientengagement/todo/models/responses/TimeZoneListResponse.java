/*
 * Gson-mapped list of plain time-zone titles from "TimeZones", handed out as TimeZoneInfo objects.
 */
package com.brivitra.patientengagement.todo.models.responses;

import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TimeZoneListResponse {

    @SerializedName("TimeZones")
    private ArrayList<String> timeZones = new ArrayList<>();

    /**
     * Builds a fresh list on every call, wrapping each title in order, so callers can change the
     * result without touching the parsed titles.
     */
    public ArrayList<TimeZoneInfo> getTimeZones() {
        ArrayList<TimeZoneInfo> timeZoneInfoList = new ArrayList<>();
        for (String timeZoneTitle : timeZones) {
            timeZoneInfoList.add(new TimeZoneInfo(timeZoneTitle));
        }
        return timeZoneInfoList;
    }
}
