package epic.mychart.android.library.externalaccounts.shared.supportclasses

import android.content.Context
import androidx.health.connect.client.aggregate.AggregateMetric
import androidx.health.connect.client.records.BloodPressureRecord
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.NutritionRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.WheelchairPushesRecord
import epic.mychart.android.library.externalaccounts.shared.enums.FlowsheetReadingUnit
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import kotlin.reflect.KClass

/**
 * The flowsheet row types the app reads from the device: for each, the record it is read from,
 * its name, its unit when the server names none, and its place in lists (the table's order).
 */
object FlowsheetReadingMapper {

    private class RowType(val code: Int, val name: String, val recordClass: KClass<out Record>, val defaultUnit: FlowsheetReadingUnit)

    private fun nutrient(code: Int, name: String, unit: FlowsheetReadingUnit) = RowType(code, name, NutritionRecord::class, unit)

    private val ROW_TYPES = listOf(
        RowType(32105, "Blood pressure", BloodPressureRecord::class, FlowsheetReadingUnit.MillimetersOfMercury),
        RowType(32007, "Systolic blood pressure", BloodPressureRecord::class, FlowsheetReadingUnit.MillimetersOfMercury),
        RowType(32008, "Diastolic blood pressure", BloodPressureRecord::class, FlowsheetReadingUnit.MillimetersOfMercury),
        nutrient(32035, "Energy", FlowsheetReadingUnit.Kilocalories),
        nutrient(32026, "Total fat", FlowsheetReadingUnit.Gram),
        nutrient(32027, "Polyunsaturated fat", FlowsheetReadingUnit.Gram),
        nutrient(32028, "Monounsaturated fat", FlowsheetReadingUnit.Gram),
        nutrient(32029, "Saturated fat", FlowsheetReadingUnit.Gram),
        nutrient(32030, "Cholesterol", FlowsheetReadingUnit.Milligram),
        nutrient(32031, "Sodium", FlowsheetReadingUnit.Milligram),
        nutrient(32032, "Total carbohydrate", FlowsheetReadingUnit.Gram),
        nutrient(32033, "Dietary fiber", FlowsheetReadingUnit.Gram),
        nutrient(32034, "Sugar", FlowsheetReadingUnit.Gram),
        nutrient(32036, "Protein", FlowsheetReadingUnit.Gram),
        nutrient(32037, "Vitamin A", FlowsheetReadingUnit.Microgram),
        nutrient(32038, "Thiamin", FlowsheetReadingUnit.Milligram),
        nutrient(32039, "Riboflavin", FlowsheetReadingUnit.Milligram),
        nutrient(32040, "Niacin", FlowsheetReadingUnit.Milligram),
        nutrient(32041, "Pantothenic acid", FlowsheetReadingUnit.Milligram),
        nutrient(32042, "Vitamin B6", FlowsheetReadingUnit.Milligram),
        nutrient(32043, "Biotin", FlowsheetReadingUnit.Microgram),
        nutrient(32044, "Folic acid", FlowsheetReadingUnit.Microgram),
        nutrient(32045, "Vitamin B12", FlowsheetReadingUnit.Microgram),
        nutrient(32046, "Vitamin C", FlowsheetReadingUnit.Milligram),
        nutrient(32047, "Vitamin D", FlowsheetReadingUnit.Microgram),
        nutrient(32048, "Vitamin E", FlowsheetReadingUnit.Milligram),
        nutrient(32049, "Vitamin K", FlowsheetReadingUnit.Microgram),
        nutrient(32050, "Calcium", FlowsheetReadingUnit.Milligram),
        nutrient(32051, "Iron", FlowsheetReadingUnit.Milligram),
        nutrient(32052, "Phosphorus", FlowsheetReadingUnit.Milligram),
        nutrient(32053, "Iodine", FlowsheetReadingUnit.Microgram),
        nutrient(32054, "Magnesium", FlowsheetReadingUnit.Milligram),
        nutrient(32055, "Zinc", FlowsheetReadingUnit.Milligram),
        nutrient(32056, "Selenium", FlowsheetReadingUnit.Microgram),
        nutrient(32057, "Copper", FlowsheetReadingUnit.Milligram),
        nutrient(32058, "Manganese", FlowsheetReadingUnit.Milligram),
        nutrient(32059, "Chromium", FlowsheetReadingUnit.Microgram),
        nutrient(32060, "Molybdenum", FlowsheetReadingUnit.Microgram),
        nutrient(32061, "Chloride", FlowsheetReadingUnit.Milligram),
        nutrient(32062, "Potassium", FlowsheetReadingUnit.Milligram),
        nutrient(32063, "Caffeine", FlowsheetReadingUnit.Milligram)
    )

    private fun find(rowType: Int) = ROW_TYPES.firstOrNull { it.code == rowType }

    /** @return The record the row type is read from, or null for a row type the app does not read. */
    @JvmStatic
    fun getRecordClass(rowType: Int): KClass<out Record>? = find(rowType)?.recordClass

    fun recordClassFor(rowType: Int): KClass<out Record>? = getRecordClass(rowType)

    /** The daily-total metric of each row type that is read as daily totals. */
    val metricMapper = MetricMapper

    object MetricMapper {
        /** @return The row type's daily-total metric, or null when it is read as raw records. */
        fun metricFor(rowType: Int): AggregateMetric<*>? = when (getRecordClass(rowType)) {
            StepsRecord::class -> StepsRecord.COUNT_TOTAL
            DistanceRecord::class -> DistanceRecord.DISTANCE_TOTAL
            ExerciseSessionRecord::class -> ExerciseSessionRecord.EXERCISE_DURATION_TOTAL
            WheelchairPushesRecord::class -> WheelchairPushesRecord.COUNT_TOTAL
            else -> null
        }
    }

    /** @return The unit the server names for the row type, else the row type's own unit. */
    @JvmStatic
    fun getUnit(rowType: Int, unitKey: String?, source: FlowsheetReadingExternalSource): FlowsheetReadingUnit? =
        FlowsheetReadingUnit.fromKey(unitKey) ?: find(rowType)?.defaultUnit

    /** @return The row type's name, or its code for a row type the app does not read. */
    @JvmStatic
    fun getRowTypeName(context: Context, rowType: Int): String = find(rowType)?.name ?: rowType.toString()

    /** @return The row type's place in lists; unknown row types come last. */
    @JvmStatic
    fun sortOrderFor(rowType: Int, context: Context): Int =
        ROW_TYPES.indexOfFirst { it.code == rowType }.let { if (it < 0) Int.MAX_VALUE else it }
}
