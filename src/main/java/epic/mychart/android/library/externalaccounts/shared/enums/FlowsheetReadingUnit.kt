package epic.mychart.android.library.externalaccounts.shared.enums

/**
 * The units a flowsheet reading is recorded in; a row type's unit arrives from the server as the
 * unit's name.
 */
enum class FlowsheetReadingUnit {
    BeatsPerMinute,
    Calories,
    Centimeter,
    DegreesCelsius,
    DegreesFahrenheit,
    FluidOunce,
    Foot,
    Gram,
    Inch,
    Joules,
    Kilocalories,
    Kilogram,
    Kilojoules,
    Kilometer,
    Liter,
    Meter,
    Microgram,
    Mile,
    Milligram,
    MilligramsPerDeciliter,
    Milliliter,
    MillimetersOfMercury,
    MillimolesPerLiter,
    Ounce,
    Pound;

    companion object {
        /**
         * @return The unit named by the key (case ignored), or null for an unknown key.
         */
        @JvmStatic
        fun fromKey(key: String?): FlowsheetReadingUnit? = entries.firstOrNull { it.name.equals(key, ignoreCase = true) }
    }
}
