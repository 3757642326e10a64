package com.brivitra.patientengagement.core.component;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface defining the test results component functionality.
 */
@Keep
public interface ITestResultsComponentAPI extends IComponentAPI {

    ComponentAccessResult hasAccessForOutpatientTestResults(@Nullable PatientContext patientContext);

    ComponentAccessResult hasAccessForInpatientTestResults(@Nullable PatientContext patientContext);

    Fragment getTestResultsFragment(@Nullable PatientContext patientContext, @Nullable String resultOrder);

    Fragment getTestResultsFragment(@Nullable EncounterContext encounterContext, @Nullable String resultOrder);

    /**
     * @return The local broadcast action sent when a result has been viewed.
     */
    String getTestResultViewedNotification();
}
