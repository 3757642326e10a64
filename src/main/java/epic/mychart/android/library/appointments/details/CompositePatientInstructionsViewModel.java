package epic.mychart.android.library.appointments.details;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import java.util.List;

/**
 * The instructions of every visit of a grouped appointment under one header.
 */
public class CompositePatientInstructionsViewModel extends DetailBaseViewModel {
    public final PEChangeObservable<String> header = new PEChangeObservable<>(null);
    public final PEChangeObservable<List<PatientInstructionViewModel>> instructions = new PEChangeObservable<>(null);
}
