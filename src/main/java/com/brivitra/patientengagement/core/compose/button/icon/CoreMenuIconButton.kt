/*
 * Shows the overflow menu button, a vertical three-dot icon, through CoreIconButton. Unlike the
 * close button, it passes both a localized description and a localized hint, so screen readers
 * hear what the button is and what tapping it will do.
 */
package com.brivitra.patientengagement.core.compose.button.icon

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.brivitra.patientengagement.core.R

@Composable
fun CoreMenuIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The hint string becomes the label of the click action in BaseCoreIconButton.
    CoreIconButton(
        onClick = onClick,
        imageVector = Icons.Filled.MoreVert,
        modifier = modifier,
        contentDescription = stringResource(R.string.wp_header_menu_accessibility_label),
        hint = stringResource(R.string.wp_header_menu_accessibility_hint)
    )
}

/**
 * Preview with a no-op click.
 */
@Preview
@Composable
private fun CoreMenuIconButtonPreview() {
    CoreMenuIconButton(
        onClick = { },
    )
}
