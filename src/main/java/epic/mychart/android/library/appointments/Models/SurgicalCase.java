package epic.mychart.android.library.appointments.Models;

import android.os.Bundle;

/**
 * The surgical case of a surgery visit: its id, where it takes place and the part of day.
 */
public class SurgicalCase {

    public enum SurgeryTimeOfDayEnum { NONE, MORNING, AFTERNOON, EVENING, OVERNIGHT }

    private final Bundle values;

    SurgicalCase(Bundle values) {
        this.values = values;
    }

    public String getCaseId() {
        return values.getString("CaseID");
    }

    public String getLocationName() {
        return values.getString("LocationName", "");
    }

    SurgeryTimeOfDayEnum getTimeOfDay() {
        return Appointment.enumValue(values, "TimeOfDay", SurgeryTimeOfDayEnum.class, SurgeryTimeOfDayEnum.NONE);
    }
}
