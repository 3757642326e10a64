package com.brivitra.patientengagement.core.component;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface defining the functionality of a Component which deals with the Care Team.
 */
@Keep
public interface ICareTeamComponentAPI extends IComponentAPI {

    /**
     * Returns a Fragment containing the user's encounter-based treatment team listing as well as the inpatient providers.
     * @see ICareTeamComponentAPI#getTreatmentTeamListFragment for the treatment team listing alone
     *
     * @param context the EncounterContext to get the treatment team for
     * @param treatmentTeamHeading the string title for the treatment team section of the page
     * @return a TreatmentTeamFragment that will display the treatment team of the given encounter
     */
    Fragment getTreatmentTeamFragment(@NonNull EncounterContext context, String treatmentTeamHeading);

    /**
     * Returns a Fragment containing the user's encounter-based treatment team.
     *
     * @param context the EncounterContext to get the treatment team for
     * @param treatmentTeamTitle the string title for the treatment team section of the page
     * @return a TreatmentTeamListFragment that will display the treatment team of the given encounter
     */
    Fragment getTreatmentTeamListFragment(@NonNull EncounterContext context, String treatmentTeamTitle);

    /**
     * Returns a fullscreen treatment team Fragment for the given Patient Context and Encounter ID.
     *
     * @param patientContext the PatientContext to get the treatment team for
     * @param encounterCsn the encounter CSN of the encounter to use
     * @return a AllCareTeamFragment that will display the treatment team of the given patient
     */
    Fragment getFullscreenCareTeamFragment(@NonNull PatientContext patientContext, @Nullable String encounterCsn);

    /**
     * Returns an instance of the ProviderBioFragment which displays bio information for a single
     * provider.
     *
     * @param encounterContext the context of the patient and encounter.
     * @param providerId the provider to display.
     * @return a ProviderBioFragment which will show the bio of the given provider.
     */
    Fragment getProviderBioFragment(@NonNull EncounterContext encounterContext, @NonNull String providerId);

    /**
     * Checks if the user has access to the Care Team, global and private features checks are done.
     *
     * @param patientContext the patient context to check if the feature is available on
     * @return a ComponentAccessResult which encapsulates whether the user has access to use the Care Team and, if not, a reason why
     */
    ComponentAccessResult hasAccessForCareTeam(@Nullable PatientContext patientContext);

    /**
     * Checks if the user has access to the Treatment Team, organization is available and global/private features are checked.
     *
     * @param encounterContext contextual information about the selected patient and current encounter
     * @return a ComponentAccessResult which encapsulates whether the user has access to use the Treatment Team and, if not, a reason why
     */
    ComponentAccessResult hasAccessForTreatmentTeam(@Nullable EncounterContext encounterContext);

    /**
     * Checks if the user has access to the provider bio, there are organization, global and private feature checks.
     *
     * @param encounterContext contextual information about the selected patient and current encounter
     * @return a ComponentAccessResult which encapsulates whether the user has access to view the provider bio and, if not, a reason why
     */
    ComponentAccessResult hasAccessForProviderBio(@Nullable EncounterContext encounterContext);
}
