package com.brivitra.patientengagement.todo.component;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.todo.models.responses.SuccessResponse;

/*package*/ class ToDoUpdateCompleteListener implements OnWebServiceCompleteListener<SuccessResponse> {
    final ToDoComponentAPI api;

    ToDoUpdateCompleteListener(ToDoComponentAPI api) {
        this.api = api;
    }

    /**
     * The status is already shown where it was changed, so nothing more is done here.
     */
    @Override
    public void onWebServiceComplete(SuccessResponse response) {
    }
}
