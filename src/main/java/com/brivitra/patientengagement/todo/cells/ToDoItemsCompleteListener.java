package com.brivitra.patientengagement.todo.cells;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.todo.models.responses.ToDoResponse;

/**
 * Keeps the loaded To Do items as the fragment's request and builds the list from them.
 */
class ToDoItemsCompleteListener implements OnWebServiceCompleteListener<ToDoResponse> {
    final ToDoFragment fragment;

    ToDoItemsCompleteListener(ToDoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onWebServiceComplete(ToDoResponse response) {
        fragment.loadRequest = response;
        fragment.reloadRequest();
    }
}
