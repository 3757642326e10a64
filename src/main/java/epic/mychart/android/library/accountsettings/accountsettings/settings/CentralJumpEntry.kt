/*
 * A row that leaves the app for the organisation's central account pages.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import android.content.Intent

open class CentralJumpEntry(title: String, makeIntent: (Context) -> Intent) : JumpSettingsEntry(title, makeIntent)
