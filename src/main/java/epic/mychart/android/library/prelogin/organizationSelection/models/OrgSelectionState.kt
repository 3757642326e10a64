package epic.mychart.android.library.prelogin.organizationSelection.models

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.ui.focus.FocusRequester
import epic.mychart.android.library.prelogin.WebServer

/**
 * What the organization selection shows: the phonebook's organizations, the saved ones, the
 * search text and its results, the location options and the chosen one, and whether the location
 * sheet is open. Compose reads it, so each change redraws the screen.
 */
class OrgSelectionState {
    private val items = mutableStateListOf<WebServer>()
    private val savedItems = mutableStateListOf<WebServer>()
    private val searchResults = mutableStateListOf<WebServer>()
    private val searchText = mutableStateOf("")
    private val locationOptions = LocationOptions()
    // A state picked within the same option must redraw too.
    private val selectedOption = mutableStateOf<LocationOption?>(null, neverEqualPolicy())
    private val searchModel = OrgSelectionSearchModel()
    private val focusRequester = FocusRequester()
    private val expanded = mutableStateOf(false)

    fun getItems(): MutableList<WebServer> = items

    fun getSavedItems(): MutableList<WebServer> = savedItems

    fun getSearchResults(): MutableList<WebServer> = searchResults

    fun getSearchText(): MutableState<String> = searchText

    fun getLocationOptions(): LocationOptions = locationOptions

    fun getSelectedOption(): MutableState<LocationOption?> = selectedOption

    fun getSearchModel(): OrgSelectionSearchModel = searchModel

    fun getFocusRequester(): FocusRequester = focusRequester

    fun isExpanded(): MutableState<Boolean> = expanded

    /**
     * Shows the organizations of the option (and of its selected state) and closes the sheet.
     */
    fun selectOption(option: LocationOption?) {
        selectedOption.value = option
        expanded.value = false
    }

    companion object {
        @JvmStatic
        fun createDefault(): OrgSelectionState = OrgSelectionState()
    }
}
