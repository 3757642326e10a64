/*
 * Holds one SDK place attached to a staff member, plus a flag marking it as that member's primary
 * place. Because the class is Serializable, a non-null place must also be serializable for Java
 * serialization to succeed.
 */
package com.evmetia.medinav3.data.staff.model;

import com.evmetia.sdk.core.model.Place;

import java.io.Serializable;

public class StaffLocation implements Serializable
{
    private Place   place;
    /**
     * Starts false, so a location counts as primary only after setPrimary(true).
     */
    private boolean primary = false;

    public Place getPlace()
    {
        return place;
    }

    public void setPlace(Place place)
    {
        this.place = place;
    }

    public boolean isPrimary()
    {
        return primary;
    }

    public void setPrimary(boolean primary)
    {
        this.primary = primary;
    }
}
