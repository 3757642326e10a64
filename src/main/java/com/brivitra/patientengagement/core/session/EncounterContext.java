package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A patient context narrowed to one encounter (a hospital stay or visit).
 */
public class EncounterContext extends PatientContext implements Parcelable {

    public static final Parcelable.Creator<EncounterContext> CREATOR = new Parcelable.Creator<EncounterContext>() {
        @Override
        public EncounterContext createFromParcel(Parcel in) {
            return new EncounterContext(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public EncounterContext[] newArray(int size) {
            return new EncounterContext[size];
        }
    };

    private final String mEncounterId;

    public EncounterContext(String organizationId, String userId, String patientId, String encounterId) {
        super(organizationId, userId, patientId);
        mEncounterId = encounterId;
    }

    public String getEncounterId() {
        return mEncounterId;
    }

    public IPEEncounter getEncounter() {
        return ContextProvider.get().findEncounter(getOrganizationId(), getUserId(), getPatientId(), mEncounterId);
    }

    /**
     * @return True when the other context is of the same user, patient and encounter.
     */
    public boolean isSameEncounter(EncounterContext other) {
        return equals(other);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getOrganizationId());
        dest.writeString(getUserId());
        dest.writeString(getPatientId());
        dest.writeString(mEncounterId);
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && Objects.equals(mEncounterId, ((EncounterContext) other).mEncounterId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), mEncounterId);
    }
}
