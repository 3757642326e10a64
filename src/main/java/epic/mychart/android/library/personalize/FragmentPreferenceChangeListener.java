package epic.mychart.android.library.personalize;

/**
 * Refreshes the personalize screen's menu, so Save is enabled only while there are changes.
 */
class FragmentPreferenceChangeListener implements PreferenceChangeListener {
    final PersonalizeFragment fragment;

    FragmentPreferenceChangeListener(PersonalizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPreferenceChanged() {
        if (fragment.getActivity() != null) {
            fragment.getActivity().invalidateOptionsMenu();
        }
    }
}
