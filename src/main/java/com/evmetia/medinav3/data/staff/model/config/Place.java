/*
 * Groups a staff member's address, details and link for one place, and parcels them as nested
 * Parcelables. getLinkedPlace turns the link's place id into an SDK place on the map currently
 * selected in the app.
 */
package com.evmetia.medinav3.data.staff.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.evmetia.medinav3.App;
import com.evmetia.sdk.data.dao.MapDao;

public class Place implements Parcelable
{
    private Address address;
    private Detail  details;
    private Link    link;

    public Address getAddress()
    {
        return address;
    }

    public Detail getDetails()
    {
        return details;
    }

    public Link getLink()
    {
        return link;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i)
    {
        // Each nested object is written with its class name, so a null part is written as null and
        // read back as null.
        out.writeParcelable(this.address, i);
        out.writeParcelable(this.details, i);
        out.writeParcelable(this.link, i);
    }

    public Place()
    {
    }

    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>()
    {
        public Place createFromParcel(Parcel in)
        {
            return new Place(in);
        }

        public Place[] newArray(int size)
        {
            return new Place[size];
        }
    };

    private Place(Parcel in)
    {
        // Each read uses the class loader of the matching type, in the same order as the writes.
        this.address = in.readParcelable(Address.class.getClassLoader());
        this.details = in.readParcelable(Detail.class.getClassLoader());
        this.link = in.readParcelable(Link.class.getClassLoader());
    }

    /**
     * Creates a new MapDao for the app's selected map on every call and looks up the place by the
     * link's id. link must be non-null. The result depends on which map is selected at call time,
     * not on when this object was built.
     */
    public com.evmetia.sdk.core.model.Place getLinkedPlace()
    {
        return new MapDao(App.helper().getSelectedMapId())
                .getPlaceById(link.getPlaceId());
    }
}
