package com.brivitra.patientengagement.todo.component;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Manager of the To Do web screens (the details of a change): keeps the patient whose change is
 * shown with the manager's args, so a restored screen still names them.
 */
public class ToDoWebViewFragmentManager extends MyChartWebViewFragmentManager {
    private static final String KEY_PATIENT_CONTEXT = "ToDoWebViewFragmentManager.KEY_PATIENT_CONTEXT";

    public ToDoWebViewFragmentManager() {
    }

    public ToDoWebViewFragmentManager(PatientContext patientContext) {
        getArgs().putParcelable(KEY_PATIENT_CONTEXT, patientContext);
    }
}
