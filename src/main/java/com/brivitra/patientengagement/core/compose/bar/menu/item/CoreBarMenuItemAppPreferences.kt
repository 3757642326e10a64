/*
 * Adds an app preferences entry to a dropdown menu, shown only when refApi reports an intent for
 * the current context; clicking it closes the menu and then starts that intent's activity.
 */
package com.brivitra.patientengagement.core.compose.bar.menu.item

import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.compose.MyChartText

/**
 * A [DropdownMenuItem] to launch the App Preferences experience.
 */
@Composable
fun CoreBarMenuItemAppPreferences(onDismiss: () -> Unit) {
    val context = LocalContext.current
    // If refApi is null, the comparison is false and no item is rendered.
    if (refApi?.hasAppPreferencesIntent(LocalContext.current) == true) {
        val launchAppPreferences: () -> Unit = remember(context, onDismiss) {
            {
                // The menu closes first, so it is dismissed even if no intent comes back.
                onDismiss()
                refApi?.getAppPreferencesIntent(context)?.let { intent ->
                    context.startActivity(intent)
                }
            }
        }
        DropdownMenuItem(
            onClick = launchAppPreferences
        ) {
            MyChartText(text = stringResource(R.string.wp_core_bar_menu_app_preferences))
        }
    }
}
