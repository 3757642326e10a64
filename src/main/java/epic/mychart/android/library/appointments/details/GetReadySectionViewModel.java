package epic.mychart.android.library.appointments.details;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEListObservable;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.common.viewmodels.GetReadyViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The "get ready" section of an appointment's details: a header and the rows of what the patient
 * does before the visit.
 */
public class GetReadySectionViewModel implements AppointmentStatusListener {

    /**
     * The kinds of rows of the section; each is shown by its own view.
     */
    public enum RowType {
        ECHECKIN,
        PATIENT_INSTRUCTIONS,
        QUESTIONNAIRES,
        CUSTOM_FEATURES
    }

    public static class Section {
        public static class Row {
            public final RowType type;
            public final DetailBaseViewModel viewModel;

            public Row(RowType type, DetailBaseViewModel viewModel) {
                this.type = type;
                this.viewModel = viewModel;
            }
        }
    }

    public final PEChangeObservable<GetReadyViewModel> header = new PEChangeObservable<>(null);
    public final PEListObservable<Section.Row> rows = new PEListObservable<>(new ArrayList<>());
    private AppointmentDetailPresenter mPresenter;

    /**
     * @return True when the appointment has something to get ready for.
     */
    public static boolean hasRows(Appointment appointment) {
        return appointment != null && !appointment.isCancelled()
                && (!StringUtils.isNullOrWhiteSpace(appointment.getVisitInstructions()) || appointment.isQuestionnaireEnabled()
                || EcheckinDetailViewModel.isEcheckinAvailable(appointment));
    }

    @Override
    public void onAppointmentConfigured(AppointmentConfigCallback appointmentConfigCallback) {
        Appointment appointment = appointmentConfigCallback.appointment;
        List<Section.Row> items = new ArrayList<>();
        if (hasRows(appointment) && EcheckinDetailViewModel.isEcheckinAvailable(appointment)) {
            // The visit's e-check-in row; its button reaches the details' presenter.
            EcheckinDetailViewModel eCheckIn = new EcheckinDetailViewModel();
            eCheckIn.setListener(mPresenter);
            eCheckIn.onAppointmentEvent(new AppointmentChangedEvent(appointment));
            items.add(new Section.Row(RowType.ECHECKIN, eCheckIn));
        }
        if (hasRows(appointment) && !StringUtils.isNullOrWhiteSpace(appointment.getVisitInstructions())) {
            items.add(new Section.Row(RowType.PATIENT_INSTRUCTIONS, new PatientInstructionViewModel(appointment.getVisitInstructions())));
        }
        if (hasRows(appointment) && appointment.isQuestionnaireEnabled()) {
            // The visit's questionnaires open through the details' questionnaire popup.
            QuestionnairesSectionViewModel questionnaires = new QuestionnairesSectionViewModel();
            questionnaires.questionnaires.setValue(new ArrayList<>(Collections.singletonList(new QuestionnaireViewModel(appointment, () -> {
                if (mPresenter != null) {
                    mPresenter.questionnaireEvent.fire(appointment);
                }
            }))));
            items.add(new Section.Row(RowType.QUESTIONNAIRES, questionnaires));
        }
        header.setValue(items.isEmpty() ? null : new GetReadyViewModel(R.string.wp_appointment_get_ready_header));
        rows.replaceAll(items);
    }

    /**
     * The details' presenter, which opens the questionnaires of a questionnaire row and the
     * e-check-in of an e-check-in row.
     */
    @Override
    public void setListener(Object source) {
        mPresenter = source instanceof AppointmentDetailPresenter ? (AppointmentDetailPresenter) source : null;
    }
}
