package com.brivitra.patientengagement.homepage.content.webservice.feeditems;

import android.util.Base64;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * The other organization (or payer) a feed item comes from.
 */
public class CareEverywhereInformation implements IOrganizationInfo {

    @SerializedName("OrganizationId")
    public String _organizationId;

    @SerializedName("OrganizationName")
    private String _organizationName;

    @SerializedName("PayerName")
    private String _payerName;

    @SerializedName("ShowPayerInfo")
    private boolean _showPayerInfo;

    @SerializedName("LogoUrl")
    private String _logoUrl;

    /** The payer's logo, sent as base64. */
    @SerializedName("PayerLogo")
    private String _payerLogo;

    public String getOrganizationName() {
        return _organizationName;
    }

    public String getPayerName() {
        return _payerName;
    }

    public boolean shouldShowPayerInfo() {
        return _showPayerInfo;
    }

    /** @return The payer's logo image, empty when there is none. */
    public byte[] getPayerLogoData() {
        return _payerLogo == null ? new byte[0] : Base64.decode(_payerLogo, Base64.DEFAULT);
    }

    @Override
    public String getOrganizationID() {
        return _organizationId;
    }

    @Override
    public String getLogoUrl() {
        return _logoUrl;
    }

    @Override
    public int getLinkStatus() {
        return 0;
    }

    /** The information comes from another organisation than the one signed in to. */
    @Override
    public boolean isExternal() {
        return true;
    }

    @Override
    public int getOrganizationLinkType() {
        return PEOrganizationInfo.OrganizationLinkType.None.getValue();
    }

    @Override
    public Date getLastRefreshDate() {
        return null;
    }
}
