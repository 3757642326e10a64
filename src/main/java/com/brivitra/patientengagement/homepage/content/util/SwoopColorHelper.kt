/*
 * Colours of the swoop behind a promoted card's icon. The server names a swoop class after a colour
 * of the prairie palette (for example "Emerald"); an unknown or missing class gets Lake.
 */
package com.brivitra.patientengagement.homepage.content.util

import com.brivitra.patientengagement.core.utilities.color.ColorUtil

object SwoopColorHelper {
    fun getSwoopColor(swoopClass: String?): Int {
        val palette = ColorUtil.PrairiePalette.entries.firstOrNull { it.name.equals(swoopClass?.trim(), ignoreCase = true) }
        return ColorUtil.getPrairieColor(palette ?: ColorUtil.PrairiePalette.Lake)
    }
}

/** The same colours under the name the care journey card uses. */
object SwoopColorMapper {
    fun colorForSwoopClass(swoopClass: String?): Int = SwoopColorHelper.getSwoopColor(swoopClass)
}
