package com.brivitra.patientengagement.todo.component;

import android.content.Context;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;

/*package*/ class ToDoUpdateErrorListener implements OnWebServiceErrorListener {
    final ToDoComponentAPI api;
    final Context context;

    ToDoUpdateErrorListener(ToDoComponentAPI api, Context context) {
        this.api = api;
        this.context = context;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException e) {
        // No toast is shown when the context passed in at construction is null, so the failure
        // passes silently.
        if (context != null) {
            ToastUtil.makeText(
                    context,
                    R.string.wp_todo_service_puttask_failed,
                    Toast.LENGTH_LONG
            ).show();
        }
    }
}
