/*
 * Adds a member bio to the CareTeamProvider data: an about-me statement, a role description and
 * question/answer pairs. Gson fills these fields from the keys named in the annotations. They also
 * travel through a Parcel, where the superclass fields come first, then the statement, the role
 * description and the question array, in the same order for reading and writing.
 */
package com.brivitra.patientengagement.careteam.members;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

public class CareTeamBioData extends CareTeamProvider
{
    /**
     * Android calls this creator to rebuild instances, and typed arrays of them, from a Parcel.
     */
    public static final Creator<CareTeamBioData> CREATOR = new CareTeamBioDataCreator();

    @SerializedName("AboutMeStatement")
    private final String aboutMeStatement;
    @SerializedName("RoleDescription")
    private final String roleDescription;
    @SerializedName("AboutMeQuestions")
    private final CareTeamMemberBio.QuestionAnswer[] aboutMeQuestions;

    CareTeamBioData(Parcel in)
    {
        // The superclass must read its fields first because writeToParcel writes them first; any
        // other order would shift every later field.
        super(in);
        aboutMeStatement = in.readString();
        roleDescription = in.readString();
        // A null array written by writeTypedArray is read back as null here, so the getter can
        // return null.
        aboutMeQuestions = in.createTypedArray(CareTeamMemberBio.QuestionAnswer.CREATOR);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    CareTeamMemberBio.QuestionAnswer[] getAboutMeQuestions()
    {
        return aboutMeQuestions;
    }

    String getAboutMeStatement()
    {
        return aboutMeStatement;
    }

    String getRoleDescription()
    {
        return roleDescription;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(aboutMeStatement);
        dest.writeString(roleDescription);
        // Keeps the same position as the read in the Parcel constructor; adding a field means
        // adding it at the same place in both.
        dest.writeTypedArray(aboutMeQuestions, flags);
    }
}
