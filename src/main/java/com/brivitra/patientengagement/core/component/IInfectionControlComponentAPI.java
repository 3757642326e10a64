package com.brivitra.patientengagement.core.component;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface defining the functionality of an Infection Control Component.
 */
@Keep
public interface IInfectionControlComponentAPI extends IComponentAPI {

    /**
     * Returns a fragment for the COVID status component
     *
     * @param patientContext the PatientContext to show the COVID status page for
     * @param encounterCsn the encounter CSN of the encounter to use
     * @return a CovidStatusFragment to display the COVID status page
     */
    Fragment makeCovidStatusFragment(PatientContext patientContext, @Nullable String encounterCsn);

    /**
     * Checks for access to CovidStatusFragment.
     * This will involve both a general access check and a private check.
     *
     * @param patientContext The context the access is for.
     */
    ComponentAccessResult hasAccessForCovidStatus(PatientContext patientContext);

    /**
     * Determines whether the user has access to PatientLabDetailsDatabaseFragment.
     *
     * @param patientContext The context the access is for.
     */
    boolean hasAccessForLabDetails(PatientContext patientContext);
}
