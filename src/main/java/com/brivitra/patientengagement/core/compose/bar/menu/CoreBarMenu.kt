/*
 * Shows a menu icon button that opens a dropdown menu. One overload lets callers supply the items,
 * and the other fills the menu with the app preferences and log out items. The expanded flag is
 * remembered state inside the first overload. The button sets it true, and both the dropdown's
 * dismiss request and the onDismiss passed to the items set it false.
 */
package com.brivitra.patientengagement.core.compose.bar.menu

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.brivitra.patientengagement.core.compose.bar.menu.item.CoreBarMenuItemAppPreferences
import com.brivitra.patientengagement.core.compose.bar.menu.item.CoreBarMenuItemLogOut
import com.brivitra.patientengagement.core.compose.button.icon.CoreMenuIconButton

/**
 * Displays a [CoreMenuIconButton], which opens a dropdown menu when clicked.
 *
 * @param modifier A [Modifier] for styling the bar menu button.
 * @param menuItems A composable lambda to display the contents of the menu. This lambda receives a
 * `onDismiss` lambda that can be used to close the menu.
 */
@Composable fun CoreBarMenu(
    modifier: Modifier = Modifier,
    menuItems: @Composable ColumnScope.(onDismiss: () -> Unit) -> Unit
) {
    // Remembered so the open or closed state survives recomposition; the menu starts closed.
    var expanded by remember { mutableStateOf(false) }
    // The same lambda goes to the dropdown and to the item content, so dismissing outside the menu
    // and clicking an item both close it the same way.
    val onDismiss = { expanded = false }

    CoreMenuIconButton(onClick = { expanded = true }, modifier = modifier)
    DropdownMenu(expanded = expanded, onDismissRequest = onDismiss) {
        menuItems(onDismiss)
    }
}

/**
 * Displays the bar menu with the default app preferences and log out items.
 *
 * @param modifier A [Modifier] for styling the bar menu button.
 */
@Composable fun CoreBarMenu(modifier: Modifier = Modifier) {
    // Each item gets onDismiss so it can close the menu itself after it is clicked.
    CoreBarMenu(modifier = modifier) { onDismiss ->
        CoreBarMenuItemAppPreferences(onDismiss = onDismiss)
        CoreBarMenuItemLogOut(onDismiss = onDismiss)
    }
}
