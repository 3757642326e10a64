/*
 * Draws a Material Card whose fill, corner radius, border, elevation and shadow all come from a
 * card style chosen by whether the card is interactive. The composable fetches the style once and
 * converts each style value into a Compose type (dp, Color or BorderStroke) through small private
 * helpers. It passes these to Card and then renders the caller's content inside. Optional style
 * values fall back: no border color means no border, and no shadow color means a black shadow. A
 * preview shows one card of each kind.
 */
package com.brivitra.patientengagement.core.compose

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.brivitra.patientengagement.core.session.theme.styles.ICardStyle
import com.brivitra.patientengagement.core.ui.MyChartCardView

/**
 * This is a styled Card composable.  It can be used to
 * highlight or group a set of related information.
 *
 * @param isInteractable Specifies whether the Card is interactive CTA or an non-interactive container.
 * @param modifier Modifiers to be applied to Card
 * @param content The content inside the Card
 */
@Composable
fun MyChartCard(
    modifier: Modifier = Modifier,
    isInteractable: Boolean = false,
    content: @Composable () -> Unit
) {
    // Every style value passes through a private helper: numeric sizes are read as dp, so a corner
    // radius of 8 becomes 8.dp, and packed color values are wrapped in Color.
    val cardStyle = MyChartCardView.getCardStyle(isInteractable)
    val backgroundColor = getFillColor(cardStyle)
    val cardElevation = getShadowElevation(cardStyle)
    val border = getBorder(cardStyle)
    val shape = RoundedCornerShape(getCornerRadius(cardStyle))
    // The shadow modifier draws a shadow with the same elevation and rounded shape as the card. It
    // tints both ambient and spot light with the style's shadow color, while the Card also
    // receives the elevation value.
    Card (
        modifier = modifier.shadow(
            elevation = getShadowElevation(cardStyle),
            shape = RoundedCornerShape(getCornerRadius(cardStyle)),
            ambientColor = getShadowColor(cardStyle),
            spotColor = getShadowColor(cardStyle)
        ),
        backgroundColor = backgroundColor,
        elevation = cardElevation,
        border = border,
        shape = shape
    ) {
        // The caller's content is placed directly in the Card with no added padding, so each
        // caller sets its own inner spacing, as the preview does with 16.dp.
        content()
    }
}

@Preview(name = "Card test", showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
private fun PreviewMyChartCardView() {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        MyChartCard(isInteractable = false) {
            MyChartText(
                text = "Normal Card",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
            )
        }
        MyChartCard(isInteractable = true) {
            MyChartText(
                text = "Interactable Card",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
            )
        }
    }
}

/**
 * Returns the corner radius for the card as specified in the style
 */
private fun getCornerRadius(cardStyle: ICardStyle) = cardStyle.cornerRadius().dp

/**
 * Returns the fill/background color for the card as specified in the style
 */
private fun getFillColor(cardStyle: ICardStyle) = Color(cardStyle.fillColor())

/**
 * Returns the border stroke for the card as specified in the style
 */
private fun getBorder(cardStyle: ICardStyle): BorderStroke? {
    // A missing border color returns no stroke at all, so borderWidth is never read in that case
    // and the Card is drawn without a border.
    val borderColor = cardStyle.borderColor() ?: return null
    return BorderStroke(cardStyle.borderWidth().dp, Color(borderColor))
}

/**
 * Returns the shadow color for the card as specified in the style
 */
private fun getShadowColor(cardStyle: ICardStyle): Color {
    // When the style gives no drop-shadow color, the shadow falls back to black.
    val shadowColor = cardStyle.dropShadow() ?: return Color.Black
    return Color(shadowColor)
}

/**
 * Returns the elevation of the card as specified in the style
 */
private fun getShadowElevation(cardStyle: ICardStyle) = cardStyle.elevation().dp
