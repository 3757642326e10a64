/*
 * Holds the fields shared by care team members: organizations, provider id, name and photo
 * information. They are filled by Gson from the annotated keys, rebuilt from a Parcel, or copied
 * from another member. The getters for the image data source replace null with an empty string or
 * an empty organization, so callers get a value even when the service left a field out. The Parcel
 * constructor and writeToParcel must keep one shared field order.
 */
package com.brivitra.patientengagement.careteam.members;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.google.gson.annotations.SerializedName;

public abstract class CareTeamMemberBase implements IProviderImageDataSource, Parcelable
{
    @SerializedName("orgInfo")
    private CareTeamOrganization[] organizations;
    @SerializedName("ObjectID")
    private String providerId;
    @SerializedName("Name")
    private String name;
    @SerializedName("HasPhotoOnBlob")
    private final boolean hasPhotoOnBlob;
    @SerializedName("PhotoURL")
    private final String photoUrl;

    /**
     * Gives the final photo fields defaults: no blob photo and no URL.
     */
    CareTeamMemberBase()
    {
        hasPhotoOnBlob = false;
        photoUrl = null;
    }

    CareTeamMemberBase(Parcel in)
    {
        organizations = in.createTypedArray(CareTeamOrganization.CREATOR);
        providerId = in.readString();
        name = in.readString();
        hasPhotoOnBlob = in.readByte() != 0;
        photoUrl = in.readString();
    }

    /**
     * Assigns the organizations array reference instead of cloning it, so both members share one
     * array and element changes show in both.
     */
    CareTeamMemberBase(CareTeamMemberBase memberBase)
    {
        organizations = memberBase.organizations;
        providerId = memberBase.providerId;
        name = memberBase.name;
        hasPhotoOnBlob = memberBase.hasPhotoOnBlob;
        photoUrl = memberBase.photoUrl;
    }

    public void setProviderId(String value)
    {
        providerId = value;
    }

    public void setOrganizations(CareTeamOrganization[] value)
    {
        organizations = value;
    }

    public CareTeamOrganization[] getOrganizations()
    {
        return organizations;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public String getImageURL()
    {
        // A missing URL becomes "", so callers can test for emptiness instead of null.
        return photoUrl != null ? photoUrl : "";
    }

    public String getName()
    {
        return name != null ? name : "";
    }

    @Override
    public CareTeamOrganization getOrganization()
    {
        // Only the first slot is used. If it is null, an empty CareTeamOrganization is returned
        // even when later slots hold organizations.
        if(organizations != null && organizations.length > 0 && organizations[0] != null)
        {
            return organizations[0];
        }
        else
        {
            return new CareTeamOrganization();
        }
    }

    @Override
    public String getProviderID()
    {
        // Trims surrounding whitespace, so " 42 " yields "42", and null yields "".
        return providerId != null ? providerId.trim() : "";
    }

    @Override
    public boolean hasImageOnBlob()
    {
        return hasPhotoOnBlob;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeTypedArray(organizations, flags);
        dest.writeString(providerId);
        dest.writeString(name);
        // Parcel has no boolean write here, so the flag goes out as byte 1 or 0 and the
        // constructor reads any non-zero byte as true.
        dest.writeByte((byte) (hasPhotoOnBlob ? 1 : 0));
        dest.writeString(photoUrl);
    }
}
