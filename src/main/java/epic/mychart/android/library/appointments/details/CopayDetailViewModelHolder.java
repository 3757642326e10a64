package epic.mychart.android.library.appointments.details;

import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * The view model of the copay popup: one copay row for each visit of the composite appointment.
 * A row's choice of how to pay is sent as a selection event with the visit it belongs to.
 */
public class CopayDetailViewModelHolder extends AppointmentSelectionViewModel<CopayDetailViewModel> {

    public final PEEventInfoObservable<AppointmentDetailPresenter.SelectionEvent> selectionEvent = new PEEventInfoObservable<>();

    @Override
    protected CopayDetailViewModel createRowViewModel(Appointment compositeAppointment, Appointment visit) {
        return new CopayDetailViewModel(visit, selection ->
                selectionEvent.fire(new AppointmentDetailPresenter.SelectionEvent(visit, selection)));
    }

    @Override
    protected String getTitle(Appointment compositeAppointment) {
        return null;
    }

    @Override
    protected String getSubtitle(Appointment compositeAppointment) {
        return null;
    }
}
