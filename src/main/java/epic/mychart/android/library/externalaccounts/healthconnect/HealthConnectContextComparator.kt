/*
 * Orders row type codes by the sort order that FlowsheetReadingMapper gives each one for the held
 * Context; codes with equal orders compare as 0.
 */
package epic.mychart.android.library.externalaccounts.healthconnect

import android.content.Context
import epic.mychart.android.library.externalaccounts.shared.supportclasses.FlowsheetReadingMapper
import kotlin.comparisons.compareValues

class HealthConnectContextComparator(private val context: Context) : Comparator<Int> {
    override fun compare(a: Int, b: Int): Int {
        val orderA = FlowsheetReadingMapper.sortOrderFor(a, context)
        val orderB = FlowsheetReadingMapper.sortOrderFor(b, context)
        return compareValues(orderA, orderB)
    }
}
