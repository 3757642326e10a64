/*
 * Shows an outpatient provider's details in an alert dialog and turns the detail view's hide,
 * schedule and message actions into requests or navigation. The provider, patient context and hide
 * permission come from the arguments set in newInstance and are read in onCreate. onCreateDialog
 * asks the messages and appointment components whether messaging and scheduling are allowed, and
 * passes that to ProviderDetailView. Hide requests report back through
 * OutpatientDetailCompleteListener and OutpatientDetailErrorListener to the target fragment, which
 * must implement ProviderDialogListener. Every action dismisses the dialog.
 */
package com.brivitra.patientengagement.careteam.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.careteam.CareTeamServiceFactory;
import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.members.OutpatientCareTeamProvider;
import com.brivitra.patientengagement.careteam.status.CareTeamStatus;
import com.brivitra.patientengagement.careteam.views.ProviderDetailView;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagesComponentAPI;
import com.brivitra.patientengagement.core.component.INativeMessagesComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class OutpatientProviderDetailFragment extends DialogFragment implements ProviderDetailView.ProviderActionListener {

    private static final String KEY_PATIENT_CONTEXT = "com.brivitra.patientengagement.careteam.fragments.OutpatientProviderDetailFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_PROVIDER = "com.brivitra.patientengagement.careteam.fragments.OutpatientProviderDetailFragment.KEY_PROVIDER";
    private static final String KEY_CAN_HIDE_PROVIDER = "com.brivitra.patientengagement.careteam.fragments.OutpatientProviderDetailFragment.KEY_CAN_HIDE_PROVIDER";

    /**
     * Implemented by the target fragment; the hide-request listeners call onProviderHidden on
     * success and onProviderHideFailed on error.
     */
    public interface ProviderDialogListener {
        void onProviderHidden();
        void onProviderHideFailed();
    }

    private PatientContext patientContext;
    private OutpatientCareTeamProvider provider;
    private boolean canHideProvider;
    /**
     * Package-private so the hide-request listeners can reach it; it is set in onAttach.
     */
    ProviderDialogListener listener;


    /**
     * Creates an instance of the Outpatient Provider Detail fragment (dialog).
     *
     * @param patientContext Patient context.
     * @param provider       An instance of OutpatientCareTeamProvider to display.
     * @param canHideProvider Can hide provider.
     */
    public static OutpatientProviderDetailFragment newInstance(@NonNull PatientContext patientContext,
                                                               @NonNull OutpatientCareTeamProvider provider,
                                                               boolean canHideProvider) {
        OutpatientProviderDetailFragment toReturn = new OutpatientProviderDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putParcelable(KEY_PROVIDER, provider);
        args.putBoolean(KEY_CAN_HIDE_PROVIDER, canHideProvider);
        toReturn.setArguments(args);
        return toReturn;
    }

    @Override
    public void onHideProviderClicked(OutpatientCareTeamProvider provider) {
        // Toggles visibility: a Hidden provider is sent NoStatus, and any other status is sent
        // Hidden.
        CareTeamStatus status = CareTeamStatus.Hidden;
        if (provider.getCareTeamStatus() == CareTeamStatus.Hidden) {
            status = CareTeamStatus.NoStatus;
        }
        WebService service = CareTeamServiceFactory.getService().updateCareTeamStatus(patientContext, provider.getProviderID(), status);
        // The chosen status goes to the completion listener, so the provider object changes only
        // after the server accepts it.
        service.setCompleteListener(new OutpatientDetailCompleteListener(this, provider, status))
                .setErrorListener(new OutpatientDetailErrorListener(this))
                .run();
        // The dialog closes without waiting for the response; the outcome reaches the target
        // fragment through listener.
        dismiss();
    }

    @Override
    public void onScheduleClicked(final OutpatientCareTeamProvider provider) {
        IAppointmentComponentAPI apiProvider = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Appointment, IAppointmentComponentAPI.class);

        // Scheduling gets the copy made by copyForDirectSchedule, not the dialog's own provider
        // object.
        OutpatientCareTeamProvider providerCopy = provider.copyForDirectSchedule();
        // Without a registered appointment component nothing starts, but the dialog is still
        // dismissed.
        if (apiProvider != null) {
            startActivity(apiProvider.getCareTeamSchedulingIntent(getContext(), providerCopy));
        }
        dismiss();
    }

    @Override
    public void onMessageClicked(final OutpatientCareTeamProvider provider) {
        // External-organization providers without comm center access go to native messaging; every
        // other provider goes through the medadvice deep link.
        if (provider.isExternalOrganization() && !provider.hasAccessToCommCenter()) {
            INativeMessagesComponentAPI nativeMessagesApi = ComponentAPIProvider.getComponentAPIProvider().get(
                    ComponentAPIKey.NativeMessages, INativeMessagesComponentAPI.class);
            if (nativeMessagesApi != null) {
                startActivity(nativeMessagesApi.getNativeProviderMessageIntent(patientContext, getContext(), provider));
            }
        } else {
            Gson gson = new Gson();
            // The message copy is serialized to JSON and URL-encoded as UTF-8 so it can be passed
            // as the provider parameter of the deep link.
            String jsonProvider = gson.toJson(provider.copyForMessage());
            HashMap<String, String> parameters = new HashMap<>();
            try {
                parameters.put("provider", URLEncoder.encode(jsonProvider, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Will default to No Provider
            }
            IDeepLinkComponentAPI deepLinkApi =
                    ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IDeepLinkComponentAPI.class);
            if (deepLinkApi != null) {
                deepLinkApi.launchActivity(getActivity(), patientContext.getPatient(),
                        deepLinkApi.constructEpicHttpDeepLinkUrl("medadvice", parameters), null);
            }
        }
        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener must be the target fragment and must implement ProviderDialogListener; any
        // other target throws IllegalArgumentException when the dialog attaches.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof ProviderDialogListener) {
            listener = (ProviderDialogListener) targetFragment;
        } else {
            throw new IllegalArgumentException(targetFragment.toString() + " must implement " + ProviderDialogListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Missing arguments leave these fields null, and onCreateDialog then builds a dialog
        // without content.
        if (args != null) {
            patientContext = args.getParcelable(KEY_PATIENT_CONTEXT);
            provider = args.getParcelable(KEY_PROVIDER);
            canHideProvider = args.getBoolean(KEY_CAN_HIDE_PROVIDER);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());

        // Without a context, provider or patient context, the dialog gets no content view and no
        // OK button.
        if (getContext() != null && provider != null && patientContext != null) {
            IMessagesComponentAPI messagesApi = ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.Messages, IMessagesComponentAPI.class);
            // Messaging is offered only when the messages component exists and returns
            // ACCESS_ALLOWED; any other result, or no component, turns it off. Scheduling is
            // decided the same way.
            boolean canComm = messagesApi != null && messagesApi.hasAccessForSendingMedicalAdviceMessage(patientContext)
                    == ComponentAccessResult.ACCESS_ALLOWED;

            IAppointmentComponentAPI appointmentsAPI = ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.Appointment, IAppointmentComponentAPI.class);
            boolean canSchedule = appointmentsAPI != null && appointmentsAPI.hasAccessForWebScheduling()
                    == ComponentAccessResult.ACCESS_ALLOWED;

            ProviderDetailView view = new ProviderDetailView(getContext(), provider,
                    patientContext, canComm, canSchedule, canHideProvider);
            // This fragment receives the detail view's hide, schedule and message clicks.
            view.setActionListener(this);

            alertBuilder.setPositiveButton(R.string.wp_generic_ok, new ProviderDetailOkClickListener(this));
            alertBuilder.setView(view.getView());
        }
        return alertBuilder.create();
    }
}
