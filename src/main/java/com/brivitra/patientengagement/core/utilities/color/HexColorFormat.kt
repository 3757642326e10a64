package com.brivitra.patientengagement.core.utilities.color

/**
 * Selects whether hexToColor reads the alpha digits last or first.
 */
enum class HexColorFormat {
    RRGGBBAA,
    AARRGGBB
}
