package com.brivitra.patientengagement.happeningsoon.appointmentdetails;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.TaskDetailsResponse;

/**
 * Treats a response with no task details the same as a failure, while the fragment is attached.
 */
class TaskCompleteListener implements OnWebServiceCompleteListener<TaskDetailsResponse> {
    final TaskDetailsFragment fragment;

    TaskCompleteListener(TaskDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onWebServiceComplete(TaskDetailsResponse response) {
        if (response == null || response.getTaskDetails() == null) {
            if (fragment.getContext() != null) {
                fragment.onLoadFailed();
            }
        } else {
            fragment.bindDetails(response);
        }
    }
}
