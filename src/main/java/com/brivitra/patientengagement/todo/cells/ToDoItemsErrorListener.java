package com.brivitra.patientengagement.todo.cells;

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * Passes a failed load of the To Do items on to the host.
 */
class ToDoItemsErrorListener implements OnWebServiceErrorListener {
    final ToDoFragment fragment;

    ToDoItemsErrorListener(ToDoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException exception) {
        if (fragment.errorListener != null) {
            fragment.errorListener.onWebServiceError(exception);
        }
    }
}
