/*
 * Handles a failed groups-and-time-zone fetch: it shows the long generic server-error toast, marks
 * the owning ReminderDataFragment as failed and notifies its callbacks when they are attached.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;

class FetchErrorListener implements OnWebServiceErrorListener{
    final ReminderDataFragment fragment;

    FetchErrorListener(ReminderDataFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException wse) {

        ToastUtil.makeText(fragment.getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_LONG).show();
        // The state is recorded first, so a parent that attaches later can read loadState -1
        // instead of waiting on a callback that already fired.
        fragment.loadState = -1;
        if(fragment.callbacks != null) {
            fragment.callbacks.onFetchError();
        }
    }
}
