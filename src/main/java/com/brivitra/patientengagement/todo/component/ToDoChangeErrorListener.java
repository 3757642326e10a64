package com.brivitra.patientengagement.todo.component;

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/*package*/ class ToDoChangeErrorListener implements OnWebServiceErrorListener {
    final ToDoComponentAPI api;

    ToDoChangeErrorListener(ToDoComponentAPI api) {
        this.api = api;
    }

    /**
     * Marking a change as viewed is fire-and-forget, so no message is shown on failure.
     */
    @Override
    public void onWebServiceError(WebServiceFailedException e) {
        // Errors are ignored here.
    }
}
