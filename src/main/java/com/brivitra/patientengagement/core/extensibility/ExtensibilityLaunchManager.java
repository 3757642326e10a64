/*
 * Resolves an extensibility link through a web service and then opens it in one of three ways:
 * inside the app through the listener, in an external browser, or as an external app.
 * runExtensibilityLinkService builds and runs the request with this object as both its complete
 * and error listener, so the result comes back to onWebServiceComplete or onWebServiceError. The
 * completion handler asks the response for its launch type and dispatches to the matching handler.
 * Progress and failures reach the optional IOnExtensibilityActionListener through notifyListener.
 * If no listener is set, those events and any internal launch are silently dropped.
 */
package com.brivitra.patientengagement.core.extensibility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.extensibility.interfaces.GeneratedExtensibilityWebServiceAPI;
import com.brivitra.patientengagement.core.extensibility.interfaces.IExtensibilityWebServiceListener;
import com.brivitra.patientengagement.core.extensibility.interfaces.IOnExtensibilityActionListener;
import com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse;
import com.brivitra.patientengagement.core.extensibility.models.SmartStyleModel;
import com.brivitra.patientengagement.core.mychartweb.ExternalJumpDialogFragment;
import com.brivitra.patientengagement.core.mychartweb.FileDownloadArgs;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;

public class ExtensibilityLaunchManager implements IExtensibilityWebServiceListener, ExternalJumpDialogFragment.Listener{

    /**
     * Internal events that notifyListener maps one-to-one onto listener callbacks.
     */
    private enum ExtensibilityAction {
        WEB_SERVICE_STARTED,
        WEB_SERVICE_COMPLETE,
        LAUNCH_FAILURE
    }

    private final Context _context;
    private final FragmentActivity _parentActivity;
    private final PatientContext _patientContext;
    private final String _fdiID;
    private final Boolean _fdiIDEncrypted;
    private final String _documentID;
    private final String _ltkID;
    private final String _ltkInst;
    private final SmartStyleModel _smartStyle;
    /**
     * Optional and not final; it must be set before runExtensibilityLinkService or the
     * WEB_SERVICE_STARTED event is lost.
     */
    private IOnExtensibilityActionListener _extensibilityActionListener;

    public ExtensibilityLaunchManager(final Context context,
                                      final FragmentActivity parentActivity,
                                      final PatientContext patientContext,
                                      final String fdiID,
                                      final Boolean fdiIDEncrypted,
                                      final String documentID,
                                      final String ltkID,
                                      final String ltkInst,
                                      final SmartStyleModel smartStyle){
        _context = context;
        _parentActivity = parentActivity;
        _patientContext = patientContext;
        _fdiID = fdiID;
        _fdiIDEncrypted = fdiIDEncrypted;
        _documentID = documentID;
        _ltkID = ltkID;
        _ltkInst = ltkInst;
        _smartStyle = smartStyle;
    }

    public void setExtensibilityActionListener(final IOnExtensibilityActionListener listener){
        _extensibilityActionListener = listener;
    }

    /**
     * Emits WEB_SERVICE_STARTED first, then WEB_SERVICE_COMPLETE once the service calls back or
     * setup throws, followed by either a launch or LAUNCH_FAILURE.
     */
    public void runExtensibilityLinkService(){

        notifyListener(ExtensibilityAction.WEB_SERVICE_STARTED);
        try {
            GeneratedExtensibilityWebServiceAPI webServiceAPI = GeneratedExtensibilityWebServiceAPI.getApi();
            IWebService<GetExtensibleLinkResponse> webservice;
            // An EncounterContext uses the encounter endpoint, and the encounter CSN and UCI
            // parameters are added only when the context actually has an encounter.
            if (_patientContext instanceof EncounterContext) {
                EncounterContext encounterContext = (EncounterContext) _patientContext;
                webservice = webServiceAPI.getExtensibleLinkEncounterContext(encounterContext);

                IPEEncounter encounter = encounterContext.getEncounter();
                if (encounter != null) {
                    webservice.addParameter("NowEncounterCSN", encounter.getIdentifier())
                            .addParameter("NowEncounterUCI", encounter.getUniversalIdentifier());
                }
            } else {
                webservice = webServiceAPI.getExtensibleLinkPatientContext(_patientContext);
            }

            webservice.addParameter("fdiID", _fdiID)
                    .addParameter("fdiIDType", "")
                    .addParameter("serverUniqueID", "")
                    .addParameter("FDIIDEncrypted", _fdiIDEncrypted)
                    .addParameter("DocumentID", _documentID)
                    .addParameter("SmartStyleModel", _smartStyle);

            // The optional ltk parameters are left off entirely when they are null or whitespace,
            // rather than sent blank.
            if (!StringUtils.isNullOrWhiteSpace(_ltkID)) {
                webservice.addParameter("ltkID", _ltkID);
            }

            if (!StringUtils.isNullOrWhiteSpace(_ltkInst)) {
                webservice.addParameter("ltkInst", _ltkInst);
            }

            // Registering this object for both outcomes routes the result into
            // onWebServiceComplete or onWebServiceError.
            webservice.setCompleteListener(this)
                    .setErrorListener(this)
                    .run();
        }
        catch (Exception e){
            //any failure while setting up or running the service is reported as a web service error
            onWebServiceError(null);
        }
    }

