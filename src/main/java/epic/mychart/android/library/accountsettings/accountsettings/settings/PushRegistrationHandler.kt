/*
 * A settings row that follows this device's push registration.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import android.content.Intent

interface PushRegistrationHandler {
    fun onAppForegrounded(context: Context)

    fun onRegistrationComplete(context: Context, intent: Intent)
}
