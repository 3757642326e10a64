/*
 * Finds the display title for one activity in a current-context response. It walks the encounter's
 * features in order and reports the name of the first one whose activity equals the requested one.
 * The name is built from the Android context and the patient context. The listener gets exactly
 * one call per response, with null when the response, its encounter, or a match is missing.
 */
package com.brivitra.patientengagement.mychartnow;

import android.content.Context;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.mychartnow.models.ActivityType;
import com.brivitra.patientengagement.mychartnow.models.EncounterFeature;
import com.brivitra.patientengagement.mychartnow.models.WelcomeInfo;

class TitleCompleteListener implements OnWebServiceCompleteListener<WelcomeInfo>
{
    final OnWebServiceCompleteListener listener;
    final ActivityType activity;
    final Context context;
    final PatientContext patientContext;
    final MyChartNowComponentAPI api;

    TitleCompleteListener(MyChartNowComponentAPI api, OnWebServiceCompleteListener listener, ActivityType activity, Context context, PatientContext patientContext) {
        this.api = api;
        this.listener = listener;
        this.activity = activity;
        this.context = context;
        this.patientContext = patientContext;
    }

    @Override
    public void onWebServiceComplete(WelcomeInfo result)
    {
        if(result == null || result.getEncounter() == null)
        {
            listener.onWebServiceComplete(null);
        }
        else
        {
            // If no feature matches, the listener is called with null.
            for (EncounterFeature feature : result.getEncounter().getFeatures())
            {
                // Enum constants are compared by identity, and the first match ends the loop, so
                // later features with the same activity are ignored.
                if (feature.getActivity() == activity)
                {
                    String name = feature.getName(context, patientContext);
                    listener.onWebServiceComplete(name);
                    return;
                }
            }
            listener.onWebServiceComplete(null);
        }
    }
}
