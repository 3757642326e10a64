/*
 * Shows the details screen for one timeline event. newInstance stores the encounter context and
 * event as arguments, and onAttach requires the host activity to be an IComponentHost.
 * onViewCreated reads the arguments, attaches an AppointmentDetailsAdapter and calls loadDetails.
 * loadDetails picks a request by event type and registers listeners that call back into
 * showAppointmentDetails, showSurgeryDetails or onLoadFailed, which toggle the loading indicator
 * and error label. Provider taps in the adapter return through onProviderClick and open a bio from
 * the care team component.
 */
package com.brivitra.patientengagement.happeningsoon.appointmentdetails;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.happeningsoon.AppointmentWebServiceProvider;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.listener.ClickHandler;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.Event;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.EventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.Provider;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.SurgeryDetailsResponse;

public class AppointmentDetailsFragment extends Fragment implements ClickHandler {
    /**
     * Keys written by newInstance and read back in onViewCreated; both sides must use these same
     * constants.
     */
    private static final String ENCOUNTER_CONTEXT_KEY = ".happeningSoon.AppointmentDetailsFragment#EncounterContext";
    private static final String EVENT_KEY = ".happeningSoon.AppointmentDetailsFragment#Event";

    private EncounterContext encounterContext;
    private Event appointmentEvent;
    private View loadingIndicator;
    private TextView errorLabel;
    private RecyclerView detailsRecyclerView;
    /**
     * Set in onAttach. Later used for failure handling, the title and launching the provider bio.
     */
    private IComponentHost componentHost;

