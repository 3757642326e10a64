package com.brivitra.patientengagement.homepage.content.webservice.linkedaccounts;

import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The patient's accounts at other organizations, shown as the pages of one card.
 */
public class LinkedAccountsGroupItem extends BaseFeedItem {

    @SerializedName("Accounts")
    private List<LinkedAccountsItem> _accounts;

    /** @return the accounts; empty when the server sent none */
    public List<LinkedAccountsItem> getAccounts() {
        return _accounts == null ? new ArrayList<>() : _accounts;
    }

    @Override
    public boolean shouldShowSideBar() {
        return false;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_linked_account_group;
    }
}
