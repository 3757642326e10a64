/*
 * A card of rows on the account settings screen, with an optional header and footer; a group
 * shows while any of its rows does.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import com.brivitra.patientengagement.core.compose.MyChartTextSegment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsViewModel

class SettingsGroup(
    private val mHeaderText: String?,
    private val mEntries: List<SettingsEntry>,
    private val mFooterSegments: List<MyChartTextSegment>? = null,
    private val mFooterAction: ((AccountSettingsViewModel, AccountSettingsFragment) -> Unit)? = null
) {
    private val mIsVisible = derivedStateOf { mEntries.any { it.isVisible().value } }

    fun headerTextId(): String? = mHeaderText

    fun entries(): List<SettingsEntry> = mEntries

    fun isVisible(): State<Boolean> = mIsVisible

    fun footerSegments(): List<MyChartTextSegment>? = mFooterSegments

    fun footerAction(): ((AccountSettingsViewModel, AccountSettingsFragment) -> Unit)? = mFooterAction
}
