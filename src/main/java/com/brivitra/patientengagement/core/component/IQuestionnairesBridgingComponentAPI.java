package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface defining the functionality for patient assigned questionnaires.
 */
@Keep
public interface IQuestionnairesBridgingComponentAPI extends IComponentAPI {

    /**
     * @return An Intent for the questionnaire screen, or null when the patient has no access.
     */
    Intent getPatientAssignedQuestionnaireActivityIntent(PatientContext patientContext, Context context,
                                                         String organizationID, String questionnaireID, String eventCSN);

    ComponentAccessResult hasAccessForQuestionnaireActivity(PatientContext patientContext);
}
