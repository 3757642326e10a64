package epic.mychart.android.library.location.models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.general.PatientAccess;

import java.util.Date;

/**
 * What the arrival check-in screen needs: the visit (its CSN and time), the patient it is for, and
 * how the arrival was noticed.
 */
public class CheckInData implements Parcelable {

    public static final Parcelable.Creator<CheckInData> CREATOR = new Parcelable.Creator<CheckInData>() {
        @Override
        public CheckInData createFromParcel(Parcel in) {
            return new CheckInData(in);
        }

        @Override
        public CheckInData[] newArray(int size) {
            return new CheckInData[size];
        }
    };

    private final String mCsn;
    private final Date mAppointmentTime;
    private final PatientAccess mPatient;
    private final boolean mIsAutoCheckIn;
    private final boolean mIsManualArrival;
    private final boolean mIsNotifiedArrival;
    private final ArrivalAppointment mAppointment;

    /**
     * @param isAutoCheckIn Whether the arrival was noticed by the department's beacons.
     * @param isManualArrival Whether the patient said they arrived.
     * @param isNotifiedArrival Whether the screen was opened from an arrival notification.
     * @param appointment The monitored appointment, or null when the check-in is not from monitoring.
     */
    public CheckInData(String csn, Date appointmentTime, PatientAccess patient, boolean isAutoCheckIn, boolean isManualArrival,
                       boolean isNotifiedArrival, ArrivalAppointment appointment) {
        mCsn = csn;
        mAppointmentTime = appointmentTime;
        mPatient = patient;
        mIsAutoCheckIn = isAutoCheckIn;
        mIsManualArrival = isManualArrival;
        mIsNotifiedArrival = isNotifiedArrival;
        mAppointment = appointment;
    }

    /**
     * The patient's own check-in for an appointment from its details: said by the patient, not
     * from monitoring.
     */
    public CheckInData(PatientAccess patient, Appointment appointment) {
        this(appointment.getCsn(), appointment.getStartDate(), patient, false, true, false, null);
    }

    protected CheckInData(Parcel in) {
        mCsn = in.readString();
        long time = in.readLong();
        mAppointmentTime = time < 0 ? null : new Date(time);
        mPatient = in.readParcelable(PatientAccess.class.getClassLoader());
        mIsAutoCheckIn = in.readInt() != 0;
        mIsManualArrival = in.readInt() != 0;
        mIsNotifiedArrival = in.readInt() != 0;
        mAppointment = ArrivalAppointment.fromExtra(in.readString());
    }

    public String getCsn() {
        return mCsn;
    }

    public Date getAppointmentTime() {
        return mAppointmentTime;
    }

    public PatientAccess getPatient() {
        return mPatient;
    }

    public boolean isAutoCheckIn() {
        return mIsAutoCheckIn;
    }

    public boolean isManualArrival() {
        return mIsManualArrival;
    }

    public boolean isNotificationArrival() {
        return mIsNotifiedArrival;
    }

    public ArrivalAppointment getAppointment() {
        return mAppointment;
    }

    /**
     * @return Whether "remind me later" is offered: only for an arrival noticed by monitoring,
     * which can then be monitored again.
     */
    public boolean canRemindLater() {
        return mAppointment != null && !mIsManualArrival;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCsn);
        dest.writeLong(mAppointmentTime == null ? -1 : mAppointmentTime.getTime());
        dest.writeParcelable(mPatient, flags);
        dest.writeInt(mIsAutoCheckIn ? 1 : 0);
        dest.writeInt(mIsManualArrival ? 1 : 0);
        dest.writeInt(mIsNotifiedArrival ? 1 : 0);
        dest.writeString(mAppointment == null ? null : mAppointment.toExtra());
    }
}
