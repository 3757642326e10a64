package epic.mychart.android.library.api.enums;

/**
 * Activities that MyChart Now offers during a visit.
 */
public enum WPAPIMyChartNowActivity {
    CARE_TEAM,
    QUESTIONNAIRES,
    MEDICATIONS,
    TEST_RESULTS,
    EDUCATION,
    DOCUMENT_CENTER
}
