package epic.mychart.android.library.appointments.details;

import android.text.TextUtils;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.SurgicalCase;
import epic.mychart.android.library.common.viewmodels.GetReadyViewModel;
import epic.mychart.android.library.sharedmodel.Provider;

import java.util.Collections;
import java.util.List;

/**
 * The surgery section of an appointment's details: the visit's surgical case, if it has one.
 */
public class CaseSectionViewModel implements AppointmentStatusListener {
    public final PEChangeObservable<List<CaseViewModel>> cases = new PEChangeObservable<>(null);

    @Override
    public void onAppointmentConfigured(AppointmentConfigCallback appointmentConfigCallback) {
        Appointment appointment = appointmentConfigCallback.appointment;
        SurgicalCase surgery = appointment.isSurgery() ? appointment.getSurgery() : null;
        if (surgery == null) {
            cases.setValue(null);
            return;
        }
        Provider surgeon = appointment.getProvider();
        CaseProcedureViewModel procedure = new CaseProcedureViewModel(appointment.getCardTitle(), surgery.getLocationName(), null,
                surgeon == null ? null : surgeon.getName());
        String instructions = appointment.getVisitInstructions();
        cases.setValue(Collections.singletonList(new CaseViewModel(new GetReadyViewModel(R.string.wp_appointments_case_header),
                Collections.singletonList(procedure), TextUtils.isEmpty(instructions) ? null : new PatientInstructionViewModel(instructions))));
    }

    /**
     * The section has no actions, so it has no listener.
     */
    @Override
    public void setListener(Object source) {
    }
}
