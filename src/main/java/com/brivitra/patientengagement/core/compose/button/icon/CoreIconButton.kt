/*
 * Draws icon buttons tinted by the session theme. CoreIconButton turns an ImageVector into a sized
 * Icon and passes it as content to BaseCoreIconButton, which owns the IconButton, the click
 * semantics and the color lookup. The color flows one way, from the theme into the content lambda,
 * so callers never pick a tint themselves.
 */
package com.brivitra.patientengagement.core.compose.button.icon

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider

@Composable
fun CoreIconButton(
    onClick: () -> Unit,
    imageVector: ImageVector,
    modifier: Modifier = Modifier,
    iconSize: Dp = 32.dp,
    contentDescription: String,
    hint: String? = null
) {
    // The icon is drawn at iconSize, 32 dp unless given, and tinted with the color the base button
    // supplies.
    BaseCoreIconButton(
        onClick = onClick,
        modifier = modifier,
        hint = hint
    ) { color ->
        Icon(
            imageVector = imageVector,
            contentDescription = contentDescription,
            modifier = Modifier.size(iconSize),
            tint = color
        )
    }
}

@Composable
private fun BaseCoreIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    hint: String?,
    content: @Composable (Color) -> Unit
) {
    // The theme is read here so that any content lambda gets the same bar-button color.
    val currentTheme = PEThemeProvider.currentTheme
    IconButton(
        onClick = onClick,
        // The hint is exposed as the accessibility label of the click action
        modifier = modifier.semantics {
            // With action set to null this entry only carries the label; the click itself is still
            // run by IconButton's onClick. A null hint gives a null label.
            this.onClick(
                label = hint,
                action = null
            )
        }
    ) {
        // Every icon gets the BAR_BUTTON_COLOR branded color of the current theme.
        content(currentTheme.getBrandedColor(IPETheme.BrandedColor.BAR_BUTTON_COLOR))
    }
}
