package com.brivitra.patientengagement.core.session.theme.styles

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The app's type scale: headings H1 to H4, body text, subtle (secondary) text and links. Views
 * read the size in sp and the weight; Compose reads the same values as a TextStyle.
 */
enum class FontRamp(val textSizeSp: Float, val isBold: Boolean) {
    H1(28f, true),
    H2(24f, true),
    H3(20f, true),
    H4(18f, true),
    Body(16f, false),
    Subtle(14f, false),
    Link(16f, false);

    val textStyle: TextStyle
        get() = TextStyle(
            fontSize = textSizeSp.sp,
            fontWeight = if (isBold) FontWeight.Bold else FontWeight.Normal
        )
}
