package com.brivitra.patientengagement.core.session.theme.styles

import android.graphics.Color

/**
 * The colour of text set in a font ramp: subtle text is a mid grey, other text near-black; on a
 * dark background both turn white, subtle text slightly see-through.
 */
class PETextStyle(val fontRamp: FontRamp) {

    fun fontColor(onDarkBackground: Boolean): Int = when {
        onDarkBackground && fontRamp == FontRamp.Subtle -> Color.argb(0xB3, 0xFF, 0xFF, 0xFF)
        onDarkBackground -> Color.WHITE
        fontRamp == FontRamp.Subtle -> Color.rgb(0x75, 0x75, 0x75)
        else -> Color.rgb(0x21, 0x21, 0x21)
    }
}
