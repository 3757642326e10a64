package com.brivitra.patientengagement.todo.cells;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.todo.models.responses.SuccessResponse;

/**
 * Updates the host once the server has taken the viewed tasks.
 */
class TaskEventsCompleteListener implements OnWebServiceCompleteListener<SuccessResponse> {
    final ToDoFragment fragment;

    TaskEventsCompleteListener(ToDoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onWebServiceComplete(SuccessResponse response) {
        if (response.isSuccess()) {
            fragment.notifyListUpdated();
        }
    }
}
