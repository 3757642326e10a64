/*
 * Handles a failed reminder-time save: it shows the save-failed toast, clears the fragment's
 * saving flag and passes the reminder id to onSaveTimeError so the parent knows which reminder
 * failed.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;

class SaveTimeErrorListener implements OnWebServiceErrorListener{
    final ReminderDataFragment fragment;
    /**
     * Kept so the error callback can name the reminder whose save failed; the group's stored time
     * is not changed on this path.
     */
    final String reminderId;

    SaveTimeErrorListener(ReminderDataFragment fragment, String reminderId){
        this.fragment = fragment;
        this.reminderId = reminderId;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException wse) {
        ToastUtil.makeText(fragment.getContext(), R.string.wp_todo_personalize_save_failed, Toast.LENGTH_LONG).show();
        fragment.saving = false;
        if(fragment.callbacks != null){
            fragment.callbacks.onSaveTimeError(reminderId);
        }
    }
}
