package epic.mychart.android.library.externalaccounts.shared.healthdata

import android.content.Context
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import epic.mychart.android.library.utilities.PreferenceStore

/**
 * The source of health data the user chose on this device, and the sources turned on.
 */
class HealthDataSourceSelector(private val context: Context) {

    /** The chosen source, or null when the user chose none. */
    val selectedSource: FlowsheetReadingExternalSource?
        get() = PreferenceStore.getString(SELECTED_SOURCE_KEY, null)
            ?.let { name -> FlowsheetReadingExternalSource.entries.firstOrNull { it.name == name } }

    fun hasSelectedSource(): Boolean = selectedSource != null

    fun isSourceEnabled(source: FlowsheetReadingExternalSource): Boolean =
        PreferenceStore.getBoolean(ENABLED_SOURCE_KEY_PREFIX + source.name)

    private companion object {
        const val SELECTED_SOURCE_KEY = "epic.mychart.android.library.healthlinks#SELECTED_SOURCE"
        const val ENABLED_SOURCE_KEY_PREFIX = "epic.mychart.android.library.healthlinks#SOURCE_ENABLED#"
    }
}
