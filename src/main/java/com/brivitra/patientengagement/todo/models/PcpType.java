package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;

/**
 * A care team member's primary care provider type as a value code and a display name.
 */
public class PcpType extends ValueName {

    PcpType(Parcel in) {
        super(in);
    }

    public static final Creator<PcpType> CREATOR = new PcpTypeCreator();
}
