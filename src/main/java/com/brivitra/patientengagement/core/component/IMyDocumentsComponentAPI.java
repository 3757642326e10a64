package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface defining the document centre component functionality.
 */
@Keep
public interface IMyDocumentsComponentAPI extends IComponentAPI {

    ComponentAccessResult hasAccessForMyDocuments(PatientContext patientContext);

    ComponentAccessResult hasAccessForDocumentCollector(PatientContext patientContext);

    Fragment getMyDocumentsFragment(PatientContext patientContext, Context context);

    Fragment getDocumentCollectorFragment(PatientContext patientContext, Context context, String epicUri);

    Fragment getInpatientMyDocumentsFragment(EncounterContext encounterContext, Context context, String title,
                                             boolean showWebHeader);
}
