package com.brivitra.patientengagement.todo.cells;

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * Reporting viewed tasks is fire-and-forget, so a failure shows nothing.
 */
class TaskEventsErrorListener implements OnWebServiceErrorListener {
    final ToDoFragment fragment;

    TaskEventsErrorListener(ToDoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException exception) {
        // Errors are ignored.
    }
}
