/*
 * After the server accepts the toggle, sets alert-when-time-zone-differs on the fragment's
 * settings to the requested value, clears saving and reports the stored value to attached
 * callbacks.
 */
package com.brivitra.patientengagement.todo.reminders;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.todo.models.responses.SuccessResponse;

class ToggleCompleteListener implements OnWebServiceCompleteListener<SuccessResponse>{
    final ReminderDataFragment fragment;
    final boolean enabled;

    ToggleCompleteListener(ReminderDataFragment fragment, boolean enabled){
        this.fragment = fragment;
        this.enabled = enabled;
    }

    @Override
    public void onWebServiceComplete(SuccessResponse response) {
        // Requires settings to have been loaded by the earlier fetch.
        fragment.settings.setAlertWhenTimeZoneDiffers(enabled);
        fragment.saving = false;
        if(fragment.callbacks != null){
            fragment.callbacks.onToggleComplete(fragment.settings.isAlertWhenTimeZoneDiffers());
        }
    }
}
