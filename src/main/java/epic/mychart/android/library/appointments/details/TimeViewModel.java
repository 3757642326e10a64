package epic.mychart.android.library.appointments.details;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentServiceClient;
import epic.mychart.android.library.common.viewmodels.AppointmentButtonViewModel;
import epic.mychart.android.library.customobjects.BannerState;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The time block of an appointment's details: when to arrive, when the visit starts, how long it
 * lasts, and the buttons to cancel it or add it to the calendar.
 */
public class TimeViewModel {
    public final PEEventInfoObservable<Appointment> earlyArrivalReasonEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> cancelEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> calendarEvent = new PEEventInfoObservable<>();

    protected final Appointment appointment;

    public TimeViewModel(Appointment appointment) {
        this.appointment = appointment;
    }

    public String getArrivalTimeText(Context context) {
        Date arrival = appointment.getArrivalDate();
        return arrival == null || appointment.isTimeHidden() ? null : time(arrival, appointment.getArrivalTimeZone());
    }

    /**
     * @return True when the patient is asked to arrive before the visit starts.
     */
    public boolean hasEarlyArrivalReason(Context context) {
        Date arrival = appointment.getArrivalDate();
        Date start = appointment.getDate();
        return arrival != null && start != null && arrival.before(start) && !appointment.isTimeHidden();
    }

    public String getStartTimeText(Context context) {
        Date start = appointment.getDate();
        return start == null || appointment.isTimeHidden() ? null : time(start, appointment.getTimeZone());
    }

    public String getDurationText(Context context) {
        return appointment.showsDuration() && appointment.getDurationMinutes() > 0 ? appointment.getDurationMinutes() + " min" : null;
    }

    /**
     * @return A direct cancel, a cancel request, or null when the visit can be neither.
     */
    public AppointmentServiceClient.CancelType getCancelType() {
        if (appointment.isCancelled()) {
            return null;
        }
        if (appointment.allowsDirectCancel()) {
            return AppointmentServiceClient.CancelType.CANCEL;
        }
        return appointment.allowsCancelRequest() ? AppointmentServiceClient.CancelType.CANCEL_REQUEST : null;
    }

    public AppointmentButtonViewModel getCancelButtonViewModel() {
        return getCancelType() == null ? null : new AppointmentButtonViewModel(new BannerState.FromResource(R.string.wp_generic_cancel), 0);
    }

    public String getCancelButtonContentDescription(Context context) {
        return getCancelType() == null ? null : context.getString(R.string.wp_generic_cancel) + " " + appointment.getVisitTitle(context);
    }

    public AppointmentButtonViewModel getCalendarButtonViewModel() {
        return appointment.getDate() == null || appointment.isTimeHidden() ? null
                : new AppointmentButtonViewModel(new BannerState.FromResource(R.string.wp_appointments_time_calendar_button), 0);
    }

    public void showEarlyArrivalReason() {
        earlyArrivalReasonEvent.fire(appointment);
    }

    public void cancel() {
        cancelEvent.fire(appointment);
    }

    public void addToCalendar() {
        calendarEvent.fire(appointment);
    }

    private static String time(Date date, TimeZone timeZone) {
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        return format.format(date);
    }
}
