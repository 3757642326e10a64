package epic.mychart.android.library.appointments.details;

import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * The view model of the questionnaire popup: one row for each visit of the composite appointment
 * that has questionnaires; choosing a row sends the visit's organisation to open them in.
 */
public class QuestionnaireFragmentViewModel extends AppointmentSelectionViewModel<QuestionnaireViewModel> {

    public final PEEventInfoObservable<AppointmentDetailPresenter.OrganizationEvent> organizationSelectedEvent = new PEEventInfoObservable<>();

    @Override
    protected QuestionnaireViewModel createRowViewModel(Appointment compositeAppointment, Appointment visit) {
        if (!visit.isQuestionnaireEnabled()) {
            return null;
        }
        return new QuestionnaireViewModel(visit, () -> organizationSelectedEvent.fire(
                new AppointmentDetailPresenter.OrganizationEvent(visit.getCsn(), visit.getOrganization())));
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
