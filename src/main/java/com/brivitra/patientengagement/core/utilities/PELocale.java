package com.brivitra.patientengagement.core.utilities;

import java.util.Locale;

/**
 * A locale as the organisation's server names it in its commands, e.g. "en-US".
 */
public class PELocale {

    private final Locale mLocale;

    public PELocale(Locale locale) {
        mLocale = locale;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public String getCommandCode() {
        return mLocale.toLanguageTag();
    }
}
