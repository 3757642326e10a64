package epic.mychart.android.library.appointments.details;

import android.content.Context;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.common.viewmodels.DateViewModel;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;

import java.text.DateFormat;
import java.util.Date;

/**
 * A row of the appointment list for a visit still to come.
 */
public class FutureAppointmentViewModel extends AppointmentItemViewModel {

    /**
     * Told when the patient opens the row or its organisation icon.
     */
    public interface Listener {
        void onAppointmentSelected(Appointment appointment);

        void onOrganizationSelected(Appointment appointment);
    }

    private final Appointment mAppointment;
    private final Listener mListener;

    public FutureAppointmentViewModel(Appointment appointment, Listener listener) {
        mAppointment = appointment;
        mListener = listener;
    }

    public Appointment getAppointment() {
        return mAppointment;
    }

    public DateViewModel getDateViewModel() {
        Date date = mAppointment.getDate();
        return date == null ? null : new DateViewModel(date, mAppointment.getTimeZone());
    }

    public String getVisitTitle(Context context) {
        return mAppointment.getVisitTitle(context);
    }

    public String getProviderName(Context context) {
        Provider provider = mAppointment.getProvider();
        return provider == null ? null : provider.getName();
    }

    public String getDepartmentName(Context context) {
        Department department = mAppointment.getDepartment();
        return department == null ? null : department.getName();
    }

    public String getLocationName(Context context) {
        Department department = mAppointment.getDepartment();
        return department == null ? null : department.getAddress();
    }

    public String getArrivalTime(Context context) {
        Date arrival = mAppointment.getArrivalDate();
        return arrival == null || mAppointment.isTimeHidden() ? null : time(arrival);
    }

    public String getStartTime(Context context) {
        Date start = mAppointment.getDate();
        return start == null || mAppointment.isTimeHidden() ? null : time(start);
    }

    private String time(Date date) {
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
        if (mAppointment.getTimeZone() != null) {
            format.setTimeZone(mAppointment.getTimeZone());
        }
        return format.format(date);
    }

    public boolean isEnabled() {
        return !mAppointment.isDetailViewSuppressed();
    }

    public boolean showVideoVisitIcon() {
        return mAppointment.isVideoVisit() && mAppointment.isInVideoWindow();
    }

    public boolean showDisabledVideoVisitIcon() {
        return mAppointment.isVideoVisit() && !mAppointment.isInVideoWindow();
    }

    public boolean showECheckInIcon() {
        return mAppointment.canECheckIn();
    }

    public boolean isExternal() {
        return mAppointment.isExternal();
    }

    public void select() {
        mListener.onAppointmentSelected(mAppointment);
    }

    public void selectOrganization() {
        mListener.onOrganizationSelected(mAppointment);
    }
}
