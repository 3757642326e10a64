package com.brivitra.patientengagement.core.ui.buttons

/**
 * The meaning a button's colour carries: the theme's positive, negative or neutral button colour,
 * or a colour the caller sets.
 */
enum class ButtonTone {
    POSITIVE,
    NEGATIVE,
    NEUTRAL,
    CUSTOM
}
