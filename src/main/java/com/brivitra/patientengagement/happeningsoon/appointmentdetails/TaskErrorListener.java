package com.brivitra.patientengagement.happeningsoon.appointmentdetails;

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * Routes any web service error to the fragment, dropping the exception itself.
 */
class TaskErrorListener implements OnWebServiceErrorListener {
    final TaskDetailsFragment fragment;

    TaskErrorListener(TaskDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException exception) {
        fragment.onLoadFailed();
    }
}
