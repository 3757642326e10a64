/*
 * Holds one organization's paging marker, filled by Gson from the annotated JSON keys and carried
 * across Android parcels. Fields are written and read in one fixed order: organization, next item
 * ID, then the done flag as a "TRUE"/"FALSE" string.
 */
package com.brivitra.patientengagement.testresults.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ResultsPage implements Parcelable {
    @SerializedName("Organization")
    private final TestResultOrganization organization;

    @SerializedName("NextItemID")
    private final String nextItemId;

    @SerializedName("Done")
    private final boolean done;

    public String getNextItemId() {
        return nextItemId;
    }

    public TestResultOrganization getOrganization() {
        return organization;
    }

    public boolean isDone() {
        return done;
    }

    ResultsPage(Parcel in) {
        this.organization = in.readParcelable(TestResultOrganization.class.getClassLoader());
        this.nextItemId = in.readString();
        // Any string other than exactly "TRUE", including null, reads as false.
        this.done = "TRUE".equals(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.organization, flags);
        dest.writeString(this.nextItemId);
        dest.writeString(done ? "TRUE" : "FALSE");
    }

    public static final Creator<ResultsPage> CREATOR = new ResultsPageCreator();
}
