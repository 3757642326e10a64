package epic.mychart.android.library.appointments.Models;

import android.os.Bundle;

/**
 * The vital signs taken at a visit, each as the organisation writes it (e.g. "120/80").
 */
public class Vitals {
    private static final String[] READINGS = {"BloodPressure", "Pulse", "Temperature", "Respiration", "Height", "Weight"};

    private final Bundle mValues;

    Vitals(Bundle values) {
        mValues = values;
    }

    public String getBloodPressure() {
        return mValues.getString("BloodPressure");
    }

    public String getPulse() {
        return mValues.getString("Pulse");
    }

    /**
     * @return The temperature in degrees Fahrenheit.
     */
    public String getTemperature() {
        return mValues.getString("Temperature");
    }

    public String getRespiration() {
        return mValues.getString("Respiration");
    }

    public String getHeight() {
        return mValues.getString("Height");
    }

    public String getWeight() {
        return mValues.getString("Weight");
    }

    public int getReadingCount() {
        int count = 0;
        for (String reading : READINGS) {
            String value = mValues.getString(reading);
            if (value != null && !value.trim().isEmpty()) {
                count++;
            }
        }
        return count;
    }

    public boolean hasReadings() {
        return getReadingCount() > 0;
    }
}
