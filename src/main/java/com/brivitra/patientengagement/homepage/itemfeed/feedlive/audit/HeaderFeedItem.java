package com.brivitra.patientengagement.homepage.itemfeed.feedlive.audit;

import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The header of a feed section, with the items whose display is audited.
 */
public class HeaderFeedItem extends AbstractFeedItem {

    @SerializedName("AuditableItems")
    private List<AuditableItem> auditableItems;

    public List<AuditableItem> getAuditableItems() {
        return auditableItems != null ? auditableItems : new ArrayList<>();
    }

    /**
     * The header is read for auditing and is not shown as a row.
     */
    @Override
    public int getViewHolderLayoutId() {
        return 0;
    }
}
