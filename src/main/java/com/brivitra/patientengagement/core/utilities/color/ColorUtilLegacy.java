package com.brivitra.patientengagement.core.utilities.color;

import android.content.Context;
import android.graphics.Color;

import java.util.Locale;

/**
 * Colour arithmetic behind ColorUtil: CSS colour parsing, contrast and tints.
 */
public final class ColorUtilLegacy {

    private ColorUtilLegacy() {
    }

    /**
     * Parses a CSS colour, "rgba(r, g, b, a)", "rgb(r, g, b)" or "#rrggbb"; anything else gives
     * transparent black (0).
     */
    public static int parseRGBAString(String rgbaString) {
        if (rgbaString == null) {
            return 0;
        }
        String value = rgbaString.trim().toLowerCase(Locale.US);
        try {
            if (value.startsWith("#")) {
                return Color.parseColor(value);
            }
            int open = value.indexOf('(');
            int close = value.lastIndexOf(')');
            if (open < 0 || close < open) {
                return 0;
            }
            String[] parts = value.substring(open + 1, close).split(",");
            int red = Integer.parseInt(parts[0].trim());
            int green = Integer.parseInt(parts[1].trim());
            int blue = Integer.parseInt(parts[2].trim());
            int alpha = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
            return argb(alpha, red, green, blue);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static int argb(int alpha, int red, int green, int blue) {
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * True when dark text reads better than white text on the colour (by its luminance).
     */
    public static boolean isContrastingTextColorDark(Context context, int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5;
    }

    public static int getContrastingTextColor(Context context, int color) {
        return isContrastingTextColorDark(context, color) ? Color.BLACK : Color.WHITE;
    }

    /**
     * The colour's hue with the given HSV saturation and brightness.
     */
    public static int getTintedColor(int color, float saturation, float brightness) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = saturation;
        hsv[2] = brightness;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static int saturate(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = Math.min(1f, hsv[1] * factor);
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * Moves the colour towards white by the factor (0 keeps it, 1 gives white).
     */
    public static int lighten(int color, float factor) {
        return Color.argb(Color.alpha(color),
                Math.round(Color.red(color) + (255 - Color.red(color)) * factor),
                Math.round(Color.green(color) + (255 - Color.green(color)) * factor),
                Math.round(Color.blue(color) + (255 - Color.blue(color)) * factor));
    }

    /**
     * The overlay colour laid over the background with opacity p (0 to 1).
     */
    public static int applyTransparency(int overlayColor, int backgroundColor, float p) {
        return Color.rgb(
                Math.round(Color.red(overlayColor) * p + Color.red(backgroundColor) * (1 - p)),
                Math.round(Color.green(overlayColor) * p + Color.green(backgroundColor) * (1 - p)),
                Math.round(Color.blue(overlayColor) * p + Color.blue(backgroundColor) * (1 - p)));
    }
}
