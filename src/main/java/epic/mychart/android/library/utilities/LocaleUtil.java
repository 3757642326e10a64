package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.format.DateFormat;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * The library's two locales: the language locale its text is shown in, and the formatter locale
 * used for dates and numbers. Both follow the device.
 */
public final class LocaleUtil {

    private LocaleUtil() {
    }

    public static Locale getLocale() {
        return getLanguageLocale();
    }

    public static Locale getLanguageLocale() {
        return Locale.getDefault();
    }

    public static Locale getFormatterLocale() {
        return getLanguageLocale();
    }

    public static boolean isArabicLocale() {
        return "ar".equals(getLanguageLocale().getLanguage());
    }

    /**
     * True when the language writes the month before the day of the week in a full date.
     */
    public static boolean isOrderMonthWeekday() {
        String pattern = DateFormat.getBestDateTimePattern(getLanguageLocale(), "EEEEMMMMd");
        int month = pattern.indexOf('M');
        int weekday = pattern.indexOf('E');
        return month >= 0 && weekday >= 0 && month < weekday;
    }

    public static NumberFormat getNumberFormat() {
        return NumberFormat.getInstance(getFormatterLocale());
    }

    /**
     * Puts the language locale into the resources' configuration, so their strings follow it.
     */
    @SuppressWarnings("deprecation")
    public static void applyLocale(Resources resources) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(getLanguageLocale());
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static void applyLocale(Context context) {
        applyLocale(context.getResources());
    }

    /**
     * Applies the language locale to the resources and, with setDefault, makes it the process's
     * default locale as well.
     */
    public static void updateLocale(Resources resources, boolean setDefault) {
        if (setDefault) {
            Locale.setDefault(getLanguageLocale());
        }
        applyLocale(resources);
    }
}
