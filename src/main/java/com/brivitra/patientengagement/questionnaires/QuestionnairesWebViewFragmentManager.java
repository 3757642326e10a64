package com.brivitra.patientengagement.questionnaires;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;

/**
 * Manager of the questionnaire web screens; the answering screen's manager adds what happens when
 * a questionnaire is done.
 */
public class QuestionnairesWebViewFragmentManager extends MyChartWebViewFragmentManager {
}
