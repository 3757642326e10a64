/*
 * Lets a staff member be handled as an SDK map place. The copy constructor takes a base place's
 * fields, and a Staff is then attached with setStaff. The overridden getters prefer staff data:
 * the staff's name, the staff's inside location when the place has no map id, and the staff's
 * inside flag. Calling getMapID or isInside before setStaff throws a NullPointerException, except
 * that getMapID works without staff when the stored map id is non-null.
 */
package com.evmetia.medinav3.data.staff.model;

import android.text.TextUtils;

import com.evmetia.sdk.core.model.Place;

public class StaffPlace extends Place
{
    private Staff staff;

    public StaffPlace()
    {

    }

    /**
     * Copies each listed field from the given place by assignment. Any field of the base class not
     * named here keeps its default. A null place argument throws a NullPointerException.
     */
    public StaffPlace(Place place)
    {
        this.id = place.getId();
        this.mapId = place.getMapID();
        this.locationType = place.getLocationType();
        this.floorId = place.getFloorID();
        this.name = place.getName();
        this.address = place.getAddress();
        this.location = place.getLocation();
        this.geoLocation = place.getGeoLocation();
        this.venueId = place.getVenueID();
        this.tags = place.getTags();
        this.config = place.getConfig();
        this.inside = place.isInside();
    }

    public Staff getStaff()
    {
        return staff;
    }

    public void setStaff(Staff staff)
    {
        this.staff = staff;
    }

    @Override
    public String getName()
    {
        // Only a non-empty complete name triggers the inverted form. A staff member with an empty
        // name falls back to the place's own name.
        if (staff != null && !TextUtils.isEmpty(staff.getCompleteName()))
        {
            return staff.getCompleteNameInverted();
        }

        return super.getName();
    }

    @Override
    public String getMapID()
    {
        String mapId = super.getMapID();

        // The fallback runs only when the stored map id is null, not when it is empty. An empty
        // map id on the inside location is ignored, so the result stays null.
        if (mapId == null)
        {
            StaffLocation insideLocation = staff.getInsideLocation();

            if (insideLocation != null &&
                    insideLocation.getPlace() != null &&
                    !TextUtils.isEmpty(insideLocation.getPlace().getMapID()))
            {
                mapId = insideLocation.getPlace().getMapID();
            }
        }

        return mapId;
    }

    @Override
    public boolean isInside()
    {
        // Ignores the inside value copied in the constructor and always asks the attached staff.
        return staff.isInside();
    }
}
