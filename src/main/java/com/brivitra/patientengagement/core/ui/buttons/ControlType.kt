package com.brivitra.patientengagement.core.ui.buttons

/**
 * The kind of control a button is announced as to accessibility services.
 */
enum class ControlType {
    BUTTON,
    LINK
}
