/*
 * Applies the language the user typed in the custom locale setting. The text is split on a dash
 * into a language and an optional country, and the resulting Locale, or null, is passed to
 * MyChartManager as both the language override and the formatter override.
 */
package epic.mychart.android.library.preferences;

import androidx.preference.Preference;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.customobjects.MyChartManager;

import java.util.Locale;

class LocalePreferenceListener implements Preference.OnPreferenceChangeListener {

    private final SettingsFragment fragment;

    LocalePreferenceListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Stays null for empty or whitespace input and for text with more than one dash, and null
        // is then what both overrides receive.
        Locale customLocale = null;
        String languageAndCountry = newValue != null ? newValue.toString() : null;
        if (!StringUtils.isNullOrWhiteSpace(languageAndCountry)) {

            //Values will be in the format of "en" or "en-US"
            String[] values = languageAndCountry.split("-");
            // Example: "en-US" splits into two parts and gives Locale("en", "US"); "fr" gives one
            // part and Locale("fr"); "a-b-c" gives three parts and matches neither branch.
            if (values.length == 2) {
                customLocale = new Locale(values[0], values[1]);
            } else if (values.length == 1) {
                customLocale = new Locale(values[0]);
            }
        }
        // A failure from either setter is printed and ignored, so a failure in the first setter
        // also skips the second.
        try {
            MyChartManager.getMyChartManager().setLanguageLocaleOverrideInternal(preference.getContext(),
                    customLocale);
            MyChartManager.getMyChartManager().setFormatterLocaleOverrideInternal(preference.getContext(),
                    customLocale);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true always lets the preference store the new text, even when it produced no
        // Locale.
        return true;
    }
}
