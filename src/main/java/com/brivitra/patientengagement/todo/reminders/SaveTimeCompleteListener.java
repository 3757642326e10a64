/*
 * On a successful reminder-time save, applies the seconds-after-midnight value to the matching
 * group, clears saving and reports the reminder id to attached callbacks.
 */
package com.brivitra.patientengagement.todo.reminders;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.todo.models.responses.SuccessResponse;

class SaveTimeCompleteListener implements OnWebServiceCompleteListener<SuccessResponse> {
    final ReminderDataFragment fragment;
    final String reminderId;
    final int time;

    SaveTimeCompleteListener(ReminderDataFragment fragment, String reminderId, int time){
        this.fragment = fragment;
        this.reminderId = reminderId;
        this.time = time;
    }

    @Override
    public void onWebServiceComplete(SuccessResponse response) {
        // The local group changes only after the server accepts the time, so a failed save leaves
        // the stored time as it was.
        fragment.applyTimeToGroup(reminderId, time);
        fragment.saving = false;
        if(fragment.callbacks != null){
            fragment.callbacks.onSaveTimeComplete(reminderId);
        }
    }
}
