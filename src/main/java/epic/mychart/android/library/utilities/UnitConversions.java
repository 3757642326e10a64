package epic.mychart.android.library.utilities;

/**
 * Conversions between measurement units of health readings.
 */
public final class UnitConversions {

    private static final double CENTIMETERS_PER_METER = 100.0;

    private UnitConversions() {
    }

    public static double toCentimeters(double meters) {
        return meters * CENTIMETERS_PER_METER;
    }
}
