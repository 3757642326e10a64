/*
 * Shows a close (X) icon button by handing the filled Close vector and a localized close
 * description to CoreIconButton; no hint is passed, so the click action gets no custom
 * accessibility label.
 */
package com.brivitra.patientengagement.core.compose.button.icon

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.brivitra.patientengagement.core.R

@Composable
fun CoreCloseIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    CoreIconButton(
        onClick = onClick,
        imageVector = Icons.Default.Close,
        modifier = modifier,
        contentDescription = stringResource(R.string.wp_core_mychartweb_close)
    )
}

/**
 * Preview with a no-op click, showing the themed tint and default size.
 */
@Preview
@Composable
private fun CoreCloseIconButtonPreview() {
    CoreCloseIconButton(
        onClick = { },
    )
}
