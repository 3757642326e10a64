package com.brivitra.patientengagement.mydocuments;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Manager of the documents web screens: keeps the patient, or encounter, whose documents are
 * shown with the manager's args, so a restored screen still names them.
 */
public class MyDocumentsWebViewFragmentManager extends MyChartWebViewFragmentManager {
    private static final String KEY_PATIENT_CONTEXT = "MyDocumentsWebViewFragmentManager.KEY_PATIENT_CONTEXT";
    private static final String KEY_ENCOUNTER_CONTEXT = "MyDocumentsWebViewFragmentManager.KEY_ENCOUNTER_CONTEXT";

    public void setPatientContext(PatientContext patientContext) {
        getArgs().putParcelable(KEY_PATIENT_CONTEXT, patientContext);
    }

    public void setEncounterContext(EncounterContext encounterContext) {
        getArgs().putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
    }
}
