/*
 * Wraps the Material Button so shared buttons get a white background while callers supply the
 * click handler, modifier, elevation, shape and row content.
 */
package com.brivitra.patientengagement.core.compose.button.custom

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ButtonElevation
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

@Composable
fun CoreViewButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    elevation: ButtonElevation = ButtonDefaults.elevation(),
    shape: Shape = MaterialTheme.shapes.small,
    content: @Composable RowScope.() -> Unit,
) {
    // Only the background is set to white. The other colors keep their ButtonDefaults values, and
    // callers cannot change them through this function.
    val colors = ButtonDefaults.buttonColors(
        backgroundColor = Color.White,
    )
    Button(
        onClick = onClick,
        modifier = modifier,
        elevation = elevation,
        shape = shape,
        colors = colors,
    ) {
        // The caller's content runs inside the Button's RowScope, so its children are laid out
        // horizontally.
        content()
    }
}
