package com.brivitra.patientengagement.todo.component;

import android.content.Context;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.todo.models.responses.SuccessResponse;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

/*package*/ class ToDoChangeCompleteListener implements OnWebServiceCompleteListener<SuccessResponse> {
    final ToDoComponentAPI api;
    final Context context;

    ToDoChangeCompleteListener(ToDoComponentAPI api, Context context) {
        this.api = api;
        this.context = context;
    }

    @Override
    public void onWebServiceComplete(SuccessResponse response) {
        // Listeners are only notified when the server reports success.
        if (response.isSuccess()) {
            ToDoUtils.notifyToDoChangesUpdated(context);
        }
    }
}
