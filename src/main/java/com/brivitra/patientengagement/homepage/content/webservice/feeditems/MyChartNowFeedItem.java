package com.brivitra.patientengagement.homepage.content.webservice.feeditems;

import com.google.gson.annotations.SerializedName;

/**
 * A feed item for the patient's current visit: the visit's context ("1" for a hospital stay), the
 * reason for the visit, and where it takes place.
 */
public class MyChartNowFeedItem extends FeedItem {

    @SerializedName("NowContextID")
    private String _nowContextId;

    @SerializedName("EncounterReasonDisplayText")
    private String _encounterReasonDisplayText;

    @SerializedName("LocationName")
    private String _locationName;

    @SerializedName("DepartmentName")
    private String _departmentName;

    public String getNowContextId() {
        return _nowContextId;
    }

    public String getEncounterReasonDisplayText() {
        return _encounterReasonDisplayText;
    }

    public String getLocationName() {
        return _locationName;
    }

    public String getDepartmentName() {
        return _departmentName;
    }
}
