package com.brivitra.patientengagement.core.ui.buttons

/**
 * Where a button's icon sits relative to its text: beside it or above it.
 */
enum class ButtonOrientation {
    HORIZONTAL,
    VERTICAL
}
