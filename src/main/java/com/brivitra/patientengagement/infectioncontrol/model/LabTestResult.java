/*
 * Holds one lab test as Gson reads it, and carries all six fields through a Parcel in a fixed
 * order, with the status stored as its integer code.
 */
package com.brivitra.patientengagement.infectioncontrol.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class LabTestResult implements Parcelable {

    @SerializedName("Id")
    private String id;

    @Nullable
    @SerializedName("Name")
    private String name;

    @Nullable
    @SerializedName("Status")
    private TestingStatus status;

    @Nullable
    @SerializedName("OrderingProviderId")
    private String orderingProviderId;

    @Nullable
    @SerializedName("OrderingProviderName")
    private String orderingProviderName;

    /**
     * Server date text, converted by getResultDate through DateUtil on each call.
     */
    @Nullable
    @SerializedName("ResultDate")
    private String resultDate;

    /**
     * Reads the fields in the same order writeToParcel writes them; the two must change together.
     */
    LabTestResult(@NonNull Parcel in) {
        id = in.readString();
        name = in.readString();
        // Integer.MIN_VALUE matches no TestingStatus, so fromValue returns null and a null status
        // survives the round trip. Detected is written as 1 and read back as Detected.
        status = TestingStatus.fromValue(in.readInt());
        orderingProviderId = in.readString();
        orderingProviderName = in.readString();
        resultDate = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public String getOrderingProviderName() {
        return orderingProviderName;
    }

    @Nullable
    public Date getResultDate() {
        return DateUtil.getDateFromServerDateFormat(resultDate);
    }

    @Nullable
    public TestingStatus getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(status == null ? Integer.MIN_VALUE : status.getValue());
        dest.writeString(orderingProviderId);
        dest.writeString(orderingProviderName);
        dest.writeString(resultDate);
    }

    public static final Parcelable.Creator<LabTestResult> CREATOR = new LabTestResultCreator();
}
