package com.brivitra.patientengagement.todo.utilities;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;

import java.util.TimeZone;

/**
 * Checks and helpers shared by the To Do screens.
 */
public class ToDoUtils {

    /**
     * Whether the patient's organization lets the patient personalize reminder groups (times and
     * time zone).
     */
    public static boolean isRemindersEnabled(PatientContext patientContext) {
        return isFeatureAvailable(patientContext, SupportedFeature.MYC3_PERSONALIZATION);
    }

    /**
     * Whether the patient's organization has To Do notification settings.
     */
    public static boolean isNotificationsEnabled(PatientContext patientContext) {
        return isFeatureAvailable(patientContext, SupportedFeature.MYC3_NOTIFICATION_SETTINGS);
    }

    /**
     * Whether the patient's To Do notification settings can be saved.
     */
    public static boolean canEditNotificationSettings(PatientContext patientContext) {
        return isNotificationsEnabled(patientContext);
    }

    /**
     * The device's current time zone.
     */
    public static TimeZoneInfo getDeviceTimeZone() {
        return new TimeZoneInfo(TimeZone.getDefault().getID());
    }

    private static boolean isFeatureAvailable(PatientContext patientContext, SupportedFeature feature) {
        if (patientContext == null || patientContext.getPatient() == null) {
            return false;
        }
        IPEOrganization organization = patientContext.getOrganization();
        return organization != null && organization.isFeatureAvailable(feature);
    }
}
