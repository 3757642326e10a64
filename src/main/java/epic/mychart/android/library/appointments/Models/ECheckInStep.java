package epic.mychart.android.library.appointments.Models;

import android.os.Bundle;

/**
 * One step of a visit's e-check-in, by its type code.
 */
public class ECheckInStep {
    private final Bundle values;

    ECheckInStep(Bundle values) {
        this.values = values;
    }

    public String getStepType() {
        return values.getString("StepType", "");
    }
}
