package com.brivitra.patientengagement.todo.component;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides access to the public classes and methods within the ToDo component.
 */

public class ToDoComponentAPI implements IToDoComponentAPI {
    /**
     * Deep-link entry point: the task ID and instant are passed through into the host fragment's
     * arguments.
     */
    @Override
    public Fragment getToDoFragment(PatientContext patientContext, String deepLinkTaskID, String deepLinkTaskInstant) {
        return ToDoComponentHostFragment.createDeepLinkHost(patientContext, deepLinkTaskID, deepLinkTaskInstant);
    }

    @Override
    public Fragment getToDoFragment(PatientContext patientContext, boolean showToDoChange) {
        return ToDoComponentHostFragment.createChangesHost(patientContext, showToDoChange);
    }

    /**
     * Uses createHost, the only factory that sets the overdue flag to true.
     */
    @Override
    public Fragment getToDoOverdueFragment(PatientContext patientContext) {
        return ToDoComponentHostFragment.createHost(patientContext);
    }

    @Override
    public ComponentAccessResult hasAccessForToDo(PatientContext patientContext) {
        // The checks run in a fixed order, so the first one that fails decides the result.
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        // Any one of the five securities is enough. For example, a patient with only history
        // security and the TO_DO feature gets ACCESS_ALLOWED.
        boolean hasSecurity = ToDoUtils.hasToDoChangesSecurity(patientContext)
                || ToDoUtils.hasToDoTasksSecurity(patientContext)
                || ToDoUtils.hasToDoProgressSecurity(patientContext)
                || ToDoUtils.hasToDoHistorySecurity(patientContext)
                || ToDoUtils.hasToDoSettingsSecurity(patientContext);

        if (!hasSecurity) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        if (!patientContext.getOrganization().isFeatureAvailable(SupportedFeature.TO_DO)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public ComponentAccessResult hasAccessForToDoChangesDetail(PatientContext patientContext) {
        if (patientContext == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // Every result other than ACCESS_ALLOWED from hasAccessForToDo is reported as
        // MISSING_SERVER_UPDATE, including NOT_AUTHENTICATED for a missing patient and
        // MISSING_SECURITY. A missing MO_TO_DO_CHANGE_DETAILS feature gives the same result.
        ComponentAccessResult hasToDoAccess = hasAccessForToDo(patientContext);
        if (hasToDoAccess == ComponentAccessResult.ACCESS_ALLOWED && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.MO_TO_DO_CHANGE_DETAILS)) {
            return ComponentAccessResult.ACCESS_ALLOWED;
        }
        return ComponentAccessResult.MISSING_SERVER_UPDATE;
    }

    @Override
    public void markChangeAsViewed(PatientContext patientContext, Context context, String changeID, String changeDAT, boolean isShared) {
        ToDoComponentApi.getInstance().submitTask(patientContext, changeID, changeDAT, isShared)
                .setCompleteListener(new ToDoChangeCompleteListener(this, context))
                .setErrorListener(new ToDoChangeErrorListener(this))
                .run();
    }

    @Override
    public void updateTaskStatus(PatientContext patientContext, Context context, String taskID, String taskInstant, int taskStatus, int missedReason) {
        if (patientContext != null && patientContext.getPatient() != null) {
            ToDoComponentApi.getInstance().updateStatus(patientContext, taskID, taskInstant, taskStatus, missedReason)
                    .setCompleteListener(new ToDoUpdateCompleteListener(this))
                    .setErrorListener(new ToDoUpdateErrorListener(this, context))
                    .run();
        }
    }

    @Override
    public Bundle getFragmentArgumentsForChangeDetails(PatientContext patientContext, Context context, String changeID, String changeDAT, boolean isEncrypted) {
        String encodedChangeID;
        String encodedChangeDAT;
        try {
            // Both values are form-encoded as UTF-8, so an ID of "a b" becomes "a+b".
            encodedChangeID = URLEncoder.encode(changeID, "UTF-8");
            encodedChangeDAT = URLEncoder.encode(changeDAT, "UTF-8");
        } catch(UnsupportedEncodingException e) {
            return null;
        }

        ArrayList<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("changeId", encodedChangeID));
        parameters.add(new Parameter("changeDAT", encodedChangeDAT));
        // isEncrypted is sent as "1" or "0".
        parameters.add(new Parameter("isEncrypted", isEncrypted ? "1" : "0"));

        MyChartWebArgs myChartWebArgs = new MyChartWebArgs(patientContext, patientContext, "todochangedetails", parameters);

        // The Bundle carries the web args, the change details title and the int value of the CLOSE
        // button style, each under its own string key.
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", myChartWebArgs);
        fragmentArgs.putString("MyChartWebViewFragment.KEY_TITLE", ToDoUtils.getChangeDetailsTitle(context));
        fragmentArgs.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.getValue());
        return fragmentArgs;
    }

    @Override
    public MyChartWebViewFragment getToDoChangeDetailsWebViewFragment(PatientContext patientContext, Context context, String changeID, String changeDAT){
        List<Parameter> paramList = new ArrayList<>();
        paramList.add(new Parameter("changeId", changeID));
        paramList.add(new Parameter("changeDAT", changeDAT));
        MyChartWebArgs webViewArgs = new MyChartWebArgs(patientContext, patientContext, "todochangedetails", paramList, new PEOrganizationInfo());
        return MyChartWebViewFragment.newInstance(webViewArgs, new ToDoWebViewFragmentManager(patientContext), ToDoUtils.getChangeDetailsTitle(context), MyChartWebViewFragment.ButtonStyle.CLOSE);
    }
}
