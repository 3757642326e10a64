/*
 * Handles a failed settings load by showing a long toast when an activity is available, setting
 * the load status to ERROR and telling any attached callbacks.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.widget.Toast;

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.enums.LoadStatus;

class NotificationSettingsLoadErrorListener implements OnWebServiceErrorListener {

    final NotificationSettingsFragment fragment;

    NotificationSettingsLoadErrorListener(NotificationSettingsFragment f) {
        this.fragment = f;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException result) {
        // The fragment may be detached when the service fails, and the toast needs an activity to
        // build from.
        if (fragment.getActivity() != null) {
            Toast.makeText(fragment.getActivity(), R.string.wp_todo_personalize_service_load_notification_settings_failed, Toast.LENGTH_LONG).show();
        }
        // Status is set even while detached, so a host that attaches later can read ERROR from
        // getLoadStatus.
        fragment.loadStatus = LoadStatus.ERROR;
        if (fragment.callbacks != null) {
            fragment.callbacks.onSettingsLoadFailed();
        }
    }
}
