package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.text.BidiFormatter;
import android.text.Html;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.Locale;

/**
 * String helpers used across the library.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(@Nullable CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNullOrWhiteSpace(@Nullable CharSequence value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isEqual(@Nullable String first, @Nullable String second) {
        return first == null ? second == null : first.equals(second);
    }

    public static boolean isEqualIgnoreCase(@Nullable String first, @Nullable String second) {
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }

    /**
     * Compares two links or link parts without regard to their scheme (e.g. epichttp://home and
     * home are the same).
     */
    public static boolean schemeInsensitiveCompare(@Nullable String first, @Nullable String second, boolean ignoreCase) {
        String a = stripScheme(first);
        String b = stripScheme(second);
        return ignoreCase ? isEqualIgnoreCase(a, b) : isEqual(a, b);
    }

    private static String stripScheme(@Nullable String value) {
        if (value == null) {
            return null;
        }
        int index = value.indexOf("://");
        return index >= 0 ? value.substring(index + 3) : value;
    }

    /**
     * @return The value, or null when it is null or only white space.
     */
    @Nullable
    public static String unwrap(@Nullable String value) {
        return isNullOrWhiteSpace(value) ? null : value;
    }

    /**
     * Lower-cases with US rules so that the result does not depend on the device's language.
     */
    public static String usLowerCase(String value) {
        return value.toLowerCase(Locale.US);
    }

    /**
     * @return The text of an HTML fragment without its markup.
     */
    public static String removeHtml(@Nullable String html) {
        if (html == null) {
            return "";
        }
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    /**
     * @return numerator/denominator joined with a fraction slash.
     */
    public static String getFractionString(String numerator, String denominator) {
        return numerator + "\u2044" + denominator;
    }

    /**
     * Formats a string resource with its arguments each wrapped for bidirectional text, so that
     * names and addresses keep their own direction inside a sentence.
     */
    public static String getBidiStringFromResources(Context context, @StringRes int resId, Object... args) {
        BidiFormatter formatter = BidiFormatter.getInstance();
        Object[] wrapped = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            wrapped[i] = args[i] instanceof String ? formatter.unicodeWrap((String) args[i]) : args[i];
        }
        return context.getString(resId, wrapped);
    }

    /**
     * Wraps HTML content in a page whose text direction and alignment follow the device's layout
     * direction.
     */
    public static String wrapHtmlContentInAlignmentCss(Context context, String htmlContent) {
        boolean rtl = context.getResources().getConfiguration().getLayoutDirection() == android.view.View.LAYOUT_DIRECTION_RTL;
        String direction = rtl ? "rtl" : "ltr";
        String align = rtl ? "right" : "left";
        return "<html dir=\"" + direction + "\"><head><style>body{text-align:" + align + ";}</style></head><body>"
                + htmlContent + "</body></html>";
    }
}
