/*
 * Color helpers for parsing hex strings, deriving a hue-shifted accent from the theme, and
 * stepping a color darker or lighter until it meets a contrast ratio. getAIPoweredColor is the
 * main path. It rotates a branded color's hue back 30 degrees, and, when a contrasting branded
 * color is given, hands the result to getContrastCompliantColor. That method repeatedly calls
 * tintColor until the contrast target is met. All members are stateless companion functions.
 */
package com.brivitra.patientengagement.core.utilities.color

import android.content.Context
import android.graphics.Color
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.IPETheme
import kotlin.jvm.JvmStatic
import androidx.core.graphics.ColorUtils as CoreColorUtils

class ColorUtils {

    companion object {
        /**
         * Default minimum contrast ratio, the WCAG level for normal-size text.
         */
        const val WCAG_CONTRAST_RATIO = 4.5

        @JvmStatic
        fun hexToColor(color: String, format: HexColorFormat): Int? {
            // Blank input returns null before any parsing, and the catch below maps any parse
            // failure to null as well.
            if (color.isBlank()) return null

            try {
                var accentColor = color
                val colorInt = when (format) {
                    HexColorFormat.RRGGBBAA -> {
                        if (accentColor.startsWith("#")) {
                            accentColor = accentColor.substring(1)
                        }
                        // move the trailing alpha to the front, as Color.parseColor expects AARRGGBB
                        if (accentColor.length == 8) {
                            // For example, "11223344" becomes "44112233". A 6-digit value has no
                            // alpha and is parsed as opaque RRGGBB.
                            accentColor = accentColor.substring(6, 8) + accentColor.substring(0, 6)
                        }
                        Color.parseColor("#$accentColor")
                    }

                    HexColorFormat.AARRGGBB -> {
                        // The string is passed through untouched, so it needs its own leading #.
                        // Without it parseColor throws, which yields null.
                        Color.parseColor(color)
                    }
                }
                return colorInt
            } catch (e: Exception) {
                return null
            }
        }

        @JvmStatic
        fun getAIPoweredColor(
            context: Context,
            theme: IPETheme?,
            color: IPETheme.BrandedColor,
            contrastingColor: IPETheme.BrandedColor? = null
        ): Int? {
            // A null theme skips all work and falls through to return null.
            theme?.let {
                //shift the color by -30 degrees
                val adjustedAccentColor = shiftHue(
                    it.getBrandedColor(context, color),
                    -30f
                )
                val contrastingColorBgInt = contrastingColor?.let {
                    theme.getBrandedColor(
                        context,
                        contrastingColor
                    )
                }

                // if the contrastingColorBg is null, then we know all
                // we are getting are regular AI powered Color
                return if (contrastingColorBgInt == null) {
                    adjustedAccentColor
                }

                // otherwise, if there is a contrastingColor provided, we need to ensure that
                // it's WCAG compliant. If the contrasts are already WCAG compliant
                // we can show the the AI powered color. If not, we need to darken the AI powered color
                else {
                    // forceDarken makes the accent always move toward black, even when it is
                    // already lighter than the background.
                    getContrastCompliantColor(
                        context = context,
                        foreground = adjustedAccentColor,
                        contrastingColor = contrastingColorBgInt,
                        forceDarken = true
                    )
                }
            }
            return null
        }

        /**
         * Rotates the hue in HSV space and keeps saturation and value. HSVToColor returns an
         * opaque color, so any alpha in the input is dropped.
         */
        fun shiftHue(color: Int, degrees: Float): Int =
            FloatArray(3).let {
                Color.colorToHSV(color, it)
                //fit the new hue within 0-360
                it[0] = (it[0] + degrees) % 360f
                // Kotlin's % keeps the sign of the dividend, so a hue of 10 shifted by -30 gives
                // -20 and becomes 340 here.
                if (it[0] < 0) it[0] += 360f
                Color.HSVToColor(it)
            }

        @JvmStatic
        /**
         * Returns a WCAG-compliant color by iteratively tinting the provided [foreground]
         * until it meets the target [ratio] contrast against [contrastingColor].
         *
         * This function ensures that the final color meets or exceeds the required contrast
         * ratio. It does this by:
         * - Determining the darker and lighter of the two colors via luminance.
         * - Optionally forcing darkening of the [foreground] by setting [forceDarken] = true.
         * - Iteratively adjusting saturation and lightness (lowering lightness for darkening,
         *   raising it for lightening) until the contrast ratio threshold is met or the color
         *   reaches black or white.
         *
         * @param context Context used to access resources.
         * @param foreground The color to adjust for contrast compliance.
         * @param contrastingColor The background color against which to compare the foreground.
         * @param forceDarken If true, forces darkening of the foreground. Otherwise, darkens or lightens as needed based on luminance.
         * @param ratio The desired WCAG contrast ratio (default is 4.5).
         * @return A new color [@ColorInt Int] that meets the target contrast ratio.
         */
        fun getContrastCompliantColor(
            context: Context,
            foreground: Int,
            contrastingColor: Int,
            forceDarken: Boolean,
            ratio: Double = WCAG_CONTRAST_RATIO
        ): Int {
            val darkColor: Int
            val saturationChange: Float
            val lightnessChange: Float

            // Picks the direction: darken toward wp_Black when the foreground is less luminous
            // than the background or darkening is forced, otherwise lighten toward wp_White. The
            // chosen end color is also the loop's stopping value.
            if (CoreColorUtils.calculateLuminance(foreground)
                < CoreColorUtils.calculateLuminance(contrastingColor) || forceDarken
            ) {
                darkColor = context.resources.getColor(R.color.wp_Black, null)
                saturationChange = 0.005f
                lightnessChange = -0.01f
            } else {
                darkColor = context.resources.getColor(R.color.wp_White, null)
                saturationChange = -0.005f
                lightnessChange = 0.01f
            }
            var tintedColor = foreground
            // The loop stops when the contrast reaches ratio or the tinted color equals the end
            // color exactly. AndroidX calculateContrast throws if contrastingColor is not opaque.
            while (CoreColorUtils.calculateContrast(tintedColor, contrastingColor) < ratio &&
                tintedColor != darkColor
            ) {
                tintedColor = tintColor(tintedColor, saturationChange, lightnessChange)
            }
            return tintedColor
        }

        /**
         * Works in HSL and clamps saturation and lightness to 0..1, so repeated calls settle at
         * the bounds; a lightness of 0.005 with -0.01 clamps to 0. The input's alpha is restored
         * because HSLToColor returns an opaque color.
         */
        fun tintColor(color: Int, saturationChange: Float, lightnessChange: Float): Int {
            val hsl = floatArrayOf(0f, 0f, 0f)
            CoreColorUtils.colorToHSL(color, hsl)
            hsl[1] = (hsl[1] + saturationChange).coerceIn(0f, 1f)
            hsl[2] = (hsl[2] + lightnessChange).coerceIn(0f, 1f)
            return CoreColorUtils.setAlphaComponent(CoreColorUtils.HSLToColor(hsl), Color.alpha(color))
        }
    }
}
