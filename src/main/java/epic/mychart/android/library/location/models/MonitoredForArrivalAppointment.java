package epic.mychart.android.library.location.models;

import epic.mychart.android.library.api.interfaces.IWPAppointment;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;

/**
 * The appointment that arrival monitoring watches for now; the hosting application sees it as an
 * IWPAppointment.
 */
public class MonitoredForArrivalAppointment extends ArrivalAppointment implements IWPAppointment {

    /**
     * How many minutes before the start of the visit its start time counts as open.
     */
    private transient int mArrivalWindowMinutes;

    protected MonitoredForArrivalAppointment() {
    }

    /**
     * @param arrivalWindowMinutes How many minutes before its start the appointment may be arrived
     * at.
     */
    public MonitoredForArrivalAppointment(Appointment appointment, int arrivalWindowMinutes) {
        super(appointment, 0);
        mArrivalWindowMinutes = arrivalWindowMinutes;
    }

    /**
     * @return Whether the current time lies between the arrival window minutes before the start of
     * the visit and its end.
     */
    public boolean isAppointmentStartTimeOpen() {
        if (mStartTime == 0) {
            return false;
        }
        long now = AppointmentService.getCurrentTime().getTime();
        long closes = mFinishTime > 0 ? mFinishTime : mStartTime;
        return now >= mStartTime - mArrivalWindowMinutes * 60 * 1000L && now <= closes;
    }
}
