/*
 * A settings row told when the push status of this device changes.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Intent
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment

interface PushStatusListener {
    fun onPushStatusChanged(fragment: AccountSettingsFragment, intent: Intent)
}
