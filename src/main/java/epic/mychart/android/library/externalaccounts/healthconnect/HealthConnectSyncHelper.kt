package epic.mychart.android.library.externalaccounts.healthconnect

import epic.mychart.android.library.externalaccounts.shared.supportclasses.FlowsheetReadingMapper

/**
 * The row types of a linked account that are read from Health Connect.
 */
object HealthConnectSyncHelper {
    /**
     * @return For each row type that is read from a Health Connect record, the key under which
     * its sync is kept for the linked account.
     */
    @JvmStatic
    fun getDataTypeKeys(linkId: String, dataTypes: IntArray): Map<Int, String> =
        dataTypes.filter { FlowsheetReadingMapper.getRecordClass(it) != null }
            .associateWith { "epic.mychart.android.library.healthlinks#$linkId#$it" }
}