    /**
     * WEB_SERVICE_COMPLETE is always sent before any launch or failure, so the listener can end
     * its loading state first.
     */
    @Override
    public void onWebServiceComplete(final GetExtensibleLinkResponse response) {
        notifyListener(ExtensibilityAction.WEB_SERVICE_COMPLETE);

        if (response == null) {
            notifyListener(ExtensibilityAction.LAUNCH_FAILURE);
        }
        else {
            // An UNKNOWN launch type falls into the default branch and is reported as
            // LAUNCH_FAILURE.
            switch (response.launchType()) {
                case WEB_INTERNAL:
                    handleInternalUrl(response.getUrl(), response.getAllowedHosts());
                    break;
                case WEB_EXTERNAL:
                    handleExternalUrl(response.getUrl());
                    break;
                case APP_EXTERNAL:
                    // For app launches the URL carries the package reference. When the URL is
                    // blank, launchType chose APP_EXTERNAL because appStoreUrl is set, so the app
                    // store URL is used instead.
                    String packageName = response.getUrl();
                    if(StringUtils.isNullOrWhiteSpace(packageName)){
                        packageName = response.getAppStoreUrl();
                    }

                    // A null intent from IntentUtil or a missing target activity both end as
                    // LAUNCH_FAILURE inside tryStartExternalApp.
                    tryStartExternalApp(IntentUtil.getExternalAppIntent(_context, packageName));
                    break;
                default:
                    notifyListener(ExtensibilityAction.LAUNCH_FAILURE);
                    break;
            }
        }
    }

    /**
     * The exception is not read. The catch in runExtensibilityLinkService also calls this with
     * null to reuse the same complete-then-failure sequence.
     */
    @Override
    public void onWebServiceError(final WebServiceFailedException e) {
        notifyListener(ExtensibilityAction.WEB_SERVICE_COMPLETE);
        notifyListener(ExtensibilityAction.LAUNCH_FAILURE);
    }

    private void tryStartExternalApp(Intent intent){
        if(intent == null || _parentActivity == null){
            notifyListener(ExtensibilityAction.LAUNCH_FAILURE);
            return;
        }

        try
        {
            _parentActivity.startActivity(intent);
        } catch (ActivityNotFoundException activityNotFoundException)
        {
            notifyListener(ExtensibilityAction.LAUNCH_FAILURE);
        }
    }

    /**
     * With no parent activity this returns without any notification, so the listener gets neither
     * a launch nor a LAUNCH_FAILURE.
     */
    private void handleExternalUrl(String url){

        if(_parentActivity == null){
            return;
        }

        // When TalkBack is on, a confirmation dialog is shown first and the browser opens only
        // from onYesClicked. Otherwise the browser opens immediately.
        if(AccessibilityUtil.isTalkBackEnabled(_parentActivity)){
            ExternalJumpDialogFragment fragment = ExternalJumpDialogFragment.newInstance(
                    ExternalJumpDialogFragment.Action.LAUNCH_APP,
                    Uri.parse(url), null);
            fragment.setListener(this);
            fragment.show(_parentActivity.getSupportFragmentManager(), null);

        }
        else{
            tryStartExternalApp(IntentUtil.getExternalBrowserIntent(Uri.parse(url)));
        }
    }

    /**
     * An internal launch is entirely delegated to the listener along with the response's allowed
     * hosts. Without a listener nothing happens and no failure is reported.
     */
    private void handleInternalUrl(String url, ArrayList<String> allowedHosts){
        if(_extensibilityActionListener != null){
            _extensibilityActionListener.performInternalLaunch(url,allowedHosts);
        }
    }

    /**
     * Only the URI is used; the action and download arguments from the dialog are ignored.
     */
    @Override
    public void onYesClicked(ExternalJumpDialogFragment.Action action, Uri uri, FileDownloadArgs fileDownloadArgs) {
        Intent browserIntent = IntentUtil.getExternalBrowserIntent(uri);
        if(_parentActivity != null) {
            _parentActivity.startActivity(browserIntent);
        }
    }

    /**
     * Declining the dialog just dismisses it and reports no failure.
     */
    @Override
    public void onNoClicked(Uri uri) {
        // No-op
    }

    /**
     * Does nothing when no listener is set.
     */
    private void notifyListener(ExtensibilityAction action){
        if (_extensibilityActionListener != null){
            switch (action) {
                case WEB_SERVICE_STARTED:
                    _extensibilityActionListener.onExtensibilityWebServiceStarted();
                    break;
                case WEB_SERVICE_COMPLETE:
                    _extensibilityActionListener.onExtensibilityWebServiceComplete();
                    break;
                case LAUNCH_FAILURE:
                    _extensibilityActionListener.onLaunchFailure();
                    break;
                default:
                    // No op
                    break;
            }

        }
    }
}
