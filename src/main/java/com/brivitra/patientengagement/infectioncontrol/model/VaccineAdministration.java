package com.brivitra.patientengagement.infectioncontrol.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class VaccineAdministration implements Parcelable {

    /**
     * Name of the vaccine.
     */
    @Nullable
    @SerializedName("Name")
    private String name;

    /**
     * Dose number of the current admin for this vaccine.
     */
    @SerializedName("DoseNumber")
    private int doseNumber;

    /**
     * Free-text location of the administration as sent by the server; may be absent.
     */
    @Nullable
    @SerializedName("Location")
    private String location;

    /**
     * Date of the current vaccine administration
     */
    @Nullable
    @SerializedName("AdministrationDate")
    private String administrationDate;

    /**
     * The manufacturer of the vaccine the patient has taken
     */
    @Nullable
    @SerializedName("Manufacturer")
    private String manufacturer;

    /**
     * The lot number of the vaccine the patient has taken
     */
    @Nullable
    @SerializedName("LotNumber")
    private String lotNumber;

    /**
     * Reads fields in the same order writeToParcel writes them: name, dose, location, date,
     * manufacturer, lot number.
     * Changing one side requires changing the other.
     */
    VaccineAdministration(@NonNull Parcel in) {
        name = in.readString();
        doseNumber = in.readInt();
        location = in.readString();
        administrationDate = in.readString();
        manufacturer = in.readString();
        lotNumber = in.readString();
    }

    /**
     * @return the date the administration appointment occurred
     */
    @Nullable
    public Date getAdministrationDate() {
        // The raw server string is kept and parsed on each call, so a malformed or missing value
        // yields whatever DateUtil returns for it.
        return DateUtil.getDateFromServerDateFormat(administrationDate);
    }

    public int getDoseNumber() {
        return doseNumber;
    }

    @Nullable
    public String getLocation() {
        return location;
    }

    @Nullable
    public String getLotNumber() {
        return lotNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    public String getManufacturer() {
        return manufacturer;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here defines the parcel layout read back by the parcel constructor.
        dest.writeString(name);
        dest.writeInt(doseNumber);
        dest.writeString(location);
        dest.writeString(administrationDate);
        dest.writeString(manufacturer);
        dest.writeString(lotNumber);
    }

    public static final Parcelable.Creator<VaccineAdministration> CREATOR = new VaccineAdministrationCreator();
}
