package epic.mychart.android.library.appointments.details;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.common.viewmodels.DateViewModel;
import epic.mychart.android.library.customobjects.BannerState;
import epic.mychart.android.library.shared.buttons.AppointmentButtonViewModel;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;

import java.util.Date;

/**
 * A row of the appointment list for a visit that has taken place: its visit notes and after-visit
 * summary, when the visit has them.
 */
public class PastAppointmentViewModel extends AppointmentItemViewModel {

    /**
     * Told when the patient opens the row's summary or its organisation icon.
     */
    public interface Listener {
        void onAfterVisitSummarySelected(Appointment appointment);

        void onOrganizationSelected(Appointment appointment);
    }

    private final Appointment mAppointment;
    private final Listener mListener;
    private final PEChangeObservable<Boolean> mUnreadStatus = new PEChangeObservable<>(false);

    public PastAppointmentViewModel(Appointment appointment, Listener listener) {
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

    public String getVisitName(Context context) {
        return mAppointment.getVisitTitle(context);
    }

    /**
     * The list shows no discharge date for a visit of the appointment list.
     */
    public String getDischargeDate(Context context) {
        return null;
    }

    public String getProviderText(Context context) {
        Provider provider = mAppointment.getProvider();
        return provider == null ? null : provider.getName();
    }

    public String getDepartmentText(Context context) {
        Department department = mAppointment.getDepartment();
        return department == null ? null : department.getName();
    }

    public PEChangeObservable<Boolean> getUnreadStatus() {
        return mUnreadStatus;
    }

    public boolean hasVisitNote() {
        return mAppointment.isVisitSummaryAvailable() && !mAppointment.isReleaseProhibited();
    }

    public boolean hasAvs() {
        return mAppointment.hasExternalAvs() || mAppointment.getAvsType() != Appointment.AvsType.None;
    }

    public boolean hasNoteOrAvs() {
        return hasVisitNote() || hasAvs();
    }

    public AppointmentButtonViewModel getNotesButtonViewModel() {
        return new AppointmentButtonViewModel(new BannerState.FromResource(R.string.wp_appointments_list_notes_button), 0);
    }

    public AppointmentButtonViewModel getAvsButtonViewModel() {
        return new AppointmentButtonViewModel(new BannerState.FromResource(R.string.wp_appointments_list_avs_button), 0);
    }

    public boolean isExternal() {
        return mAppointment.isExternal();
    }

    /**
     * The notes were opened: the row is read.
     */
    public void markRead() {
        mUnreadStatus.setValue(false);
    }

    public void selectAfterVisitSummary() {
        markRead();
        mListener.onAfterVisitSummarySelected(mAppointment);
    }

    public void selectOrganization() {
        mListener.onOrganizationSelected(mAppointment);
    }
}
