package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface defining the functionality of a component which deals with education web view pages.
 */
@Keep
public interface IEducationWebViewComponentAPI extends IComponentAPI {

    /**
     * Creates an intent that can be used to start an activity that will show an education web page.
     *
     * @param context the context to create the intent
     * @param topicId the topic id to load from the page
     * @param topicTitle the topic title
     * @param suggestedLinkId the suggested link id (optional)
     * @param typeOfEngagementAction the type of engagement action
     * @return the intent that will start an activity for the given params
     */
    Intent getEducationActivityIntent(PatientContext patientContext, Context context, String topicId, String topicTitle,
                                      String suggestedLinkId, String typeOfEngagementAction);

    /**
     * Checks for access to EducationActivity.
     * This will involve both a general access check and a private check.
     *
     * @param patientContext - The context the access is for.
     */
    ComponentAccessResult hasAccessForEducationActivity(PatientContext patientContext);
}
