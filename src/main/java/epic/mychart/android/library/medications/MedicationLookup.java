package epic.mychart.android.library.medications;

import java.util.List;

/**
 * Finds a medication of a list by its id.
 */
final class MedicationLookup {

    private MedicationLookup() {
    }

    static Medication findMedication(String id, List<Medication> medications) {
        if (id == null || medications == null) {
            return null;
        }
        for (Medication medication : medications) {
            if (id.equals(medication.getId())) {
                return medication;
            }
        }
        return null;
    }
}
