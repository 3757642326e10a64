/*
 * A row that shows an on/off setting: inline as a switch, or as on/off text when changing it opens
 * a page of its own (in the app or outside it).
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf

abstract class ToggleSettingsEntry(title: String, isInline: Boolean, opensExternally: Boolean) : SettingsEntry(title) {
    protected val mIsOn: MutableState<Boolean> = mutableStateOf(false)
    private val mIsInline = mutableStateOf(isInline)
    private val mOpensExternally = mutableStateOf(opensExternally)

    fun isOn(): State<Boolean> = mIsOn

    fun isInline(): State<Boolean> = mIsInline

    fun opensExternally(): State<Boolean> = mOpensExternally
}
