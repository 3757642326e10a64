/*
 * Turns screenshots on or off by flipping the setting stored in MyChartManager, reached through
 * SettingsFragment.getChartManager.
 */
package epic.mychart.android.library.preferences;

import androidx.preference.Preference;

/**
 * Enables or disables screenshots
 */
class ScreenshotPreferenceListener implements Preference.OnPreferenceChangeListener {

    final SettingsFragment fragment;

    ScreenshotPreferenceListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) { //NOPMD
        // The switch's new value is ignored; the stored state is read and inverted, so the switch
        // and the stored state must start in agreement, as onCreatePreferences ensures.
        boolean enabled = !fragment.getChartManager().isScreenshotEnabledInternal();
        fragment.getChartManager().setScreenshotEnabledInternal(fragment.getActivity(), enabled);
        return true;
    }
}
