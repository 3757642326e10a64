package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;

/**
 * The content of a feed row, inflated from an item's layout into the row's content frame.
 */
public interface FeedItemContentView {

    void setContainerViewHolder(FeedItemViewHolder viewHolder);

    /**
     * Shows the item for the person whose section it is in.
     */
    void setFeedItem(AbstractFeedItem feedItem, IPEPerson person);
}
