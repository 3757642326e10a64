/*
 * Links a staff id to a place id, with a primary marker, as read from JSON. getPlaceId is
 * package-private, so resolving the link to a map place is done by Place in this package.
 */
package com.evmetia.medinav3.data.staff.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public class Link implements Parcelable
{
    @SerializedName("mod_staff_id")
    private int staffId;
    @SerializedName("mod_place_id")
    private int placeId;
    // Kept as the raw JSON integer. Callers of isPrime receive that number rather than a boolean
    // and must compare it themselves.
    @SerializedName("is_prime")
    private int isPrime;

    public int isPrime()
    {
        return isPrime;
    }

    // Package-private, so only this package, namely Place.getLinkedPlace, reads the id.
    int getPlaceId()
    {
        return placeId;
    }

    public Link()
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i)
    {
        out.writeInt(this.staffId);
        out.writeInt(this.placeId);
        out.writeInt(this.isPrime);
    }

    public static final Parcelable.Creator<Link> CREATOR = new Parcelable.Creator<Link>()
    {
        public Link createFromParcel(Parcel in)
        {
            return new Link(in);
        }

        public Link[] newArray(int size)
        {
            return new Link[size];
        }
    };

    private Link(Parcel in)
    {
        this.staffId = in.readInt();
        this.placeId = in.readInt();
        this.isPrime = in.readInt();
    }
}
