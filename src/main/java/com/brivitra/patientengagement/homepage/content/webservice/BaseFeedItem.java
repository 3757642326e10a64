package com.brivitra.patientengagement.homepage.content.webservice;

/**
 * An entry of the home feed: it names the layout of the cell that shows it and whether that cell
 * has a side bar.
 */
public abstract class BaseFeedItem {

    /** @return the layout inflated for this item's cell */
    public abstract int getViewHolderLayoutId();

    public boolean shouldShowSideBar() {
        return true;
    }
}
