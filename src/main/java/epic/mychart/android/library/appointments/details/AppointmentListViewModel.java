package epic.mychart.android.library.appointments.details;

import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * The view model of the e-check-in popup: one e-check-in row for each visit of the composite
 * appointment that offers it. Opening a finished row (more steps after check-in) is the primary
 * action; opening any other row starts or continues the check-in, the secondary action.
 */
public class AppointmentListViewModel extends AppointmentSelectionViewModel<EcheckinDetailViewModel>
        implements EcheckinDetailViewModel.EcheckinActionListener {

    public final PEEventInfoObservable<Appointment> primaryActionEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> secondaryActionEvent = new PEEventInfoObservable<>();

    @Override
    protected EcheckinDetailViewModel createRowViewModel(Appointment compositeAppointment, Appointment visit) {
        if (!EcheckinDetailViewModel.isEcheckinAvailable(visit)) {
            return null;
        }
        EcheckinDetailViewModel row = new EcheckinDetailViewModel();
        row.setListener(this);
        row.updateForAppointment(visit);
        return row;
    }

    @Override
    protected String getTitle(Appointment compositeAppointment) {
        return null;
    }

    @Override
    protected String getSubtitle(Appointment compositeAppointment) {
        return null;
    }

    @Override
    public void onOpenDefault(Appointment appointment) {
        primaryActionEvent.fire(appointment);
    }

    @Override
    public void onOpenInProgress(Appointment appointment) {
        secondaryActionEvent.fire(appointment);
    }

    @Override
    public void onOpenEVisit(Appointment appointment) {
        secondaryActionEvent.fire(appointment);
    }

    @Override
    public void onOpenPreArrival(Appointment appointment) {
        secondaryActionEvent.fire(appointment);
    }
}
