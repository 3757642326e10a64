/*
 * Handles a successful settings load by replacing the fragment's settings with the response's
 * settings for the current patient context, marking the load completed and notifying any attached
 * callbacks.
 */
package com.brivitra.patientengagement.todo.reminders;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.todo.enums.LoadStatus;
import com.brivitra.patientengagement.todo.models.responses.GetNotificationSettingsResponse;

class NotificationSettingsLoadCompleteListener implements OnWebServiceCompleteListener<GetNotificationSettingsResponse> {

    final NotificationSettingsFragment fragment;

    NotificationSettingsLoadCompleteListener(NotificationSettingsFragment f) {
        this.fragment = f;
    }

    @Override
    public void onWebServiceComplete(GetNotificationSettingsResponse result) {
        fragment.settings = result.getSettings(fragment.getPatientContext());
        fragment.loadStatus = LoadStatus.COMPLETED;
        // Callbacks are cleared in onDetach, so a load finishing while detached still stores the
        // settings but notifies no one.
        if (fragment.callbacks != null) {
            fragment.callbacks.onSettingsLoaded();
        }
    }

}
