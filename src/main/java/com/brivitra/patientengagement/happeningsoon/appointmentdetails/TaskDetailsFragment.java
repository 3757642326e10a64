/*
 * Shows the details of one task event. The host activity supplies the title, failure handling and
 * navigation. The arguments bundle carries the encounter context and the event, and a RecyclerView
 * adapter renders them. When the view is created, the fragment reads its arguments, builds the
 * adapter around the event, and starts a details request whose listeners are each given this
 * fragment. A response passed to bindDetails goes into the adapter. A failure goes first to the
 * host and falls back to an inline error label. Provider taps from the adapter open a provider bio
 * supplied by the care-team component.
 */
package com.brivitra.patientengagement.happeningsoon.appointmentdetails;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.handlers.ClickHandler;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.Event;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.Provider;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.TaskDetails;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.TaskDetailsResponse;

/**
 * A fragment that contains details for a task event.
 */
public class TaskDetailsFragment extends Fragment implements ClickHandler {

    /**
     * Bundle keys for the two Parcelable arguments; newInstance writes and onViewCreated reads
     * with the same keys, so both sides must change together.
     */
    private static final String ENCOUNTERCONTEXT_BUNDLE_ARG = ".happeningSoon.TaskDetailsFragment#EncounterContext";
    private static final String EVENT_BUNDLE_ARG = ".happeningSoon.TaskDetailsFragment#Event";

    /**
     * Packs both values as Parcelables into the arguments bundle, so they are still there when the
     * framework recreates the fragment.
     */
    public static TaskDetailsFragment newInstance(@NonNull EncounterContext encounterContext, @NonNull Event event) {
        TaskDetailsFragment fragment = new TaskDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ENCOUNTERCONTEXT_BUNDLE_ARG, encounterContext);
        args.putParcelable(EVENT_BUNDLE_ARG, event);

        fragment.setArguments(args);

        return fragment;
    }

    private EncounterContext encounterContext;
    private Event event;
    private View loadingIndicator;
    private RecyclerView recyclerView;
    private TextView errorLabel;
    /**
     * Set in onAttach to the attached context cast to IComponentHost, and used for the title,
     * failure handling and launching the provider bio.
     */
    private IComponentHost componentHost;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast when the context cannot act as a component host, since onLoadFailed and
        // openProviderBio call the host without checking it.
        if (!(context instanceof IComponentHost)) {
            throw new IllegalStateException("TaskDetailsFragment requires a component host");
        }

        componentHost = (IComponentHost) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.brivitra.patientengagement.happeningsoon.R.layout.timeline_task_details_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is set on every resume, so it comes back when the fragment returns to the
        // front after another screen changed it.
        if (componentHost != null && getContext() != null) {
            componentHost.setComponentTitle(getContext().getString(com.brivitra.patientengagement.happeningsoon.R.string.wp_happening_soon_details_view_title));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments come from newInstance; without them the fields stay null, the adapter receives
        // a null event and loadDetails sends no request.
        Bundle arguments = getArguments();
        if (arguments != null) {
            encounterContext = arguments.getParcelable(ENCOUNTERCONTEXT_BUNDLE_ARG);
            event = arguments.getParcelable(EVENT_BUNDLE_ARG);

            // The root view takes the organization's branded background colour only when an
            // organization is present; otherwise the layout's own background remains.
            if (encounterContext.getOrganization() != null) {
                view.setBackgroundColor(encounterContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        }

        loadingIndicator = view.findViewById(com.brivitra.patientengagement.happeningsoon.R.id.timeline_event_details_loading_indicator);
        recyclerView = view.findViewById(com.brivitra.patientengagement.happeningsoon.R.id.timeline_event_details_recyclerview);
        errorLabel = view.findViewById(com.brivitra.patientengagement.happeningsoon.R.id.timeline_event_details_error_label);

        // The adapter gets the event up front so it can show what is already known, and later
        // receives the fetched details in bindDetails; passing this makes the fragment its
        // ClickHandler.
        TaskDetailsAdapter taskDetailsAdapter = new TaskDetailsAdapter(encounterContext, getContext(), event, this);

        recyclerView.setAdapter(taskDetailsAdapter);

        loadDetails();
    }

    private void loadDetails() {
        // The indicator is shown before the guard, so when the context, event or encounter is
        // absent no request runs and the indicator stays visible.
        showLoading();

        if (encounterContext != null && event != null && encounterContext.getEncounter() != null) {
            // The encounter's identifier and universal identifier are sent as the auth string and
            // identifier type, together with the event ID.
            String authString = encounterContext.getEncounter().getIdentifier();
            String identifierType = encounterContext.getEncounter().getUniversalIdentifier();

            // Both listeners are attached before run() and each is given this fragment, so the
            // outcome can be reported back to it.
            AppointmentWebServiceProvider.getInstance().getEventDetails(encounterContext, authString, identifierType, event.getEventId())
                    .setCompleteListener(new TaskCompleteListener(this))
                    .setErrorListener(new TaskErrorListener(this))
                    .run();
        }
    }

    final void onLoadFailed() {
        hideLoading();
        // The host gets the first chance to handle the failure; the inline error label is shown
        // only when the host returns false.
        if (!componentHost.handleWebServiceTaskFailed(null)) {
            showError();
        }
    }

    void bindDetails(TaskDetailsResponse response) {
        // Details reach the adapter only if it is a TaskDetailsAdapter, but the indicator and
        // error label are hidden either way, so a later success clears an earlier error.
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof TaskDetailsAdapter) {
            TaskDetails details = response.getTaskDetails();
            TaskDetailsAdapter adapter = (TaskDetailsAdapter) recyclerView.getAdapter();
            adapter.setTaskDetails(details);
        }

        hideLoading();
        hideError();
    }

    private void hideError() {
        errorLabel.setVisibility(View.GONE);
    }

    private void showError() {
        errorLabel.setVisibility(View.VISIBLE);

        if (getContext() != null) {
            errorLabel.setText(getContext().getString(R.string.wp_generic_servererror));
        }
    }

    private void hideLoading() {
        loadingIndicator.setVisibility(View.GONE);
    }

    private void showLoading() {
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProviderSelected(Provider provider) {
        openProviderBio(provider);
    }

    private void openProviderBio(Provider provider) {

        // Looks up the care-team component; when it is not registered or returns no bio fragment,
        // the tap does nothing.
        ICareTeamComponentAPI careTeamComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
        if (careTeamComponentAPI != null) {
            Fragment providerBioFragment = careTeamComponentAPI.getProviderBioFragment(encounterContext, provider.getProviderID());
            if (providerBioFragment != null) {
                // The bio opens through the host as an information popover, keyed by the
                // provider's trimmed ID.
                componentHost.launchComponentFragment(providerBioFragment, NavigationType.INFORMATION_POPOVER);
            }
        }
    }
}
