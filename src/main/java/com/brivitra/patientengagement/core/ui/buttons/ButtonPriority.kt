package com.brivitra.patientengagement.core.ui.buttons

/**
 * How strongly a button is drawn: filled (primary), outlined (secondary) or as text only
 * (tertiary).
 */
enum class ButtonPriority {
    PRIMARY,
    SECONDARY,
    TERTIARY
}
