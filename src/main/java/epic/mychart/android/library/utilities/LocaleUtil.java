package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.format.DateFormat;

import epic.mychart.android.library.prelogin.WebServer;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

/**
 * The library's two locales: the language locale its text is shown in, and the formatter locale
 * used for dates and numbers. Both follow the device.
 */
public final class LocaleUtil {

    private static Locale sLanguageLocale;
    private static Locale sFormatterLocale;
    private static Locale sLanguageLocaleOverride;
    private static Locale sFormatterLocaleOverride;

    private LocaleUtil() {
    }

    public static Locale getLocale() {
        return getLanguageLocale();
    }

    public static Locale getLanguageLocale() {
        if (sLanguageLocaleOverride != null) {
            return sLanguageLocaleOverride;
        }
        return sLanguageLocale != null ? sLanguageLocale : Locale.getDefault();
    }

    public static Locale getFormatterLocale() {
        if (sFormatterLocaleOverride != null) {
            return sFormatterLocaleOverride;
        }
        return sFormatterLocale != null ? sFormatterLocale : getLanguageLocale();
    }

    /**
     * The locales the user chose in the app's preferences win over the device's and the server's;
     * null clears the choice.
     */
    public static void setLanguageLocaleOverride(Locale locale) {
        sLanguageLocaleOverride = locale;
    }

    public static void setFormatterLocaleOverride(Locale locale) {
        sFormatterLocaleOverride = locale;
    }

    /**
     * Sets both locales from the server's options: the device's language when the server allows
     * it (ALLOWEDLANGUAGES), else the server's DEFAULTLANGUAGE; the formatter locale is the
     * server's FORMATTERLOCALE when set, else the language locale. Then applies them to resources.
     */
    public static void configureLocales(WebServer server, Resources resources) {
        Map<String, String> options = server.getOptions();
        String deviceLanguage = Locale.getDefault().getLanguage();
        String allowed = options.get("ALLOWEDLANGUAGES");
        sLanguageLocale = null;
        if (allowed != null && !Arrays.asList(allowed.toLowerCase(Locale.US).split("\\s*,\\s*")).contains(deviceLanguage)) {
            String defaultLanguage = options.get("DEFAULTLANGUAGE");
            sLanguageLocale = Locale.forLanguageTag(defaultLanguage != null ? defaultLanguage : allowed.split(",")[0].trim());
        }
        String formatterLocale = options.get("FORMATTERLOCALE");
        sFormatterLocale = formatterLocale != null ? Locale.forLanguageTag(formatterLocale.replace('_', '-')) : null;
        applyLocale(resources);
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
