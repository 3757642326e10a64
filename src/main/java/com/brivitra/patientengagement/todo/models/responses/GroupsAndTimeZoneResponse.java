/*
 * Gson-mapped response holding a list of personalized groups plus three flat time-zone fields,
 * which are not exposed one by one but repackaged on demand into a TimeZoneChange.
 */
package com.brivitra.patientengagement.todo.models.responses;

import com.brivitra.patientengagement.todo.models.PersonalizedGroup;
import com.brivitra.patientengagement.todo.models.TimeZoneChange;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GroupsAndTimeZoneResponse {

    @SerializedName("PersonalizedGroups")
    private List<PersonalizedGroup> personalizedGroups = new ArrayList<>();

    @SerializedName("NotificationTimeZoneTitle")
    String notificationTimeZoneTitle = "";

    @SerializedName("ServerTimeZoneTitle")
    String serverTimeZoneTitle = "";

    @SerializedName("AlertWhenTimeZoneDiffers")
    boolean alertWhenTimeZoneDiffers = false;

    public List<PersonalizedGroup> getPersonalizedGroups(){
        return personalizedGroups;
    }

    /**
     * Builds a new TimeZoneChange on every call from the three fields, so changes to the returned
     * object never flow back into this response.
     */
    public TimeZoneChange getTimeZoneSettings(){
        return new TimeZoneChange(notificationTimeZoneTitle, serverTimeZoneTitle, alertWhenTimeZoneDiffers);
    }
}
