package com.brivitra.patientengagement.todo.models.responses;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.models.NotificationSettings;
import com.google.gson.annotations.SerializedName;

/**
 * Response carrying the patient's To Do notification settings.
 */
public class GetNotificationSettingsResponse {

    @SerializedName("Settings")
    private NotificationSettings settings;

    /**
     * Never null: a response without settings gives all options off.
     */
    public NotificationSettings getSettings(PatientContext patientContext) {
        return settings != null ? settings : new NotificationSettings();
    }
}
