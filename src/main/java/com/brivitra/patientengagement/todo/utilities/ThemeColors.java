/*
 * Chooses header and background colors and raw-animation and drawable resource ids by time of day,
 * unless the applied theme turns the to-do theme off. In that case the color getters read the
 * branded theme and the resource getters return 0. Both values live in static state set by
 * applyTheme: before it runs, themeOff is false and the time-of-day values are used.
 * getCurrentTimeOfDay maps the device clock to the TimeOfDay that callers pass in.
 */
package com.brivitra.patientengagement.todo.utilities;

import android.content.Context;

import androidx.core.graphics.ColorUtils;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.todo.R;

import java.util.Calendar;

/**
 * States:
 * If theme is off, use the branded theme values
 * If not:
 *   - Morning (5:00 am to 9:59am)
 *   - Midday (10:00am to 5:59pm)
 *   - Night (6:00pm to 4:59am)
 */
public class ThemeColors {
    public enum TimeOfDay {
        Morning,
        Midday,
        Night
    }

    /**
     * Shared by all callers and changed only by applyTheme with a non-null theme; while themeOff
     * is true, the branded color getters call theme.
     */
    private static boolean themeOff;
    private static IPETheme theme;

    /**
     * Scales each 0..1 channel to 0..255 and rounds to nearest by adding 0.5 before truncating,
     * with alpha fixed at 255. Example: (1.0, 0.87, 0.65) gives 255, 222.35→222 and 166.25→166, so
     * the result is 0xFFFFDEA6.
     */
    private static int toRgb(float r, float g, float b) {
        return 0xff000000 |
                (int) ((r * 255.0f) + 0.5f) << 16 |
            (int) ((g * 255.0f) + 0.5f) << 8 |
            (int) ((b * 255.0f) + 0.5f);
    }

    public static int getBackgroundColor(Context c, ThemeColors.TimeOfDay todTheme) {
        if (themeOff) {
            return theme.getBrandedColor(c, IPETheme.BrandedColor.BACKGROUND_COLOR);
        }

        int color = 0;
        // A null todTheme throws NullPointerException at the switch; the default branch leaves 0.
        switch (todTheme) {
            case Morning:
                color = toRgb(1.0f, 0.87f, 0.65f);
                break;
            case Midday:
                color = toRgb(0.78f, 0.91f, 1.0f);
                break;
            case Night:
                color = toRgb(0.11f, 0.18f, 0.36f);
                break;
            default:
                break;
        }
        return color;
    }

    /**
     * todTheme is not used, so every time of day gets the same animation.
     */
    public static int getFooterAnimation(ThemeColors.TimeOfDay todTheme) {
        if (themeOff) {
            return 0;
        }
        return R.raw.companion_footer_feature_animation;
    }

    public static int getFooterDrawable(ThemeColors.TimeOfDay todTheme) {
        if (themeOff) {
            return 0;
        }
        switch (todTheme) {
            case Morning:
                return R.drawable.companion_morning_footer;
            case Midday:
                return R.drawable.companion_afternoon_footer;
            case Night:
                return R.drawable.companion_night_footer;
            default:
                return 0;
        }
    }

    public static ThemeColors.TimeOfDay getCurrentTimeOfDay() {
        // Uses the default time zone. Hours 5–9 are Morning, 10–17 Midday and the rest Night; for
        // example 9:59 is Morning and 18:00 is Night.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour >= 5 && hour < 10) {
            return ThemeColors.TimeOfDay.Morning;
        } else if (hour >= 10 && hour < 18) {
            return ThemeColors.TimeOfDay.Midday;
        } else {
            return ThemeColors.TimeOfDay.Night;
        }
    }

    public static int getHeaderTextColor(Context c, ThemeColors.TimeOfDay todTheme) {
        if (themeOff) {
            return theme.getBrandedColor(c, IPETheme.BrandedColor.HEADER_TEXT_COLOR);
        }

        int color = 0;
        switch (todTheme) {
            case Morning:
                color = toRgb(0.77f, 0.09f, 0.27f);
                break;
            case Midday:
                color = toRgb(0.05f, 0.41f, 0.67f);
                break;
            case Night:
                color = toRgb(0.71f, 0.71f, 1.0f);
                break;
            default:
                break;
        }
        return color;
    }

    public static int getHeaderSubtextColor(Context c, ThemeColors.TimeOfDay todTheme) {
        if (themeOff) {
            // Alpha 76 of 255, about 30% opacity, on the branded header text color.
            return ColorUtils.setAlphaComponent(theme.getBrandedColor(c, IPETheme.BrandedColor.HEADER_TEXT_COLOR), 76);
        }

        int color = 0;
        switch (todTheme) {
            case Morning:
                color = toRgb(0.94f, 0.58f, 0.66f);
                break;
            case Midday:
                color = toRgb(0.27f, 0.67f, 0.95f);
                break;
            case Night:
                color = toRgb(0.42f, 0.42f, 0.72f);
                break;
            default:
                break;
        }
        return color;
    }

    public static int getHeaderBaseAnimation(ThemeColors.TimeOfDay todTheme) {
        if (themeOff) {
            return 0;
        }
        switch (todTheme) {
            case Morning:
                return R.raw.companion_morning_header_base_animation;
            case Midday:
                return R.raw.companion_midday_header_base_animation;
            case Night:
                return R.raw.companion_night_header_base_animation;
            default:
                return 0;
        }
    }

    public static int getHeaderFeatureAnimation(ThemeColors.TimeOfDay todTheme) {
        if (themeOff) {
            return 0;
        }
        switch (todTheme) {
            case Morning:
                return R.raw.companion_morning_header_feature_animation;
            case Midday:
                return R.raw.companion_midday_header_feature_animation;
            case Night:
                return R.raw.companion_night_header_feature_animation;
            default:
                return 0;
        }
    }

    public static void applyTheme(Context context, IPETheme theme) {
        // A null theme is ignored and leaves the previous theme and flag in place.
        if (theme != null) {
            ThemeColors.theme = theme;
            themeOff = theme.shouldTurnOffToDoTheme(context);
        }
    }
}
