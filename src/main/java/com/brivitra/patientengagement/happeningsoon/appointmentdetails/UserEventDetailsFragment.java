/*
 * Shows one user event: a header bound to the event passed in the arguments, a body text fetched
 * from the web service, and loading and error states. When the view is created, the fragment reads
 * its arguments, places the header and requests the details. UserEventCompleteListener writes the
 * result into the package-private details field and calls onDetailsLoaded, while
 * UserEventErrorListener calls onLoadFailed. The attached context must be an IComponentHost, which
 * sets the title and gets the first chance to handle failures.
 */
package com.brivitra.patientengagement.happeningsoon.appointmentdetails;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.happeningsoon.AppointmentWebServiceProvider;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.Event;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.UserEventDetails;
import com.brivitra.patientengagement.happeningsoon.viewholder.UserEventHeaderViewHolder;

/**
 * A fragment that contains details for a user event.
 * The event header is shown by a {@link UserEventHeaderViewHolder}.
 */
public class UserEventDetailsFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance and onViewCreated; a change to one side must be made on
     * the other.
     */
    private static final String ENCOUNTERCONTEXT_BUNDLE_ARG = ".happeningSoon.UserEventDetailsFragment#EncounterContext";
    private static final String EVENT_BUNDLE_ARG = ".happeningSoon.UserEventDetailsFragment#Event";

    public static Fragment newInstance(@NonNull EncounterContext encounterContext, @NonNull Event event) {
        Fragment fragment = new UserEventDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ENCOUNTERCONTEXT_BUNDLE_ARG, encounterContext);
        args.putParcelable(EVENT_BUNDLE_ARG, event);

        fragment.setArguments(args);

        return fragment;
    }

    private EncounterContext encounterContext;
    private Event event;
    private UserEventHeaderViewHolder headerView;
    private TextView bodyText;
    private View loadingIndicator;
    private TextView errorLabel;
    private IComponentHost componentHost;
    /**
     * Package-private so UserEventCompleteListener can store the fetched details before calling
     * onDetailsLoaded; updateBodyText reads it and expects it to be set by then.
     */
    UserEventDetails details;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (!(context instanceof IComponentHost)) {
            throw new IllegalStateException("UserEventDetailsFragment requires a component host");
        }

        componentHost = (IComponentHost) context;
        // The title is set at attach time, before any view exists, and again in onResume so it
        // comes back when the fragment returns to the front.
        componentHost.setComponentTitle(context.getString(R.string.wp_happening_soon_details_view_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timeline_user_event_details_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (componentHost != null && getContext() != null) {
            componentHost.setComponentTitle(getContext().getString(R.string.wp_happening_soon_details_view_title));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Read with the same keys newInstance used to write them.
            encounterContext = arguments.getParcelable(ENCOUNTERCONTEXT_BUNDLE_ARG);
            event = arguments.getParcelable(EVENT_BUNDLE_ARG);

            if (encounterContext.getOrganization() != null) {
                view.setBackgroundColor(encounterContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        }

        // The header view is built in code from the event; removeAllViews first empties the
        // holder, so the header is its only child.
        headerView = new UserEventHeaderViewHolder(getContext());
        LinearLayout headerHolder = view.findViewById(R.id.event_details_user_event_details_header);
        headerHolder.removeAllViews();
        headerHolder.addView(headerView);
        headerView.bind(event);

        bodyText = view.findViewById(R.id.event_details_user_event_body_text);

        loadingIndicator = view.findViewById(R.id.timeline_event_details_loading_indicator);
        errorLabel = view.findViewById(R.id.timeline_event_details_error_label);

        loadEvent();
    }

    private void loadEvent() {
        showLoading();
        // The indicator is shown first; when there is no encounter or no event, no request is sent
        // and the indicator stays visible.
        if (encounterContext.getEncounter() != null && event != null) {
            String authString = encounterContext.getEncounter().getIdentifier();
            String identifierType = encounterContext.getEncounter().getUniversalIdentifier();
            // Sends the encounter identifier and universal identifier as auth string and
            // identifier type with the event ID; each listener is given this fragment so it can
            // report back.
            AppointmentWebServiceProvider.getInstance().getUserEventDetails(encounterContext, authString, identifierType, event.getEventId())
                    .setCompleteListener(new UserEventCompleteListener(this))
                    .setErrorListener(new UserEventErrorListener(this))
                    .run();
        }
    }

    final void onLoadFailed() {
        hideLoading();
        // The host gets the first chance to handle the failure; the inline error label appears
        // only when the host returns false.
        if (!componentHost.handleWebServiceTaskFailed(null)) {
            showError();
        }
    }

    /**
     * Called only after the listener has stored details, which updateBodyText then reads.
     */
    final void onDetailsLoaded() {
        hideLoading();
        hideErrorLabel();

        updateBodyText();
    }

    private void updateBodyText() {
        // A null or whitespace-only body hides the text view, so a body of three spaces hides it;
        // any other body is shown on a white background.
        if (StringUtils.isNullOrWhiteSpace(details.getBodyText())) {
            bodyText.setVisibility(View.GONE);
        } else {
            bodyText.setText(details.getBodyText());
            bodyText.setBackgroundColor(getResources().getColor(R.color.wp_White));
            bodyText.setVisibility(View.VISIBLE);
        }
    }

    private void hideErrorLabel() {
        errorLabel.setVisibility(View.GONE);
    }

    private void showError() {
        errorLabel.setVisibility(View.VISIBLE);

        if (getContext() != null) {
            errorLabel.setText(getContext().getString(com.brivitra.patientengagement.core.R.string.wp_generic_servererror));
        }
    }

    private void hideLoading() {
        loadingIndicator.setVisibility(View.GONE);
    }

    private void showLoading() {
        loadingIndicator.setVisibility(View.VISIBLE);
    }
}
