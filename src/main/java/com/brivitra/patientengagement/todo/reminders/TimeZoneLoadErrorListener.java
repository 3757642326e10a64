package com.brivitra.patientengagement.todo.reminders;

import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * Shows a server-error toast and ends the loading state of the time zone list, which stays empty.
 */
class TimeZoneLoadErrorListener implements OnWebServiceErrorListener {

    final TimeZoneSelectionFragment fragment;

    TimeZoneLoadErrorListener(TimeZoneSelectionFragment f) {
        this.fragment = f;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException exception) {
        if (fragment.getContext() != null) {
            ToastUtil.makeGenericServerErrorText(fragment.getContext(), Toast.LENGTH_LONG).show();
        }
        fragment.dataLoaded = true;
        fragment.showResults();
    }
}
