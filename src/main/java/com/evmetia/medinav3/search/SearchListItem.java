/*
 * Holds one row of the search list: a section header, a place or staff result, or a group row that
 * opens a second-level search. isSectionHeader marks headers, and for other rows the type decides
 * which of place, staff and secondLevelKey matter.
 */
package com.evmetia.medinav3.search;

import com.evmetia.medinav3.data.staff.model.Staff;
import com.evmetia.sdk.core.model.Place;

public class SearchListItem {

    private ItemType type;
    /**
     * While groups are loaded, it holds the group's level2Key value, which is then copied into
     * secondLevelKey.
     */
    private String id;
    private Place place;
    private Staff staff;
    /**
     * NaN until a route distance is set; the distance calculation may also store null here.
     */
    private Double distance = Double.NaN;
    private boolean isSectionHeader = false;
    private String sectionTitle;

    private String secondLevelKey;          // Value of the second-level query parameter

    /**
     * Set together with the distance, to the venue's configured unit or "feet" by default.
     */
    private String distanceUnit;

    public SearchListItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ItemType getType() {
        return type;
    }

    public void setType(ItemType type) {
        this.type = type;
    }

    public Place getPlace() {
        return place;
    }

    public void setPlace(Place place) {
        this.place = place;
    }

    public Staff getStaff() {
        return staff;
    }

    public void setStaff(Staff staff) {
        this.staff = staff;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    boolean isSectionHeader() {
        return isSectionHeader;
    }

    void setSectionHeader(boolean sectionHeader) {
        isSectionHeader = sectionHeader;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    String getSecondLevelKey() {
        return secondLevelKey;
    }

    void setSecondLevelKey(String secondLevelKey) {
        this.secondLevelKey = secondLevelKey;
    }

    public interface OnClickListener {
        void onClick(SearchListItem item);
    }

    public enum ItemType {
        FIRST_LEVEL_ITEM,
        PLACE,
        STAFF
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    /**
     * Headers print as "[title]"; other rows add a tag for their type, so a place named Lobby
     * prints "Lobby [place]".
     */
    @Override
    public String toString() {
        if (isSectionHeader) {
            return "[" + getSectionTitle() + "]";
        } else {
            switch (type) {
                case STAFF:
                    return getStaff().getCompleteNameInverted() + " [staff]";
                case PLACE:
                    return getPlace().getName() + " [place]";
                case FIRST_LEVEL_ITEM:
                    return getSectionTitle() + " [2nd level query]";
            }
            return "*** unknown type ***";
        }
    }

}
