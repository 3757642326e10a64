package epic.mychart.android.library.springboard;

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
    MY_DOCUMENTS("DocumentCenter");

    private final String mActivityDescriptor;

    BaseFeatureType(String activityDescriptor) {
        mActivityDescriptor = activityDescriptor;
    }

    public String getActivityDescriptor() {
        return mActivityDescriptor;
    }
}
