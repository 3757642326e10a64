package com.brivitra.patientengagement.homepage.content.webservice.feeditems;

import com.google.gson.annotations.SerializedName;

/**
 * One subheader of a care journey card: a label and its details.
 */
public class CareJourneyHeaderPacket {

    @SerializedName("Label")
    private String _label;

    @SerializedName("Details")
    private String _details;

    public String getLabel() {
        return _label;
    }

    public String getDetails() {
        return _details;
    }
}
