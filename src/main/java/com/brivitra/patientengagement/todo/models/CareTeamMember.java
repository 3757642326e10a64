/*
 * Holds a care team member's relationship, PCP type and specialty, filled by Gson from the given
 * JSON names. It moves between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel handle the three nested objects in the same fixed order, and CREATOR passes
 * construction to CareTeamMemberCreator.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for a member of the patients care team.
 */
public class CareTeamMember implements Parcelable {

    @SerializedName(value = "Relationship")
    private Relationship relationship;

    @SerializedName(value = "PCPType")
    private PcpType pcpType;

    @SerializedName(value = "Specialty")
    private Specialty specialty;

    public CareTeamMember() {
    }

    /**
     * The reads must follow the write order: relationship, then PCP type, then specialty. A null
     * written by writeParcelable is read back as null.
     */
    public CareTeamMember(Parcel in) {
        relationship = in.readParcelable(Relationship.class.getClassLoader());
        pcpType = in.readParcelable(PcpType.class.getClassLoader());
        specialty = in.readParcelable(Category.class.getClassLoader());
    }

    public static final Creator<CareTeamMember> CREATOR = new CareTeamMemberCreator();

    public PcpType getPcpType() {
        return pcpType;
    }

    public Relationship getRelationship() {
        return relationship;
    }

    public Specialty getSpecialty() {
        return specialty;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(relationship, flags);
        dest.writeParcelable(pcpType, flags);
        dest.writeParcelable(specialty, flags);
    }
}
