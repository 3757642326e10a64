package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A user of an organisation looking at one patient's record.
 */
public class PatientContext extends UserContext implements Parcelable {

    public static final Creator<PatientContext> CREATOR = new Creator<PatientContext>() {
        @Override
        public PatientContext createFromParcel(Parcel in) {
            return new PatientContext(in.readString(), in.readString(), in.readString());
        }

        @Override
        public PatientContext[] newArray(int size) {
            return new PatientContext[size];
        }
    };

    private final String mPatientId;

    public PatientContext(String organizationId, String userId, String patientId) {
        super(organizationId, userId);
        mPatientId = patientId;
    }

    public String getPatientId() {
        return mPatientId;
    }

    public IPEPatient getPatient() {
        return ContextProvider.get().findPatient(getOrganizationId(), getUserId(), mPatientId);
    }

    /**
     * @return True when the user looks at the record of another person than themself.
     */
    public boolean isPatientProxy() {
        return !Objects.equals(getUserId(), mPatientId);
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && Objects.equals(mPatientId, ((PatientContext) other).mPatientId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), mPatientId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getOrganizationId());
        dest.writeString(getUserId());
        dest.writeString(mPatientId);
    }
}
