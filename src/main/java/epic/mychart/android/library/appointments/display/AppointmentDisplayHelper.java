package epic.mychart.android.library.appointments.display;

import android.content.Context;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.details.AppointmentStatusListener;
import epic.mychart.android.library.appointments.details.CancelledIndicatorViewModel;
import epic.mychart.android.library.appointments.details.ComponentVisitSectionViewModel;
import epic.mychart.android.library.appointments.details.FutureDetailsHeaderViewModel;
import epic.mychart.android.library.appointments.details.GetReadySectionViewModel;
import epic.mychart.android.library.appointments.details.ProviderDepartmentViewModel;
import epic.mychart.android.library.appointments.details.TimeAndWaitListViewModel;
import epic.mychart.android.library.appointments.details.VideoBannerViewModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What an appointment's summary shows: its date, its time (or the surgery's time of day) and its
 * department.
 */
public final class AppointmentDisplayHelper {

    private AppointmentDisplayHelper() {
    }

    /**
     * The sections of the appointment's details, top to bottom: the header, the video banner of a
     * video visit, the cancelled indicator, the time, the visits of a group of visits (or the
     * provider and department of a single visit) and what to get ready.
     */
    public static List<AppointmentStatusListener> displayConfigurationForAppointment(Appointment appointment) {
        List<AppointmentStatusListener> list = new ArrayList<>();
        list.add(new FutureDetailsHeaderViewModel());
        if (appointment.isVideoVisit()) {
            list.add(new VideoBannerViewModel(appointment));
        }
        if (appointment.isCancelled()) {
            list.add(new CancelledIndicatorViewModel(appointment));
        }
        list.add(new TimeAndWaitListViewModel());
        list.add(ComponentVisitSectionViewModel.hasComponentVisits(appointment)
                ? new ComponentVisitSectionViewModel() : new ProviderDepartmentViewModel());
        if (GetReadySectionViewModel.hasRows(appointment)) {
            list.add(new GetReadySectionViewModel());
        }
        return list;
    }

    /**
     * Scheduled visits show their date; on-demand visits and e-visits have none.
     */
    public static boolean shouldShowDate(Appointment appointment) {
        return appointment != null && !appointment.isOnDemand() && !appointment.isEVisit() && appointment.getStartDate() != null;
    }

    /**
     * Visits seen in person show their department; virtual and video visits don't.
     */
    public static boolean shouldShowDepartment(Appointment appointment) {
        return appointment != null && !appointment.isVirtual() && !appointment.isVideoVisit();
    }

    /**
     * The start time in the appointment's own time zone, or null without a date.
     */
    public static String getTimeText(Context context, Appointment appointment) {
        Date start = appointment.getStartDate();
        if (start == null || !shouldShowDate(appointment)) {
            return null;
        }
        java.text.DateFormat format = android.text.format.DateFormat.getTimeFormat(context);
        if (appointment.getTimeZone() != null) {
            format.setTimeZone(appointment.getTimeZone());
        }
        return format.format(start);
    }

    /**
     * The time the organisation gives in words (such as a surgery's time of day) in place of a clock
     * time; the clock time when it gives none.
     */
    public static String getAlternateTimeText(Context context, Appointment appointment) {
        String text = appointment.getSurgeryTime12Hour();
        return text == null || text.isEmpty() ? getTimeText(context, appointment) : text;
    }
}
