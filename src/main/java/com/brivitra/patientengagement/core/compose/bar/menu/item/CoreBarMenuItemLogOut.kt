/*
 * Renders a dropdown menu item that logs the user out through the shared application API and then
 * closes the menu, unless that API has turned the logout button off.
 */
package com.brivitra.patientengagement.core.compose.bar.menu.item

import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.util.applicationApi

@Composable
fun CoreBarMenuItemLogOut(onDismiss: () -> Unit) {
    // The comparison with false means a null applicationApi still renders the item; only an
    // explicit false hides it.
    if (applicationApi?.shouldEnableLogoutButton() == false) {
        // don't render the log out button if we're configured to not show it
        return
    }

    val context = LocalContext.current

    // The logout runs before onDismiss, so the menu closes only after the logout has started; with
    // a null applicationApi, a click only dismisses.
    DropdownMenuItem(
        onClick = {
            applicationApi?.logout(context)
            onDismiss()
        },
    ) {
        Text(text = stringResource(R.string.wp_logout))
    }
}

@Preview
@Composable
private fun CoreBarMenuItemLogOutPreview() {
    CoreBarMenuItemLogOut(onDismiss = {})
}
