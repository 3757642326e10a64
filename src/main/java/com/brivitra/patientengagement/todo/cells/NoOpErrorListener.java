/*
 * Web service error callback that discards every failure, so a fire-and-forget request can supply
 * an error listener without handling errors.
 */
package com.brivitra.patientengagement.todo.cells;

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * When we ignore errors, this is where they go.
 */
class NoOpErrorListener implements OnWebServiceErrorListener {
    final ToDoListFragment fragment;

    NoOpErrorListener(ToDoListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The error is dropped without any logging or retry.
     */
    @Override
    public void onWebServiceError(WebServiceFailedException error) {}
}
