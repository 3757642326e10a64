package com.brivitra.patientengagement.homepage.itemfeed.feedlive.audit;

import com.google.gson.annotations.SerializedName;

/**
 * An item of the feed header whose display is audited.
 */
public class AuditableItem {

    @SerializedName("EncryptedCctId")
    private String auditId;

    public String getAuditId() {
        return auditId;
    }
}
