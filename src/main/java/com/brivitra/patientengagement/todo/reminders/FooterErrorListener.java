/*
 * Handles a failed time-zone save started from ReminderDataFragment.saveReminder: it shows the
 * footer service-failed toast, clears the fragment's saving flag and forwards onFooterError to
 * attached callbacks.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;

class FooterErrorListener implements OnWebServiceErrorListener{
    final ReminderDataFragment fragment;

    FooterErrorListener(ReminderDataFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException wse) {
        ToastUtil.makeText(fragment.getContext(), R.string.wp_todo_settings_footer_servicefailed, Toast.LENGTH_LONG).show();
        // Clearing saving lets isSaving() report that no request is in flight; settings keep the
        // old time-zone title because nothing was applied.
        fragment.saving = false;
        if(fragment.callbacks != null){
            fragment.callbacks.onFooterError();
        }
    }
}
