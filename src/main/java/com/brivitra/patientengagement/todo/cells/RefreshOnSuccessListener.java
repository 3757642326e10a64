package com.brivitra.patientengagement.todo.cells;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.todo.models.responses.SuccessResponse;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

/**
 * Broadcasts a data change only when the server reports success; a failed response changes
 * nothing.
 */
class RefreshOnSuccessListener implements OnWebServiceCompleteListener<SuccessResponse> {

    final ToDoHostFragment host;

    RefreshOnSuccessListener(ToDoHostFragment host) {
        this.host = host;
    }

    @Override
    public void onWebServiceComplete(SuccessResponse response) {
        if (response.isSuccess()) {
            ToDoUtils.notifyDataChanged(host.getContext());
        }
    }
}
