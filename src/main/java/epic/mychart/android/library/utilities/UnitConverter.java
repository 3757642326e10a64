package epic.mychart.android.library.utilities;

import java.util.Locale;

/**
 * Formats measurements in the units the patient reads.
 */
public final class UnitConverter {

    private UnitConverter() {
    }

    /**
     * @param fahrenheit a temperature in degrees Fahrenheit, e.g. "98.6"
     * @return e.g. "98.6 °F"; null for no reading, the text as it is when it is no number
     */
    public static String formatTemperature(String fahrenheit) {
        if (fahrenheit == null || fahrenheit.trim().isEmpty()) {
            return null;
        }
        try {
            return String.format(Locale.getDefault(), "%.1f \u00B0F", Double.parseDouble(fahrenheit.trim()));
        } catch (NumberFormatException e) {
            return fahrenheit;
        }
    }
}
