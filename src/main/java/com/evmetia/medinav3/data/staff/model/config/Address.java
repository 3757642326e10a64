/*
 * Holds a venue address parsed from JSON through Gson's field mapping and passed between Android
 * components as a Parcelable. Only the concatenated address, phone and fax have getters. The other
 * fields are still carried through the parcel so that a round trip keeps them.
 */
package com.evmetia.medinav3.data.staff.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("CanBeFinal")
public class Address implements Parcelable
{
    private int    id;
    /**
     * Gson fills these from the JSON keys named in the annotations. Fields without an annotation
     * are matched by Gson's configured naming.
     */
    @SerializedName("mod_venue_id")
    private int    venueId;
    private String label;
    @SerializedName("street1")
    private String streetOne;
    @SerializedName("street2")
    private String streetTwo;
    private String city;
    private String postCode;
    /**
     * A single ready-made address string, which callers can show without joining the street, city
     * and post code fields themselves.
     */
    @SerializedName("concatenated_address")
    private String concatenatedAddress;
    private double latitude;
    private double longitude;
    @SerializedName("sys_country_id")
    private int    countryId;
    @SerializedName("sys_country_state_id")
    private int    stateId;
    private String phone;
    private String fax;

    public Address()
    {
    }

    public String getConcatenatedAddress()
    {
        return concatenatedAddress;
    }

    public String getPhone()
    {
        return phone;
    }

    public String getFax()
    {
        return fax;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i)
    {
        // The write order here must match the read order in the private Parcel constructor field
        // for field. Swapping two writes of the same type would silently put values into the wrong
        // fields.
        out.writeInt(this.id);
        out.writeInt(this.venueId);
        out.writeString(this.label);
        out.writeString(this.streetOne);
        out.writeString(this.streetTwo);
        out.writeString(this.city);
        out.writeString(this.postCode);
        out.writeString(this.concatenatedAddress);
        out.writeDouble(this.latitude);
        out.writeDouble(this.longitude);
        out.writeInt(this.countryId);
        out.writeInt(this.stateId);
        out.writeString(this.phone);
        out.writeString(this.fax);
    }

    public static final Parcelable.Creator<Address> CREATOR =
            new Parcelable.Creator<Address>()
            {
                public Address createFromParcel(Parcel in)
                {
                    return new Address(in);
                }

                public Address[] newArray(int size)
                {
                    return new Address[size];
                }
            };

    /**
     * Reads in exactly the sequence writeToParcel wrote. It is used only through CREATOR.
     */
    private Address(Parcel in)
    {
        this.id = in.readInt();
        this.venueId = in.readInt();
        this.label = in.readString();
        this.streetOne = in.readString();
        this.streetTwo = in.readString();
        this.city = in.readString();
        this.postCode = in.readString();
        this.concatenatedAddress = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.countryId = in.readInt();
        this.stateId = in.readInt();
        this.phone = in.readString();
        this.fax = in.readString();
    }
}
