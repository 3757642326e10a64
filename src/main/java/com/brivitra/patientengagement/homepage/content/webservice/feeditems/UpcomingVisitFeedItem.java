package com.brivitra.patientengagement.homepage.content.webservice.feeditems;

import com.google.gson.annotations.SerializedName;

/**
 * A feed item for a coming visit: the visit type, shown as the title, the visit's details, and the
 * text shown while the visit's arrival is being monitored.
 */
public class UpcomingVisitFeedItem extends FeedItem {

    @SerializedName("VisitTypeDisplayText")
    private String _visitTypeDisplayText;

    @SerializedName("VisitDetails")
    private VisitDisplayDetails _visitDetails;

    @SerializedName("VisitBeingMonitoredDisplayText")
    private String _visitBeingMonitoredDisplayText;

    public String getVisitTypeDisplayText() {
        return _visitTypeDisplayText;
    }

    public VisitDisplayDetails getVisitDetails() {
        return _visitDetails;
    }

    public String getVisitBeingMonitoredDisplayText() {
        return _visitBeingMonitoredDisplayText;
    }
}
