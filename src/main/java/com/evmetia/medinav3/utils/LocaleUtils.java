/*
 * Cuts a locale string at the first '-' and then at the first '_'. For example, "en-US" becomes
 * "en" and "pt_BR" becomes "pt"; a null input throws.
 */
package com.evmetia.medinav3.utils;

public class LocaleUtils {

    private LocaleUtils() {

    }

    public static String getLanguageFromLocale(String localeString) {

        if (localeString.contains("-"))
            localeString = localeString.split("-")[0];
        if (localeString.contains("_"))
            localeString = localeString.split("_")[0];

        return localeString;
    }

}
