package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The encounter context of a patient's stay, as the bedside (MyChart Now) screens use it.
 */
public class BedsideContext extends EncounterContext {

    public static final Parcelable.Creator<BedsideContext> CREATOR = new Parcelable.Creator<BedsideContext>() {
        @Override
        public BedsideContext createFromParcel(Parcel in) {
            return new BedsideContext(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public BedsideContext[] newArray(int size) {
            return new BedsideContext[size];
        }
    };

    public BedsideContext(String organizationId, String userId, String patientId, String encounterId) {
        super(organizationId, userId, patientId, encounterId);
    }
}
