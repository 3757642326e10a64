package epic.mychart.android.library.utilities

import android.content.Context
import epic.mychart.android.library.R
import epic.mychart.android.library.externalaccounts.shared.supportclasses.FlowsheetReadingMapper

/**
 * Notifications about reading the device's health data.
 */
object NotificationHelper {
    private const val PERMISSION_NOTIFICATION_ID = 0x4C00

    /**
     * Asks the user to allow the row type to be read from Health Connect again; the notification
     * opens the app for the organization.
     */
    @JvmStatic
    fun showNotification(context: Context, rowType: Int, orgId: String?) {
        NotificationBuilder.show(context, context.getString(R.string.wp_health_connect_name),
            context.getString(R.string.wp_healthdata_permission_message, FlowsheetReadingMapper.getRowTypeName(context, rowType)),
            PERMISSION_NOTIFICATION_ID + rowType, NotificationIntentFactory.createIntent(context, orgId, null), 0)
    }
}
