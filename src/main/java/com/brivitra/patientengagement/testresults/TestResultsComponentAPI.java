/*
 * Serves as the test results component's entry point: it supplies the notification name posted
 * when a result is viewed, builds the results fragment from either an encounter or a patient
 * context, and checks access for inpatient and outpatient results. Both fragment getters return
 * null instead of a fragment when the context they need is absent, so callers must handle null.
 * Each access check returns the first failing condition in a fixed order: authentication first,
 * then the security point, then (inpatient only) server feature support.
 */
package com.brivitra.patientengagement.testresults;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.testresults.ui.TestResultsFragment;

public class TestResultsComponentAPI implements ITestResultsComponentAPI {

    @Override
    public String getTestResultViewedNotification() {
        return "EpicWP.notification.WPNotificationViewedTestResult";
    }

    @Override
    public Fragment getTestResultsFragment(@Nullable EncounterContext encounterContext, @Nullable String resultOrder) {
        Fragment fragment = null;
        // The encounter form also needs a patient on the context. The patient form below checks
        // only the context itself.
        if (encounterContext != null && encounterContext.getPatient() != null) {
            fragment = TestResultsFragment.newInstance(encounterContext, resultOrder);
        }

        return fragment;
    }

    @Override
    public Fragment getTestResultsFragment(@Nullable PatientContext patientContext, @Nullable String resultOrder) {
        Fragment fragment = null;
        if (patientContext != null) {
            fragment = TestResultsFragment.newInstance(patientContext, resultOrder);
        }
        return fragment;
    }

    @Override
    public ComponentAccessResult hasAccessForInpatientTestResults(
            @Nullable PatientContext patientContext) {

        // A missing context, patient or organization counts as not signed in. This check comes
        // first so the later calls can read the patient and organization without null checks.
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        // Here the security point denies access when present. Because it is tested before feature
        // support, a denied patient on an older server gets MISSING_SECURITY, not
        // MISSING_SERVER_UPDATE.
        if (patientContext.getPatient().hasSecurityPoint("DENYBEDSIDERESULTS")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        if (!patientContext.getOrganization().isFeatureAvailable(SupportedFeature.TEST_RESULTS)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public ComponentAccessResult hasAccessForOutpatientTestResults(
            @Nullable PatientContext patientContext) {

        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        // Outpatient access works the other way round: the point must be present to grant access,
        // and there is no server feature check.
        if (!patientContext.getPatient().hasSecurityPoint("LABS")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }
}
