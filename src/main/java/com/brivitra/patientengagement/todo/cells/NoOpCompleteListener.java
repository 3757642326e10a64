package com.brivitra.patientengagement.todo.cells;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.todo.models.responses.SuccessResponse;

/**
 * When we ignore the response after a successful web service call.
 */
class NoOpCompleteListener implements OnWebServiceCompleteListener<SuccessResponse> {
    /**
     * Held but never read; the response is discarded.
     */
    final ToDoListFragment fragment;

    NoOpCompleteListener(ToDoListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onWebServiceComplete(SuccessResponse response) {}
}
