/*
 * Holds one row of a grouped search list: either a section header with a title and an indoor flag,
 * or a group with a place type, a title and an icon given as a URL or a resource id.
 */
package com.evmetia.medinav3.search;

import com.evmetia.sdk.data.enums.PlaceLocationType;

public class SearchListGroupItem {

    /**
     * Default of iconResourceId, meaning no icon resource was set.
     */
    static final int UNDEFINED_ICON_RES_ID = -1;

    private PlaceLocationType placeType;
    private String iconUrl;
    private int iconResourceId = UNDEFINED_ICON_RES_ID;
    private String groupTitle;
    private boolean isSectionHeader = false;
    private String sectionTitle;

    private boolean inside;

    public SearchListGroupItem() {
    }

    PlaceLocationType getPlaceType() {
        return placeType;
    }

    void setPlaceType(PlaceLocationType placeType) {
        this.placeType = placeType;
    }

    String getIconUrl() {
        return iconUrl;
    }

    void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    int getIconResourceId() {
        return iconResourceId;
    }

    void setIconResourceId(int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }

    String getGroupTitle() {
        return groupTitle;
    }

    void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    boolean isSectionHeader() {
        return isSectionHeader;
    }

    void setSectionHeader(boolean sectionHeader) {
        isSectionHeader = sectionHeader;
    }

    String getSectionTitle() {
        return sectionTitle;
    }

    void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public boolean isInside() {
        return inside;
    }

    public void setInside(boolean inside) {
        this.inside = inside;
    }

    @Override
    public String toString() {
        // A header titled X prints as "[X]"; other rows print their group title, which may be
        // null.
        if (isSectionHeader) {
            return "[" + getSectionTitle() + "]";
        }
        return getGroupTitle();
    }
}
