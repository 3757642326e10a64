package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface defining the test result detail component functionality.
 */
@Keep
public interface ITestResultDetailComponentAPI extends IComponentAPI {

    /**
     * @return An Intent for the detail screen of the test result, or null when it can't be shown.
     */
    Intent getTestResultDetailIntent(PatientContext patientContext, EncounterContext encounterContext, Context context,
                                     String id, String name, IOrganizationInfo organizationInfo,
                                     String identifierExtendedAttributeNum, String activityTitle);

    ComponentAccessResult hasAccessToTestResultDetails(PatientContext patientContext, IOrganizationInfo organizationInfo);
}
