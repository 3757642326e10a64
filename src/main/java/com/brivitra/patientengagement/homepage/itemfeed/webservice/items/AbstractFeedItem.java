package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

/**
 * A row of the home feed. Every subclass has a public no-argument constructor, because the
 * adapter builds one to read the layout of its rows.
 */
public abstract class AbstractFeedItem {

    /**
     * @return The layout of the row's content, a FeedItemContentView; 0 shows no row.
     */
    public abstract int getViewHolderLayoutId();

    /**
     * @return Whether the row carries the person's colour bar at its side.
     */
    public boolean shouldShowSideBar() {
        return true;
    }
}
