package epic.mychart.android.library.personalize;

/**
 * Notified when the user changed a preference on the personalize screen.
 */
interface PreferenceChangeListener {
    void onPreferenceChanged();
}
