/*
 * Carries a URL, phone number and preferred parking and entrance strings, filled from JSON by Gson
 * and passed as a Parcelable. Only the first three have getters, but all four are parceled in a
 * fixed order.
 */
package com.evmetia.medinav3.data.staff.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class InnerConfig implements Parcelable
{
    private String url;
    @SerializedName("phone_number")
    private String phoneNumber;
    @SerializedName("preferred_parking")
    private String preferredParking;
    /**
     * Has no getter in this class, yet it is still written and read so that parceling keeps it.
     */
    @SerializedName("preferred_entrance")
    private String preferredEntrance;

    public String getUrl()
    {
        return url;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public String getPreferredParking()
    {
        return preferredParking;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.url);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.preferredParking);
        dest.writeString(this.preferredEntrance);
    }

    public InnerConfig()
    {
    }

    /**
     * Reads the four strings in the same order as writeToParcel.
     */
    private InnerConfig(Parcel in)
    {
        this.url = in.readString();
        this.phoneNumber = in.readString();
        this.preferredParking = in.readString();
        this.preferredEntrance = in.readString();
    }

    public static final Parcelable.Creator<InnerConfig> CREATOR =
            new Parcelable.Creator<InnerConfig>()
            {
                @Override
                public InnerConfig createFromParcel(Parcel source)
                {
                    return new InnerConfig(source);
                }

                @Override
                public InnerConfig[] newArray(int size)
                {
                    return new InnerConfig[size];
                }
            };
}
