package epic.mychart.android.library.trackmyhealth.supportclasses

import kotlin.math.roundToInt

/**
 * Writes a blood pressure as one reading's value.
 */
object BloodPressureFormatter {
    /**
     * @return Systolic over diastolic in whole millimetres of mercury, e.g. "120/80".
     */
    @JvmStatic
    fun getCombinedBloodPressureString(systolic: Double, diastolic: Double): String =
        "${systolic.roundToInt()}/${diastolic.roundToInt()}"
}
