/*
 * The organization selection's views. They read and change OrgSelectionActivity.state: the top
 * bar searches the organizations and opens the location sheet, the content lists the
 * organizations (the search results, those of the chosen location, or all) and logs in to the one
 * chosen, the sheet picks a location, the bottom bar closes the screen.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity
import epic.mychart.android.library.prelogin.organizationSelection.models.LocationOption

/**
 * The search field, which finds organizations as the user types, and a button that opens the
 * location sheet again.
 */
@Composable
fun OrgSelectionTopBar(resetSheet: () -> Unit) {
    val state = OrgSelectionActivity.state
    TopAppBar(backgroundColor = Color.White) {
        TextField(
            value = state.getSearchText().value,
            onValueChange = { text ->
                state.getSearchText().value = text
                state.getSearchResults().clear()
                state.getSearchResults().addAll(state.getSearchModel().search(text))
            },
            placeholder = { Text(stringResource(R.string.wp_webserver_searchbox_accessibilitytext)) },
            singleLine = true,
            modifier = Modifier.weight(1f)
        )
        IconButton(onClick = resetSheet) {
            Icon(Icons.Filled.LocationOn, stringResource(R.string.wp_org_selection_choose_location))
        }
    }
}

/**
 * The organizations: those matching the search text while there is one, otherwise those of the
 * chosen location, or all. Choosing one starts its login.
 */
@Composable
fun OrgSelectionContent(requestLocationAgain: () -> Unit) {
    val state = OrgSelectionActivity.state
    val context = LocalContext.current
    val option = state.getSelectedOption().value
    val shown = when {
        state.getSearchText().value.isNotBlank() -> state.getSearchResults()
        option != null -> state.getItems().filter { isInLocation(it, option) }
        else -> state.getItems()
    }
    Column(modifier = Modifier.fillMaxSize()) {
        TextButton(onClick = requestLocationAgain) {
            Text(stringResource(R.string.wp_org_selection_use_location))
        }
        if (option != null) {
            Text(option.getSelectedState() ?: option.getName(), modifier = Modifier.padding(horizontal = 16.dp))
        }
        LazyColumn {
            items(shown) { server ->
                Column(modifier = Modifier
                    .fillMaxWidth()
                    .clickable { OrgSelectionActivity.launchLogin(context, server.getOrgId()) }
                    .padding(16.dp)) {
                    Text(server.getOrganizationName())
                    Text(server.getMyChartBrandName(), color = Color.Gray)
                }
            }
        }
    }
}

private fun isInLocation(server: WebServer, option: LocationOption): Boolean {
    val selectedState = option.getSelectedState()
    return server.getCountry() == option.getCountryCode()
            && (selectedState == null || server.getStates().contains(selectedState))
}

/**
 * The location picker: the countries of the organizations, with the states of the United States,
 * and a button that finds the device's location.
 */
@Composable
fun LocationSelectionSheet(requestLocationAgain: () -> Unit) {
    val state = OrgSelectionActivity.state
    Column(modifier = Modifier.fillMaxWidth()) {
        TextButton(onClick = requestLocationAgain) {
            Text(stringResource(R.string.wp_org_selection_use_location))
        }
        LazyColumn {
            items(state.getLocationOptions().getOptions()) { option ->
                Text(option.getName(), modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        option.setSelectedState(null)
                        state.selectOption(option)
                    }
                    .padding(16.dp))
                option.getStates()?.forEach { locationState ->
                    Text(locationState, modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            option.setSelectedState(locationState)
                            state.selectOption(option)
                        }
                        .padding(start = 32.dp, top = 12.dp, bottom = 12.dp))
                }
            }
        }
    }
}

@Composable
fun OrgSelectionBottomBar(onClose: () -> Unit) {
    TextButton(onClick = onClose, modifier = Modifier.fillMaxWidth()) {
        Text(stringResource(R.string.wp_generic_cancel))
    }
}

/**
 * Dims the content while the location sheet is open or no organization has loaded yet.
 */
@Composable
fun OrgSelectionOverlay() {
    Box(modifier = Modifier
        .fillMaxSize()
        .background(Color.Black.copy(alpha = 0.3f)))
}
