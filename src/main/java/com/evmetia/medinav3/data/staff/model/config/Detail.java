/*
 * Describes one place or staff listing as delivered by JSON: its venue, floor and map ids, its
 * geographic and scene coordinates, its raw config and tag strings, and a number of profile text
 * arrays. Gson fills the fields, and the Parcelable methods copy every field in one fixed order.
 * The placePositionTypeId and isActive fields have no getters but are still parceled.
 */
package com.evmetia.medinav3.data.staff.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"CanBeFinal", "unused"})
public class Detail implements Parcelable
{
    private int    id;
    @SerializedName("mod_venue_id")
    private int    venueId;
    @SerializedName("sys_place_location_type_id")
    private int    placeLocationTypeId;
    @SerializedName("sys_place_position_type_id")
    private int    placePositionTypeId;
    @SerializedName("mod_floor_id")
    private int    floorId;
    private String name;
    @SerializedName("map_id")
    private String mapId;
    // Geographic coordinates from the geo_ keys. They are kept apart from the scene_ coordinates
    // below, and the two sets are never converted into each other here.
    @SerializedName("geo_lat")
    private double latitudeCoordinate;
    @SerializedName("geo_long")
    private double longitudeCoordinate;
    @SerializedName("geo_alt")
    private double altitudeCoordinate;
    @SerializedName("scene_lat")
    private double sceneLatitude;
    @SerializedName("scene_long")
    private double sceneLongitude;
    @SerializedName("scene_alt")
    private double sceneAltitude;
    // Kept as raw strings; no parsing of config or tags happens in this class.
    private String config;
    private String tags;
    // Mapped from the JSON is_active key.
    @SerializedName("is_active")
    private boolean isActive;
    @SerializedName("concatenated_profile_name")
    private String  concatenatedProfileName;
    @SerializedName("concatenated_listing_name")
    private String  concatenatedListingName;
    // Profile sections arrive as string arrays. Any of them may be null when the key is absent
    // from the JSON.
    @SerializedName("specialties")
    private String[] specialties;
    @SerializedName("certificates")
    private String[] certificates;
    @SerializedName("medical_school")
    private String[] medicalSchool;
    @SerializedName("languages")
    private String[] languages;
    @SerializedName("published_work")
    private String[] publishedWork;
    @SerializedName("residencies")
    private String[] residencies;
    @SerializedName("biography")
    private String[] biography;
    private String website;

    public int getId()
    {
        return id;
    }

    public int getVenueId()
    {
        return venueId;
    }

    public int getPlaceLocationTypeId()
    {
        return placeLocationTypeId;
    }

    public int getFloorId()
    {
        return floorId;
    }

    public String getName()
    {
        return name;
    }

    public String getMapId()
    {
        return mapId;
    }

    public double getLatitudeCoordinate()
    {
        return latitudeCoordinate;
    }

    public double getLongitudeCoordinate()
    {
        return longitudeCoordinate;
    }

    public double getAltitudeCoordinate()
    {
        return altitudeCoordinate;
    }

    public double getSceneLatitude()
    {
        return sceneLatitude;
    }

    public double getSceneLongitude()
    {
        return sceneLongitude;
    }

    public double getSceneAltitude()
    {
        return sceneAltitude;
    }

    public String getConfig()
    {
        return config;
    }

    public String getTags()
    {
        return tags;
    }

    public String getConcatenatedProfileName()
    {
        return concatenatedProfileName;
    }

    public String getConcatenatedListingName()
    {
        return concatenatedListingName;
    }

    public String[] getSpecialties()
    {
        return specialties;
    }

    public String[] getCertificates()
    {
        return certificates;
    }

    public String[] getMedicalSchool()
    {
        return medicalSchool;
    }

    public String[] getLanguages()
    {
        return languages;
    }

    public String[] getPublishedWork()
    {
        return publishedWork;
    }

    public String[] getResidencies()
    {
        return residencies;
    }

    public String[] getBiography()
    {
        return biography;
    }

    public String getWebsite()
    {
        return website;
    }

    public Detail()
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.id);
        dest.writeInt(this.venueId);
        dest.writeInt(this.placeLocationTypeId);
        dest.writeInt(this.placePositionTypeId);
        dest.writeInt(this.floorId);
        dest.writeString(this.name);
        dest.writeString(this.mapId);
        dest.writeDouble(this.latitudeCoordinate);
        dest.writeDouble(this.longitudeCoordinate);
        dest.writeDouble(this.altitudeCoordinate);
        dest.writeDouble(this.sceneLatitude);
        dest.writeDouble(this.sceneLongitude);
        dest.writeDouble(this.sceneAltitude);
        dest.writeString(this.config);
        dest.writeString(this.tags);
        // A Parcel has no boolean write here, so the flag travels as one byte, 1 or 0. The reader
        // treats any non-zero byte as true.
        dest.writeByte(this.isActive ? (byte) 1 : (byte) 0);
        dest.writeString(this.concatenatedProfileName);
        dest.writeString(this.concatenatedListingName);
        // A null array is written so that createStringArray reads it back as null. This keeps null
        // apart from an empty array.
        dest.writeStringArray(this.specialties);
        dest.writeStringArray(this.certificates);
        dest.writeStringArray(this.medicalSchool);
        dest.writeStringArray(this.languages);
        dest.writeStringArray(this.publishedWork);
        dest.writeStringArray(this.residencies);
        dest.writeStringArray(this.biography);
        dest.writeString(this.website);
    }

    // Must read in the same order and with the same types as writeToParcel. Adding a field means
    // adding it at the same position in both.
    protected Detail(Parcel in)
    {
        this.id = in.readInt();
        this.venueId = in.readInt();
        this.placeLocationTypeId = in.readInt();
        this.placePositionTypeId = in.readInt();
        this.floorId = in.readInt();
        this.name = in.readString();
        this.mapId = in.readString();
        this.latitudeCoordinate = in.readDouble();
        this.longitudeCoordinate = in.readDouble();
        this.altitudeCoordinate = in.readDouble();
        this.sceneLatitude = in.readDouble();
        this.sceneLongitude = in.readDouble();
        this.sceneAltitude = in.readDouble();
        this.config = in.readString();
        this.tags = in.readString();
        this.isActive = in.readByte() != 0;
        this.concatenatedProfileName = in.readString();
        this.concatenatedListingName = in.readString();
        this.specialties = in.createStringArray();
        this.certificates = in.createStringArray();
        this.medicalSchool = in.createStringArray();
        this.languages = in.createStringArray();
        this.publishedWork = in.createStringArray();
        this.residencies = in.createStringArray();
        this.biography = in.createStringArray();
        this.website = in.readString();
    }

    public static final Creator<Detail> CREATOR = new Creator<Detail>()
    {
        @Override
        public Detail createFromParcel(Parcel source)
        {
            return new Detail(source);
        }

        @Override
        public Detail[] newArray(int size)
        {
            return new Detail[size];
        }
    };
}
