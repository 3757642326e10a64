package com.brivitra.patientengagement.homepage.content.webservice.linkedaccounts;

import com.brivitra.patientengagement.homepage.content.viewholders.viewpager.ViewPagerFeedCell;
import com.brivitra.patientengagement.homepage.content.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.Action;
import com.google.gson.annotations.SerializedName;

/**
 * One account at another organization: whose account it is, at which organization, and its links
 * (log in, sign up, go to the account).
 */
public class LinkedAccountsItem implements FeedActionButtonsControl.ActionButtons, ViewPagerFeedCell.PagerItem {

    @SerializedName("OrganizationId")
    private String _organizationId;

    @SerializedName("OrganizationName")
    private String _organizationName;

    @SerializedName("AccountDisplayName")
    private String _accountDisplayName;

    @SerializedName("LogoUrl")
    private String _logoUrl;

    @SerializedName("PrimaryAction")
    private Action _primaryAction;

    @SerializedName("SecondaryAction")
    private Action _secondaryAction;

    public String getOrganizationId() {
        return _organizationId;
    }

    public String getOrganizationName() {
        return _organizationName;
    }

    public String getAccountDisplayName() {
        return _accountDisplayName;
    }

    public String getLogoUrl() {
        return _logoUrl;
    }

    @Override
    public Action getPrimaryAction() {
        return _primaryAction;
    }

    @Override
    public Action getSecondaryAction() {
        return _secondaryAction;
    }

    @Override
    public Action getTertiaryAction() {
        return null;
    }
}
