/*
 * One row of the account settings screen: its title and details, whether it shows, whether it is
 * locked, and what tapping it does.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment

abstract class SettingsEntry(title: String) {
    protected val mTitle: MutableState<String> = mutableStateOf(title)
    protected val mDetail: MutableState<String?> = mutableStateOf(null)
    protected val mHighlightedDetail: MutableState<String?> = mutableStateOf(null)
    protected val mIsVisible: MutableState<Boolean> = mutableStateOf(true)

    fun title(): State<String> = mTitle

    fun detail(): State<String?> = mDetail

    fun highlightedDetail(): State<String?> = mHighlightedDetail

    fun isVisible(): State<Boolean> = mIsVisible

    open fun isLocked(): Boolean = false

    abstract fun performAction(fragment: AccountSettingsFragment)
}
