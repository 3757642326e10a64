/*
 * Handles a failed save by showing a long error toast when an activity is available and telling
 * any attached callbacks; the fragment's cached settings keep their last loaded or saved values.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.widget.Toast;

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;

class NotificationSettingsSaveErrorListener implements OnWebServiceErrorListener {

    final NotificationSettingsFragment fragment;

    NotificationSettingsSaveErrorListener(NotificationSettingsFragment f) {
        this.fragment = f;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException result) {
        // Like the load error handler, only show the toast while attached to an activity.
        if (fragment.getActivity() != null) {
            Toast.makeText(fragment.getActivity(), R.string.wp_todo_personalize_service_save_notification_settings_failed, Toast.LENGTH_LONG).show();
        }
        // Unlike a load failure, no load status is changed, so getLoadStatus keeps its prior value
        // after a failed save.
        if (fragment.callbacks != null) {
            fragment.callbacks.onSettingsSaveFailed();
        }
    }

}
