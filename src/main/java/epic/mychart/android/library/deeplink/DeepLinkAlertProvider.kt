package epic.mychart.android.library.deeplink

import android.content.Context
import com.brivitra.patientengagement.core.deeplink.IDeepLinkAlertProvider
import epic.mychart.android.library.R
import epic.mychart.android.library.customobjects.ErrorResult
import epic.mychart.android.library.customobjects.ServerListResult
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.prelogin.phonebook.PhonebookManager
import java.util.function.Consumer

/**
 * Words the alerts shown while a deep link for the organization orgId is opened.
 */
class DeepLinkAlertProvider(val orgId: String) : IDeepLinkAlertProvider {

    /** Names the organization as the phonebook does; by its id when the phonebook lacks it or can't be loaded. */
    override fun getMismatchedOrgAlertMessage(context: Context, listener: Consumer<String>) {
        PhonebookManager.loadPhonebook(context, object : PhonebookManager.PhonebookListener {
            override fun onPhonebookLoaded(phonebook: ServerListResult<WebServer>, isFromServer: Boolean, needsUpdate: Boolean) {
                val name = phonebook.items.firstOrNull { it.orgId.equals(orgId, ignoreCase = true) }?.organizationName
                listener.accept(context.getString(R.string.wp_deeplink_mismatched_org_message, name ?: orgId))
            }

            override fun onPhonebookLoadFailed(error: ErrorResult) {
                listener.accept(context.getString(R.string.wp_deeplink_mismatched_org_message, orgId))
            }
        })
    }
}
