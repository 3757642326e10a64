package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface defining the functionality of a Component which deals with any appointment related components.
 */
@Keep
public interface IAppointmentComponentAPI extends IComponentAPI {

    /**
     * Gets an activity Intent to start an ECheckin activity for the given encounter.
     *
     * @param context the context to use to create the intent.
     * @param encounterId the encounter Id from an ECheckin capable appointment
     * @return an intent that will start an activity with ECheckinFragment.
     */
    Intent getEcheckinActivityIntent(PatientContext patientContext, Context context, String encounterId);

    /**
     * Checks if the user has access to echeckin on the given organization, global and private features checks are done.
     *
     * @param patientContext the organization to check if the feature is available on
     * @return a ComponentAccessResult which encapsulates whether the user has access to use eCheckin and, if not, a reason why
     */
    ComponentAccessResult hasAccessForEcheckinActivity(PatientContext patientContext);
    
    /**
     * Returns an activity Intent to switch to the Care Team Scheduling Activity.
     *
     * @param context - Context to use to create the intent.
     * @param member - Care Team Member
     * @return an intent that will start CareTeamSchedulingActivity
     */
    Intent getCareTeamSchedulingIntent(Context context, IAppointmentProvider member);

    /**
     * The interface that identifies the API the provider must expose in order to be directly scheduled.
     */
    interface IAppointmentProvider {
        /**
         * Information about the organization this member exists in.
         *
         * @return information about the organization this member exists in.
         */
        PEOrganizationInfo getPEOrganization();

        /**
         * Get the id (or user id) for this member.
         *
         * @return the id (or user id) for this member
         */
        String getId();

        /**
         * Whether or not this member can be directly scheduled with.
         *
         * @return whether or not this member can be directly scheduled with
         */
        boolean canDirectSchedule();
    }

    /**
     * Returns an activity intent to switch to the Future Appointment Details Activity.
     *
     * @param context       the context to use to create the intent
     * @param appointmentId the appointment id of the appointment to display
     * @param appointmentCsn the appointment csn of the appointment to display
     * @param patientContext the patient context for the appointment being viewed
     * @return an intent that will start a future appointment details activity
     */
    Intent getFutureAppointmentActivityIntent(PatientContext patientContext, Context context, String appointmentId, String appointmentCsn);

    /**
     * Checks if the user has access to FutureAppointementDetails.
     * Global, organization, and private features checks are done.
     *
     * @param patientContext contextual information about the selected patient
     * @return a ComponentAccessResult which encapsulates whether the user has access to use FutureAppointmentDetails and, if not, a reason why
     */
    ComponentAccessResult hasAccessForFutureAppointmentActivity(PatientContext patientContext);

    /**
     * Checks if the user has access to Web Scheduling.
     * Global and feature checks are done.
     * @return a ComponentAccessResult which encapsulates whether the user has access to use Web Scheduling and, if not, a reason why
     */
    ComponentAccessResult hasAccessForWebScheduling();

}
