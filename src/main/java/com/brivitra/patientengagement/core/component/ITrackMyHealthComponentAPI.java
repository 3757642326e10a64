package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface defining the functionality for the Track My Health screen, where the patient enters
 * flowsheet readings.
 */
@Keep
public interface ITrackMyHealthComponentAPI extends IComponentAPI {

    /**
     * @return An Intent for the Track My Health screen, or null when the patient has no access.
     */
    Intent getTrackMyHealthActivityIntent(PatientContext patientContext, Context context);

    ComponentAccessResult hasAccessForTrackMyHealthActivity(PatientContext patientContext);
}
