package epic.mychart.android.library.appointments.details;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEListObservable;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.common.viewmodels.GetReadyViewModel;

import java.util.ArrayList;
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

    /**
     * @return True when the appointment has something to get ready for.
     */
    public static boolean hasRows(Appointment appointment) {
        return appointment != null && !appointment.isCancelled() && !StringUtils.isNullOrWhiteSpace(appointment.getVisitInstructions());
    }

    @Override
    public void onAppointmentConfigured(AppointmentConfigCallback appointmentConfigCallback) {
        Appointment appointment = appointmentConfigCallback.appointment;
        List<Section.Row> items = new ArrayList<>();
        if (hasRows(appointment)) {
            items.add(new Section.Row(RowType.PATIENT_INSTRUCTIONS, new PatientInstructionViewModel(appointment.getVisitInstructions())));
        }
        header.setValue(items.isEmpty() ? null : new GetReadyViewModel(R.string.wp_appointment_get_ready_header));
        rows.replaceAll(items);
    }

    /**
     * The rows carry their own actions, so the section takes no listener.
     */
    @Override
    public void setListener(Object source) {
    }
}
