package epic.mychart.android.library.appointments.details;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

/**
 * A visit's instructions for the patient, as plain text or as rich text; only one of them is set.
 */
public class PatientInstructionViewModel extends DetailBaseViewModel {
    public final PEChangeObservable<String> plainTextInstructions = new PEChangeObservable<>(null);
    public final PEChangeObservable<String> htmlInstructions = new PEChangeObservable<>(null);

    public PatientInstructionViewModel(String instructions) {
        // Instructions that carry markup are shown as rich text.
        if (instructions != null && instructions.matches("(?s).*<[a-zA-Z][^>]*>.*")) {
            htmlInstructions.setValue(instructions);
        } else {
            plainTextInstructions.setValue(instructions);
        }
    }
}
