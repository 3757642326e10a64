/*
 * A Java-callable facade over ColorUtilLegacy, plus resource color lookups and a fixed palette.
 * Most methods forward their arguments unchanged, so their behavior is defined in ColorUtilLegacy.
 * The two lookups handle failure differently: getColorOrNull turns a null context or any throwable
 * into null, while getColorOrBlack falls back to black only for a null context.
 */
package com.brivitra.patientengagement.core.utilities.color

import android.content.Context
import android.graphics.Color
import com.brivitra.patientengagement.core.compat.getColorCompat
import kotlin.jvm.JvmStatic

object ColorUtil {

    @JvmStatic
    fun parseRGBAString(rgbaString: String?) = ColorUtilLegacy.parseRGBAString(rgbaString)

    @JvmStatic
    fun argb(alpha: Int, red: Int, green: Int, blue: Int) =
        ColorUtilLegacy.argb(alpha, red, green, blue)

    @JvmStatic
    fun getContrastingTextColor(context: Context, color: Int) =
        ColorUtilLegacy.getContrastingTextColor(context, color)

    @JvmStatic
    fun isContrastingTextColorDark(context: Context, color: Int) =
        ColorUtilLegacy.isContrastingTextColorDark(context, color)

    @JvmStatic
    fun getTintedColor(color: Int, saturation: Float, brightness: Float) =
        ColorUtilLegacy.getTintedColor(color, saturation, brightness)

    @JvmStatic
    fun saturate(color: Int, factor: Float) =
        ColorUtilLegacy.saturate(color, factor)

    @JvmStatic
    fun lighten(color: Int, factor: Float) =
        ColorUtilLegacy.lighten(color, factor)

    @JvmStatic
    fun applyTransparency(overlayColor: Int, backgroundColor: Int, p: Float) =
        ColorUtilLegacy.applyTransparency(overlayColor, backgroundColor, p)

    @JvmStatic
    fun getColorOrNull(
        context: Context?,
        id: Int
    ): Int? = try {
        // Any throwable from the lookup, such as an unknown resource id, is caught and becomes
        // null.
        context?.resources?.getColorCompat(id)
    } catch (e: Throwable) {
        null
    }

    /**
     * No exception is caught here, so an unknown id propagates from Context.getColor. Only a null
     * context yields black.
     */
    @JvmStatic
    fun getColorOrBlack(
        context: Context?,
        id: Int
    ): Int = context?.getColor(id) ?: Color.BLACK


    enum class PrairiePalette {
        Cherry,
        Flamingo,
        Sunflower,
        Pumpkin,
        Emerald,
        Lake,
        Royale
    }

    @JvmStatic
    fun getPrairieColor(color: PrairiePalette): Int = when(color){
        PrairiePalette.Cherry -> Color.parseColor("#fae4e8")
        PrairiePalette.Flamingo -> Color.parseColor("#fcf2f9")
        PrairiePalette.Sunflower -> Color.parseColor("#fff8df")
        PrairiePalette.Pumpkin -> Color.parseColor("#fef2f9")
        PrairiePalette.Emerald -> Color.parseColor("#daefda")
        PrairiePalette.Lake -> Color.parseColor("#dee9f7")
        PrairiePalette.Royale -> Color.parseColor("#ede7fb")
    }
}
