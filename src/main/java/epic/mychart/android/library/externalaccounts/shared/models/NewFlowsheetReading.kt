package epic.mychart.android.library.externalaccounts.shared.models

import androidx.health.connect.client.records.metadata.Metadata
import epic.mychart.android.library.externalaccounts.shared.enums.FlowsheetReadingUnit
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import epic.mychart.android.library.trackmyhealth.enums.MetadataValues
import java.util.Date

/**
 * A reading read from the device, to be filed under its flowsheet row type.
 *
 * @property isAggregate True for a day's total rather than a single measurement.
 * @property isSyncInBackground True when it was read while the app was in the background.
 */
class NewFlowsheetReading private constructor(
    val value: String,
    val source: FlowsheetReadingExternalSource,
    val rowType: Int,
    val unit: FlowsheetReadingUnit?,
    val date: Date,
    val isAggregate: Boolean,
    val isSyncInBackground: Boolean
) {
    /** The values the reading carries beside its number. */
    val strictMetadata = HashMap<MetadataValues.StrictMetadataKey, String>()

    /** The id of the record the reading came from and the app that wrote it. */
    val metadata = HashMap<String, String>()

    fun addStrictMetadata(values: Map<MetadataValues.StrictMetadataKey, String>) {
        strictMetadata.putAll(values)
    }

    fun addMetadata(recordMetadata: Metadata) {
        metadata["RecordId"] = recordMetadata.id
        metadata["DataOrigin"] = recordMetadata.dataOrigin.packageName
    }

    companion object {
        @JvmStatic
        fun getNewFlowsheetReading(
            value: Number,
            source: FlowsheetReadingExternalSource,
            rowType: Int,
            unit: FlowsheetReadingUnit?,
            timestamp: Long,
            isAggregate: Boolean = false,
            isSyncInBackground: Boolean = false
        ): NewFlowsheetReading =
            NewFlowsheetReading(value.toDouble().toBigDecimal().stripTrailingZeros().toPlainString(), source, rowType, unit, Date(timestamp),
                isAggregate, isSyncInBackground)

        @JvmStatic
        fun getNewFlowsheetReadingForDate(
            value: String,
            source: FlowsheetReadingExternalSource,
            rowType: Int,
            unit: FlowsheetReadingUnit?,
            date: Date,
            isSyncInBackground: Boolean = false
        ): NewFlowsheetReading = NewFlowsheetReading(value, source, rowType, unit, date, false, isSyncInBackground)
    }
}
