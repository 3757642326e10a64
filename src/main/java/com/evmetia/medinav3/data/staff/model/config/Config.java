/*
 * Pairs an image URL with a list of this package's Place objects. Both come from JSON via Gson,
 * and both survive parceling.
 */
package com.evmetia.medinav3.data.staff.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Config implements Parcelable
{
    @SerializedName("image_url")
    private String       imageUrl;
    private List<Place>  places;

    public String getImageUrl()
    {
        return imageUrl;
    }

    public List<Place> getPlaces()
    {
        return places;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.imageUrl);
        // The typed list is rebuilt on reading through Place.CREATOR. A null list is written so
        // that reading it back yields null.
        dest.writeTypedList(this.places);
    }

    public Config()
    {
    }

    private Config(Parcel in)
    {
        this.imageUrl = in.readString();
        this.places = in.createTypedArrayList(Place.CREATOR);
    }

    public static final Parcelable.Creator<Config> CREATOR = new Parcelable.Creator<Config>()
    {
        @Override
        public Config createFromParcel(Parcel source)
        {
            return new Config(source);
        }

        @Override
        public Config[] newArray(int size)
        {
            return new Config[size];
        }
    };
}
