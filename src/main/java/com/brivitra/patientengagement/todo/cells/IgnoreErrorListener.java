/*
 * Web-service error listener that discards every failure, leaving the UI unchanged and showing no
 * message.
 */
package com.brivitra.patientengagement.todo.cells;

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

class IgnoreErrorListener implements OnWebServiceErrorListener {
    final ToDoHostFragment host;

    IgnoreErrorListener(ToDoHostFragment host) {
        this.host = host;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException exception) {
        // Errors are ignored.
    }
}
