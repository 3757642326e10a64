/*
 * Implements the documents component API: access checks and builders for MyChartWebViewFragment
 * instances aimed at document web endpoints. Each builder packs a MyChartWebArgs with an endpoint
 * name and optional parameters. It pairs the args with a new MyDocumentsWebViewFragmentManager
 * that receives the same patient, or encounter, context. The access checks return a
 * ComponentAccessResult on their own, and the builders do no checking themselves.
 */
package com.brivitra.patientengagement.mydocuments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IMyDocumentsComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Collections;

public class MyDocumentsComponentAPI implements IMyDocumentsComponentAPI {
    @Override
    public Fragment getMyDocumentsFragment(PatientContext patientContext, Context context) {
        // The patient context fills both context arguments. The endpoint is "documentcenter", with
        // no extra parameters.
        MyChartWebArgs webArgs = new MyChartWebArgs(patientContext, patientContext, "documentcenter", null);
        MyDocumentsWebViewFragmentManager fragmentManager = new MyDocumentsWebViewFragmentManager();
        fragmentManager.setPatientContext(patientContext);
        // The title comes from the organization's custom string or the default resource, and the
        // fragment shows a close button.
        return MyChartWebViewFragment.newInstance(webArgs, fragmentManager, getMyDocumentsTitle(context), MyChartWebViewFragment.ButtonStyle.CLOSE);
    }

    @Override
    public Fragment getDocumentCollectorFragment(PatientContext patientContext, Context context, String epicUri) {
        // The caller's URI is passed as a single "epichttp" parameter to the "handleepichttp"
        // endpoint. The fragment gets a null title.
        Parameter params = new Parameter("epichttp", epicUri);
        MyChartWebArgs webArgs = new MyChartWebArgs(patientContext, patientContext, "handleepichttp", Collections.singletonList(params));
        MyDocumentsWebViewFragmentManager fragmentManager = new MyDocumentsWebViewFragmentManager();
        fragmentManager.setPatientContext(patientContext);
        return MyChartWebViewFragment.newInstance(webArgs, fragmentManager,null, MyChartWebViewFragment.ButtonStyle.CLOSE);
    }

    @Override
    public ComponentAccessResult hasAccessForDocumentCollector(PatientContext patientContext) {
        IPEOrganization organization = patientContext.getOrganization();
        IPEPatient patient = patientContext.getPatient();

        if(organization == null || patient == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        if(patient.hasSecurityPoint("VIEWDOCS") && patient.hasSecurityPoint("ESIGNDOCUMENTS")) {
            return ComponentAccessResult.ACCESS_ALLOWED;
        }
        return ComponentAccessResult.MISSING_SECURITY;
    }

    @Override
    public ComponentAccessResult hasAccessForMyDocuments(PatientContext patientContext) {
        IPEOrganization organization = patientContext.getOrganization();
        IPEPatient patient = patientContext.getPatient();

        if(organization == null || patient == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        if(!organization.isFeatureAvailable(SupportedFeature.MO_MY_DOCUMENTS)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        if(!patient.hasSecurityPoint("MYDOCUMENTS")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Fragment getInpatientMyDocumentsFragment(EncounterContext encounterContext, Context context, String title, boolean showWebHeader) {
        IPEEncounter ipeEncounter = encounterContext.getEncounter();
        if (ipeEncounter == null) {
            return null;
        } else {
            ArrayList<Parameter> params = new ArrayList<>();
            // The encounter's identifier and universal identifier go to the web page as the
            // NowEncounterCSN and NowEncounterUCI parameters.
            params.add(new Parameter("NowEncounterCSN", ipeEncounter.getIdentifier()));
            params.add(new Parameter("NowEncounterUCI", ipeEncounter.getUniversalIdentifier()));
            String endpoint = "documentcenter";
            // With showWebHeader true the endpoint becomes "documentcenteradmission"; otherwise it
            // stays "documentcenter".
            if (showWebHeader) {
                endpoint = "documentcenteradmission";
            }
            MyChartWebArgs webArgs = new MyChartWebArgs(encounterContext, encounterContext, encounterContext, endpoint, params);
            MyDocumentsWebViewFragmentManager fragManager = new MyDocumentsWebViewFragmentManager();
            fragManager.setEncounterContext(encounterContext);
            // The encounter context is passed as the patient context too, so the manager gets both
            // from one object.
            fragManager.setPatientContext(encounterContext);

            return MyChartWebViewFragment.newInstance(webArgs, fragManager, title, MyChartWebViewFragment.ButtonStyle.NONE);
        }
    }

    /**
     * Reads the organization from the global ContextProvider, not from any patient context passed
     * to the builders. A null, empty or whitespace-only custom string, for example "  ", falls
     * back to the wp_mydocuments_activity_title resource.
     */
    private String getMyDocumentsTitle(Context context) {
        String myDocuments = "";
        // Ensure we do have a valid organization
        if ((ContextProvider.get().getContext() != null) && (ContextProvider.get().getContext().getOrganization() != null)) {
            myDocuments = ContextProvider
                    .get()
                    .getContext()
                    .getOrganization()
                    .getCustomString(context, IPEOrganization.OrganizationCustomString.MyDocuments);
        }

        // Make sure we have at least a non empty string, else return a default string
        return StringUtils.isNullOrWhiteSpace(myDocuments) ? context.getResources().getString(R.string.wp_mydocuments_activity_title) : myDocuments;
    }
}
