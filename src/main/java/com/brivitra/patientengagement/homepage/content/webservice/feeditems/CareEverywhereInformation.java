package com.brivitra.patientengagement.homepage.content.webservice.feeditems;

import com.google.gson.annotations.SerializedName;

/**
 * The other organization (or payer) a feed item comes from.
 */
public class CareEverywhereInformation {

    @SerializedName("OrganizationId")
    public String _organizationId;

    @SerializedName("OrganizationName")
    private String _organizationName;

    @SerializedName("PayerName")
    private String _payerName;

    @SerializedName("ShowPayerInfo")
    private boolean _showPayerInfo;

    public String getOrganizationName() {
        return _organizationName;
    }

    public String getPayerName() {
        return _payerName;
    }

    public boolean shouldShowPayerInfo() {
        return _showPayerInfo;
    }
}
