package epic.mychart.android.library.externalaccounts.shared.healthdata

import epic.mychart.android.library.utilities.PreferenceStore

/**
 * Keeps, for each linked account and row type, the time of the newest reading sent to the
 * organization.
 */
object HealthDataRecorder {
    private fun key(linkId: String?, rowType: Int) = "epic.mychart.android.library.healthlinks#LAST_RECORDED#$linkId#$rowType"

    /** @return The time (epoch milliseconds) of the newest reading sent, or 0 when none was. */
    @JvmStatic
    fun getLastRecordedTime(linkId: String?, rowType: Int): Long =
        PreferenceStore.getString(key(linkId, rowType), null)?.toLongOrNull() ?: 0L

    @JvmStatic
    fun getLastSyncTime(linkId: String?, rowType: Int): Long = getLastRecordedTime(linkId, rowType)

    /** Keeps [time] (epoch milliseconds) as the newest reading sent for the link and row type. */
    @JvmStatic
    fun setLastSyncTime(linkId: String?, rowType: Int, time: Long) = PreferenceStore.setString(key(linkId, rowType), time.toString())
}
