package epic.mychart.android.library.trackmyhealth.enums

/**
 * Values a reading carries beside its number, under a fixed set of keys.
 */
class MetadataValues {
    /** The keys of the values a reading may carry. */
    enum class StrictMetadataKey {
        BloodGlucoseMealTime,
        VO2MaxTestType
    }

    /** When a blood glucose reading was taken, relative to a meal. */
    enum class BloodGlucoseMealTime {
        Fasting,
        Preprandial,
        Postprandial
    }

    /** How a VO2 max reading was measured. */
    enum class VO2MaxTestType {
        PredictionNonExercise,
        MaxExercise,
        PredictionSubMaxExercise
    }
}
