package epic.mychart.android.library.springboard;

import android.content.Context;

import epic.mychart.android.library.R;

/**
 * The library's features as the springboard and the MyChart Now API name them; each carries the
 * activity descriptor MyChart Now lists the feature under (null for one it does not offer).
 */
public enum BaseFeatureType {
    UNSUPPORTED(null),
    CARE_TEAM("CareTeam"),
    QUESTIONNAIRES("Questionnaires"),
    MEDICATIONS_LIST("Medications"),
    TEST_RESULTS_LIST("TestResults"),
    EDUCATION("Education"),
    MY_DOCUMENTS("DocumentCenter"),
    ACCOUNT_SETTINGS(null, R.string.acct_account_settings_title);

    private final String mActivityDescriptor;
    private final int mNameId;

    BaseFeatureType(String activityDescriptor) {
        this(activityDescriptor, 0);
    }

    BaseFeatureType(String activityDescriptor, int nameId) {
        mActivityDescriptor = activityDescriptor;
        mNameId = nameId;
    }

    /**
     * @return The feature's name as the screens title it, or an empty string for a feature that
     * has none.
     */
    public String getName(Context context) {
        return mNameId == 0 ? "" : context.getString(mNameId);
    }

    public String getActivityDescriptor() {
        return mActivityDescriptor;
    }
}
