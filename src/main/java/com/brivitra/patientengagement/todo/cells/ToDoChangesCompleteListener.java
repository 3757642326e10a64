package com.brivitra.patientengagement.todo.cells;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.todo.models.responses.ToDoChangesResponse;

/**
 * Keeps the loaded changes and hands them to the host.
 */
class ToDoChangesCompleteListener implements OnWebServiceCompleteListener<ToDoChangesResponse> {
    final ToDoFragment fragment;

    ToDoChangesCompleteListener(ToDoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onWebServiceComplete(ToDoChangesResponse response) {
        fragment.itemList = response;
        if (fragment.errorListener != null) {
            fragment.errorListener.onDataLoaded(response);
        }
        fragment.notifyListUpdated();
    }
}
