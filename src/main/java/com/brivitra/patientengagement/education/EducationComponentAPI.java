package com.brivitra.patientengagement.education;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IEducationWebViewComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * The education component: opens a patient's (or a visit's) education, either one topic's page or
 * the list of the titles assigned to them.
 */
public class EducationComponentAPI implements IEducationWebViewComponentAPI {

    @Override
    public Intent getEducationActivityIntent(PatientContext patientContext, Context context, String topicId, String topicTitle,
                                             String suggestedLinkId, String typeOfEngagementAction) {
        if (context == null || hasAccessForEducationActivity(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return EducationActivity.makeIntent(context, patientContext, topicId, topicTitle, suggestedLinkId, typeOfEngagementAction);
    }

    @Override
    public ComponentAccessResult hasAccessForEducationActivity(PatientContext patientContext) {
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getUser() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }
}
