package epic.mychart.android.library.externalaccounts.shared.healthdata

import android.content.Context
import epic.mychart.android.library.R
import epic.mychart.android.library.externalaccounts.healthconnect.HealthConnectUtils
import epic.mychart.android.library.externalaccounts.shared.supportclasses.FlowsheetReadingMapper
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import epic.mychart.android.library.utilities.NotificationBuilder
import epic.mychart.android.library.utilities.NotificationIntentFactory

/**
 * Tells the user, by a notification that opens the app for the organization, that readings could
 * not be read from the device's source of health data.
 */
object HealthDataErrorNotifier {
    private const val NOTIFICATION_ID = 0x4C10

    /** A row type's readings could not be read. */
    @JvmStatic
    fun notifyError(context: Context, rowType: Int, ex: Exception, orgId: String?, source: FlowsheetReadingExternalSource) {
        val message = context.getString(R.string.wp_healthdata_error_message,
            FlowsheetReadingMapper.getRowTypeName(context, rowType), HealthConnectUtils.getSourceDisplayName(context, source))
        notify(context, orgId, message, NOTIFICATION_ID + rowType)
    }

    /** The source could not be reached at all. */
    @JvmStatic
    fun notifyConnectionError(context: Context, ex: Exception, orgId: String?, source: FlowsheetReadingExternalSource) {
        val message = context.getString(R.string.wp_healthdata_connection_error_message,
            HealthConnectUtils.getSourceDisplayName(context, source))
        notify(context, orgId, message, NOTIFICATION_ID)
    }

    private fun notify(context: Context, orgId: String?, message: String, id: Int) {
        NotificationBuilder.show(context, context.getString(R.string.wp_healthdata_error_title), message, id,
            NotificationIntentFactory.createIntent(context, orgId, null), 0)
    }
}
