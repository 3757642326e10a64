/*
 * A row that opens another screen when tapped.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import android.content.Intent
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment

open class JumpSettingsEntry(title: String, private val mMakeIntent: (Context) -> Intent) : SettingsEntry(title) {

    fun showDetail(detail: String?) {
        mDetail.value = detail
    }

    override fun performAction(fragment: AccountSettingsFragment) {
        fragment.startActivity(mMakeIntent(fragment.requireContext()))
    }
}
