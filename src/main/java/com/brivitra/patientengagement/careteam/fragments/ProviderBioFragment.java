/*
 * Shows one care-team provider's bio as rows of a RecyclerView fed by BioAdapter. Either factory
 * packs the encounter context, an optional provider object, the provider id and the featured flag
 * into the arguments. onCreate unpacks them, preferring a provider restored from saved state, and
 * insists on a component host. onViewCreated then binds a known provider right away or starts a
 * web request, handing this fragment to the request's listeners. The loaded provider is saved with
 * the instance state, so it can be bound again after the fragment is recreated.
 */
package com.brivitra.patientengagement.careteam.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.CareTeamResponse;
import com.brivitra.patientengagement.careteam.CareTeamServiceFactory;
import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.adapters.BioAdapter;
import com.brivitra.patientengagement.careteam.members.CareTeamMemberBio;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * Fragment Class for Provider's Bio. Use {@link ProviderBioFragment#newInstance} to make a new
 * ProviderBioFragment.
 */
public class ProviderBioFragment extends Fragment {
    /**
     * KEY_PROVIDER serves both as an argument key and as the saved-state key written in
     * onSaveInstanceState.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = "com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_PROVIDER = "com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_PROVIDER";
    private static final String KEY_PROVIDER_ID = "com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_PROVIDER_ID";
    private static final String KEY_IS_FEATURED = "com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_IS_FEATURED";

    /**
     * Returns a new instance of ProviderBioFragment.
     *
     * @param encounterContext contextual information about the patient and encounter in context
     * @param member provider whose bio we want to display
     * @param isFeatured whether the provider-to-display is from the featured list
     * @return new fragment for displaying provider bio
     */
    @NonNull
    public static ProviderBioFragment newInstance(@NonNull EncounterContext encounterContext, @NonNull CareTeamMemberBio member, boolean isFeatured) {
        ProviderBioFragment frag = new ProviderBioFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putParcelable(KEY_PROVIDER, member);
        // The id is stored even though the member carries it, because onCreate only reads the
        // arguments when all three keys are present.
        args.putString(KEY_PROVIDER_ID, member.getProviderID());
        args.putBoolean(KEY_IS_FEATURED, isFeatured);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Returns a new instance of ProviderBioFragment.
     *
     * @param context contextual information about the patient and encounter in context
     * @param providerId identifier for the provider whose bio we want to display
     * @param isFeatured whether the provider-to-display is from the featured list
     * @return new fragment for displaying provider bio
     */
    @NonNull
    public static ProviderBioFragment newInstance(@NonNull EncounterContext context, @NonNull String providerId, boolean isFeatured) {
        ProviderBioFragment frag = new ProviderBioFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, context);
        // Putting null still creates the key, so containsKey(KEY_PROVIDER) in onCreate is true;
        // without it, onCreate would skip reading the context and the id, and onViewCreated would
        // report a failure.
        args.putParcelable(KEY_PROVIDER, null);
        args.putString(KEY_PROVIDER_ID, providerId);
        args.putBoolean(KEY_IS_FEATURED, isFeatured);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Both views stay null until onCreateView runs, so every use checks them first.
     */
    private View loadingView;
    private BioAdapter adapter;

    private EncounterContext encounterContext;
    private String providerId;
    private boolean isFeatured;

    private CareTeamMemberBio provider; // The provider whose providerbio we're displaying.

    private IComponentHost componentHost;

    @Nullable
    private IComponentHost findComponentHost() {
        // A parent fragment that is a host is chosen before the activity or context.
        if (getParentFragment() instanceof IComponentHost){
            return (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            return (IComponentHost) getContext();
        }
        return null;
    }

    /**
     * Loads a provider and caches it in {@link ProviderBioFragment#provider}. Additionally, this
     * binds the provider to the view if it exists.
     *
     * @param provider The provider to load
     */
    void updateProvider(CareTeamMemberBio provider) {
        // The provider is cached even when the view does not exist yet, so a later onViewCreated
        // can bind it.
        this.provider = provider;

        // The adapter is null before onCreateView and also whenever there was no encounter
        // context; in that case nothing is bound, but the spinner is still hidden and the title
        // still set.
        if (adapter != null && getContext() != null) {
            adapter.bind(getContext(), provider, isFeatured);
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        updateTitle();
    }

    /**
     * Shows a failure if loading the provider bio failed.
     */
    void showLoadFailure(WebServiceFailedException ex) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        // The host gets the first chance at the error; the generic toast appears only when there
        // is no host or the host returns false.
        boolean isWebServiceExceptionHandled = (componentHost != null && componentHost.handleWebServiceTaskFailed(ex));
        if (!isWebServiceExceptionHandled) {
            Toast.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Updates the title of the fragment to be the Provider's name (if available).
     */
    private void updateTitle() {
        // first try to set the ComponentTitle
        if (componentHost != null && getContext() != null && provider != null) {
            // With a host the name goes to the component title, and the activity title is left
            // alone.
            componentHost.setComponentTitle(provider.getName());
        }
        // otherwise set the Activity's title
        else if (provider != null && getActivity() != null) {
            getActivity().setTitle(provider.getName());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Position 0 is notified after a configuration change so that the first row is bound
        // again.
        if (adapter != null) {
            adapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A provider from saved state wins, because the null check below only falls back to the
        // one in the arguments.
        if (savedInstanceState != null) {
            provider = savedInstanceState.getParcelable(KEY_PROVIDER);
        }

        // KEY_IS_FEATURED is not required here; if it is absent, getBoolean leaves isFeatured
        // false.
        if (getArguments() != null && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT) &&
                getArguments().containsKey(KEY_PROVIDER) && getArguments().containsKey(KEY_PROVIDER_ID)) {
            this.encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
            this.providerId = getArguments().getString(KEY_PROVIDER_ID);
            this.isFeatured = getArguments().getBoolean(KEY_IS_FEATURED);

            if (this.provider == null) {
                this.provider = getArguments().getParcelable(KEY_PROVIDER);
            }
        }
        // Without a host, creation fails at once rather than later when the title or errors need
        // it.
        if (findComponentHost() != null) {
            componentHost = findComponentHost();
        } else {
            throw new IllegalStateException("MyChartNowActivityFragment requires a component host");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_careteam_providerbio_fragment, container, false);
        loadingView = view.findViewById(R.id.wp_careteam_providerbio_loadingview);

        // Without an encounter context no adapter is attached, and onViewCreated takes the failure
        // branch unless a provider is already cached.
        if (encounterContext != null) {
            adapter = new BioAdapter(encounterContext);

            RecyclerView recyclerView = view.findViewById(R.id.wp_careteam_providerbio_recyclerview);
            recyclerView.setAdapter(adapter);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_PROVIDER, provider);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A cached provider, whether passed in or restored, avoids any network call.
        if (provider != null) {
            updateProvider(provider);
        } else if (encounterContext != null && encounterContext.getEncounter() != null &&
                !StringUtils.isNullOrWhiteSpace(providerId)) {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }

            IWebService<CareTeamResponse.ProviderDetailsResponse> refreshTask;
            // The organisation's TREATMENT_TEAM_2019 feature selects the newer getTreatmentTeamV2
            // request with its own listener pair; a missing organisation falls back to
            // getTreatmentTeam.
            if (encounterContext.getOrganization() != null && (encounterContext.getOrganization().isFeatureAvailable(SupportedFeature.TREATMENT_TEAM_2019))) {
                refreshTask = CareTeamServiceFactory.getInstance()
                        .getTreatmentTeamV2(encounterContext, encounterContext.getEncounter().getIdentifier(), encounterContext.getEncounter().getUniversalIdentifier(), providerId)
                        .setCompleteListener(new ProviderLoadCompleteListener(this))
                        .setErrorListener(new ProviderLoadErrorListener(this));
            } else {
                refreshTask = CareTeamServiceFactory.getInstance()
                        .getTreatmentTeam(encounterContext, encounterContext.getEncounter().getIdentifier(), encounterContext.getEncounter().getUniversalIdentifier(), providerId)
                        .setCompleteListener(new ProviderRefreshCompleteListener(this))
                        .setErrorListener(new ProviderRefreshErrorListener(this));
            }
            // The loading view stays visible until the request reaches one of its listeners.
            refreshTask.run();
        } else {
            // A missing encounter context or encounter, or a blank provider id, gives a
            // WebUnknownError, which the host may handle before the toast is shown.
            showLoadFailure(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError));
        }
    }
}
