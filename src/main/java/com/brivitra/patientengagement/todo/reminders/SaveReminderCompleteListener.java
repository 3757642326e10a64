/*
 * On a successful time-zone save, writes the saved title into the fragment's settings, clears the
 * saving flag and passes the stored title to onSaveReminderComplete when callbacks are attached.
 */
package com.brivitra.patientengagement.todo.reminders;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.todo.models.responses.SuccessResponse;

class SaveReminderCompleteListener implements OnWebServiceCompleteListener<SuccessResponse>{
    final ReminderDataFragment fragment;
    final String timeZoneTitle;

    SaveReminderCompleteListener(ReminderDataFragment fragment, String timeZoneTitle){
        this.fragment = fragment;
        this.timeZoneTitle = timeZoneTitle;
    }

    @Override
    public void onWebServiceComplete(SuccessResponse response) {
        // Relies on settings having been filled by FetchCompleteListener before the save was
        // started.
        fragment.settings.setTimeZoneTitle(timeZoneTitle);
        fragment.saving = false;
        if(fragment.callbacks != null){
            fragment.callbacks.onSaveReminderComplete(fragment.settings.getTimeZoneTitle());
        }
    }
}
