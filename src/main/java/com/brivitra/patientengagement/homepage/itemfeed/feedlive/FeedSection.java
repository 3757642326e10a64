package com.brivitra.patientengagement.homepage.itemfeed.feedlive;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.itemfeed.feedlive.audit.HeaderFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The feed items of one person, named by the person's identifier.
 */
public class FeedSection {

    @SerializedName("Identifier")
    private String identifier;

    @SerializedName("FeedItems")
    private List<FeedItem> items;

    @SerializedName("HeaderItem")
    private HeaderFeedItem headerItem;

    @SerializedName("ZeroStateContent")
    private String zeroStateContent;

    @SerializedName("FooterItem")
    private FeedItem footerItem;

    public FeedSection(@Nullable String identifier, List<FeedItem> items) {
        this.identifier = identifier;
        this.items = items;
    }

    @Nullable
    public String getIdentifier() {
        return identifier;
    }

    /**
     * A section sent without items has an empty list, so that callers can change it.
     */
    public List<FeedItem> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    @Nullable
    public HeaderFeedItem getHeaderItem() {
        return headerItem;
    }

    /**
     * @return The text shown in place of the items when the section has none.
     */
    @Nullable
    public String getZeroStateContent() {
        return zeroStateContent;
    }

    /**
     * @return The item shown below the feed when this section is first, or null.
     */
    @Nullable
    public FeedItem getFooterItem() {
        return footerItem;
    }

    /**
     * @return The person of the user context whose identifier names this section, or null.
     */
    @Nullable
    public IPEPerson getPerson(UserContext userContext) {
        if (userContext == null || identifier == null) {
            return null;
        }
        for (IPEPerson person : userContext.getPersonList()) {
            if (identifier.equalsIgnoreCase(person.getIdentifier())) {
                return person;
            }
        }
        return null;
    }
}
