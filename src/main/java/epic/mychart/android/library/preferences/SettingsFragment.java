/*
 * Builds the settings screen from the wp_preferences XML and wires its preferences. The screenshot
 * switch is set from MyChartManager and given ScreenshotPreferenceListener, and the custom locale
 * field gets LocalePreferenceListener. The About and tool tip preferences open their own dialog
 * fragments. getChartManager is also how the screenshot listener reaches MyChartManager.
 */
package epic.mychart.android.library.preferences;

import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.tooltips.ToolTipDialogFragment;

public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.wp_preferences);

        // The cast and the calls that follow assume the XML always contains the screenshot switch;
        // a missing key would fail here.
        SwitchPreference screenshotPref = (SwitchPreference) findPreference(getString(R.string
                .wp_key_preferences_screenshots));
        //Initiate the screenshot switch based on the current value.
        screenshotPref.setChecked(getChartManager().isScreenshotEnabledInternal());
        screenshotPref.setOnPreferenceChangeListener(new ScreenshotPreferenceListener(this));

        EditTextPreference customLocalePreference =
                (EditTextPreference) findPreference(getString(R.string
                        .wp_key_preferences_custom_locale));
        // The custom locale field may be absent from the XML, so it is wired only when found.
        if (customLocalePreference != null) {
            customLocalePreference.setOnPreferenceChangeListener(new LocalePreferenceListener(this));
        }

    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {

        // Keys are compared with string resources, so the XML keys must use the same resource
        // values for these branches to match.
        if (preference.getKey().equals(getString(R.string.wp_key_preferences_about))) {
            AboutDialogFragment settingsDialogFragment = AboutDialogFragment.newInstance(this);
            // The tag string names the fragment in the fragment manager; showing the box again
            // with the same tag adds another instance.
            settingsDialogFragment.show(getFragmentManager(), ".preferences.WPPreferenceFragment.AboutFragment");

        } else if (preference.getKey().equals(getString(R.string.wp_key_preferences_tool_tip))) {
            ToolTipDialogFragment toolTipFragment = ToolTipDialogFragment.newInstance();
            toolTipFragment.show(getFragmentManager(), "tool tips");

        } else {
            // Any other dialog preference falls back to the library's standard dialog.
            super.onDisplayPreferenceDialog(preference);
        }
    }

    /**
     * Returns null when MyChartManager.getMyChartManager throws, after printing the exception;
     * callers here dereference the result directly.
     */
    final MyChartManager getChartManager() {
        MyChartManager chartManager = null;
        try {
            chartManager = MyChartManager.getMyChartManager();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return chartManager;
    }
}