    /**
     * The arguments are only read in onViewCreated, so details are fetched again each time the
     * view is created.
     */
    public static Fragment newInstance(EncounterContext context, Event event) {
        Fragment fragment = new AppointmentDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ENCOUNTER_CONTEXT_KEY, context);
        args.putParcelable(EVENT_KEY, event);
        fragment.setArguments(args);
        return fragment;
    }

    private void hideErrorLabel() {
        errorLabel.setVisibility(View.GONE);
    }

    /**
     * Called from AppointmentCompleteListener. If the RecyclerView holds another adapter nothing
     * is rebuilt, but the indicator and error label are still hidden.
     */
    void showAppointmentDetails(EventDetailsResponse details) {
        if (detailsRecyclerView.getAdapter() != null && detailsRecyclerView.getAdapter() instanceof AppointmentDetailsAdapter) {
            ((AppointmentDetailsAdapter) detailsRecyclerView.getAdapter()).setAppointmentDetails(details.getEventDetails());
        }
        hideLoadingAndError();
    }

    /**
     * Called from SurgeryCompleteListener. It uses the same adapter check and the same hiding of
     * indicator and error.
     */
    void showSurgeryDetails(SurgeryDetailsResponse details) {
        if (detailsRecyclerView.getAdapter() != null && detailsRecyclerView.getAdapter() instanceof AppointmentDetailsAdapter) {
            ((AppointmentDetailsAdapter) detailsRecyclerView.getAdapter()).setSurgeryDetails(details.getSurgeryDetails());
        }
        hideLoadingAndError();
    }

    private void hideLoadingIndicator() {
        loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * Looks up the care team component at tap time. If none is registered or it returns no
     * fragment, the tap does nothing; otherwise the bio opens as an information popover.
     */
    private void showProviderBio(Provider provider) {
        ICareTeamComponentAPI componentAPI =
                ComponentAPIProvider.getComponentAPIProvider().get(
                        ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);

        if (componentAPI != null) {
            Fragment fragment = componentAPI.getProviderBioFragment(encounterContext, provider.getProviderID());
            if (fragment != null) {
                componentHost.launchComponentFragment(fragment, NavigationType.INFORMATION_POPOVER);
            }
        }
    }


    private void loadDetails() {
        // The indicator becomes visible before any check. Only showAppointmentDetails,
        // showSurgeryDetails, onLoadFailed or the HOV branch hide it again.
        showLoadingIndicator();
        if (encounterContext.getEncounter() != null && appointmentEvent != null) {
            // The encounter's identifier and universal identifier serve as the patient and
            // organization IDs for both request types.
            String patientID = encounterContext.getEncounter().getIdentifier();
            String organizationID = encounterContext.getEncounter().getUniversalIdentifier();

            switch (appointmentEvent.getType()) {
                case APPOINTMENT:
                    // Success and error listeners are attached before run, and each holds this
                    // fragment to call back into.
                    AppointmentWebServiceProvider.getInstance()
                            .getAppointmentDetails(encounterContext, patientID, organizationID, appointmentEvent.getEventId())
                            .setCompleteListener(new AppointmentCompleteListener(this))
                            .setErrorListener(new DetailsErrorListener(this))
                            .run();

                    break;

                // HOV appointments make no request. The list keeps only the header row built from
                // the event.
                case HOV_APPOINTMENT:
                    showHovFallback();
                    break;
                case SURGERY:
                    AppointmentWebServiceProvider.getInstance()
                            .getSurgeryDetails(encounterContext, patientID, organizationID, appointmentEvent.getEventId())
                            .setCompleteListener(new SurgeryCompleteListener(this))
                            .setErrorListener(new SurgeryErrorListener(this))
                            .run();
                    break;
                default:
                    // Nothing to load for other event types
                    break;
            }
        }
    }

    /**
     * Shared failure path for both error listeners and for complete listeners that got no details.
     * The host gets the first chance to handle it, with no exception passed, and the generic
     * server error shows only when the host returns false.
     */
    final void onLoadFailed() {
        hideLoadingIndicator();
        if (!componentHost.handleWebServiceTaskFailed(null)) {
            showServerError();
        }
    }

    private void showHovFallback() {
        hideLoadingAndError();
    }

    private void hideLoadingAndError() {
        hideLoadingIndicator();
        hideErrorLabel();
    }

    private void showServerError() {
        // The label becomes visible even when no context is available to set its text.
        errorLabel.setVisibility(View.VISIBLE);
        if (getContext() != null) {
            errorLabel.setText(getContext().getString(R.string.wp_generic_servererror));
        }
    }

    private void showLoadingIndicator() {
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProviderClick(Provider provider) {
        showProviderBio(provider);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast here because onLoadFailed and showProviderBio use componentHost without a
        // null check.
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost)context;
        } else {
            throw new IllegalStateException("AppointmentDetailsFragment requires a component host");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(com.brivitra.patientengagement.happeningsoon.R.layout.timeline_appointment_details_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the host title on every resume, and only while attached to a context.
        if (componentHost != null && getContext() != null) {
            componentHost.setComponentTitle(getContext().getString(com.brivitra.patientengagement.happeningsoon.R.string.wp_happening_soon_details_view_title));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Because the arguments are read here, encounterContext and appointmentEvent stay null
            // until the view exists.
            encounterContext = args.getParcelable(ENCOUNTER_CONTEXT_KEY);
            appointmentEvent = args.getParcelable(EVENT_KEY);
            // Paints the root with the organization theme's background colour when the encounter
            // has an organization.
            if (encounterContext.getOrganization() != null) {
                view.setBackgroundColor(encounterContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        }
        loadingIndicator = view.findViewById(com.brivitra.patientengagement.happeningsoon.R.id.timeline_event_details_loading_indicator);
        errorLabel = (TextView)view.findViewById(com.brivitra.patientengagement.happeningsoon.R.id.timeline_event_details_error_label);

        detailsRecyclerView = (RecyclerView) view.findViewById(com.brivitra.patientengagement.happeningsoon.R.id.wp_appointment_details_recyclerview);
        // The fragment is passed twice: once as the provider click handler and once as the
        // adapter's fallback for a context.
        AppointmentDetailsAdapter adapter = new AppointmentDetailsAdapter(encounterContext, getContext(), appointmentEvent, this, componentHost, this);
        detailsRecyclerView.setAdapter(adapter);
        // Loading starts after the adapter is attached, because the success callbacks look for an
        // AppointmentDetailsAdapter on the RecyclerView.
        loadDetails();
    }
}
