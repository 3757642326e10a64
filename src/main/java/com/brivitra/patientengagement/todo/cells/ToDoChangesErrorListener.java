package com.brivitra.patientengagement.todo.cells;

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * Passes a failed load of the changes on to the host.
 */
class ToDoChangesErrorListener implements OnWebServiceErrorListener {
    final ToDoFragment fragment;

    ToDoChangesErrorListener(ToDoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException exception) {
        if (fragment.errorListener != null) {
            fragment.errorListener.onWebServiceError(exception);
        }
    }
}
