package com.brivitra.patientengagement.homepage.itemfeed.feedlive;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the audit web service.
 */
public class AuditResponse {

    @SerializedName("AuditedCount")
    private int auditedCount;

    public int getAuditedCount() {
        return auditedCount;
    }
}
