package com.brivitra.patientengagement.core.pdfviewer;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.io.Serializable;

/**
 * What the screen that opens a PEPdfLoaderFragment does around the load: it travels in the
 * fragment's arguments, so it must be serializable.
 */
public interface IPDFLoaderHandler extends Serializable {

    /** Records that the patient's document was viewed. */
    void handleAudit(@Nullable PatientContext patientContext, @Nullable String dcsID);

    /** Called once the document shows. */
    void afterDataLoaded(@Nullable PatientContext patientContext, Context context);

    /** The document could not be loaded or shown. */
    void handleError(@Nullable Activity activity, @Nullable IComponentHost componentHost);
}
