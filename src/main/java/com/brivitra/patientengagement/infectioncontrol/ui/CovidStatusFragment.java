package com.brivitra.patientengagement.infectioncontrol.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.covidstatus.CovidTestResultRow;
import com.brivitra.patientengagement.infectioncontrol.covidstatus.CovidVaccineStatusRow;
import com.brivitra.patientengagement.infectioncontrol.covidstatus.ScreeningStatusView;
import com.brivitra.patientengagement.infectioncontrol.model.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.model.CovidStatusViewModel;
import com.brivitra.patientengagement.infectioncontrol.model.ResourceLink;

import java.util.List;

/**
 * Fragment that shows the covid status card.
 * It displays the patient photo & name, a link to the screening questionnaire, a list of lab results,
 * and a list of links to resources.  Optionally it can display information about vaccine status
 * and the key details about the patient's covid test result.
 */
public class CovidStatusFragment extends Fragment implements Observer<CovidStatus> {

    // Security point keys
    private static String generalQuestionnaireKey = "GENERALQUESTIONNAIRE";

    private static String immunizationsKey = "IMMUNIZATIONS";

    // Patient context
    PatientContext patientContext;
    // Whether the user has lab details security
    private boolean hasLabDetailSecurity;
    private boolean hasGeneralQuestionnaireSecurity;
    private boolean hasImmunizationsSecurity;
    // Title to display in the action bar
    private String title;
    // ViewModel for the covid status.
    private CovidStatusViewModel viewModel;
    // The most recently loaded covid status.
    CovidStatus status;
    // Current IPETheme
    private IPETheme theme;
    // Current list of resources.
    List<ResourceLink> resources;
    // The current activity's IComponentHost
    IComponentHost host;
    // Startup private views:
    private View rootView;
    private View loadingView;
    private View errorView;
    // Status details view
    private ViewGroup contentRoot;
    // startup views:
    private PersonImageView photo;
    private TextView nameText;
    private TextView dobText;
    private LinearLayout detailRows;
    private LinearLayout historyLink;
    private ImageView historyLinkImage;
    private TextView historyLinkText;
    private CovidTestResultRow questionnaireView;
    private CovidVaccineStatusRow immunizationsView;
    private ScreeningStatusView labResultsView;
    private View screeningDivider;
    private LinearLayout screeningLink;
    private TextView screeningLinkText;
    private ImageView screeningLinkImage;
    private TextView resourcesHeader;
    private RecyclerView resourcesList;
    /**
     * Built at field initialization, before any status exists. It depends on resources being set
     * by refreshContent.
     */
    private RecyclerView.Adapter resourcesAdapter = new ResourceLinkAdapter(this);

    /**
     * The request code for the screening questionnaire activity, matched in onActivityResult.
     */
    static int activityRequestCode = 767;

    /**
     * Creates a new CovidStatusFragment with the required arguments
     * @param patientContext The PatientContext
     * @param hasLabDetailSecurity Whether the user has access to lab details
     * @param title The title to show in the action bar.
     * @return The new fragment.
     */
    public static CovidStatusFragment newInstance(PatientContext patientContext, boolean hasLabDetailSecurity, String title) {
        CovidStatusFragment instance = new CovidStatusFragment();
        Bundle args = new Bundle();
        args.putParcelable(".infectioncontrol.CovidStatusFragment.KEY_PATIENT_CONTEXT", patientContext);
        args.putBoolean(".infectioncontrol.CovidStatusFragment.KEY_HAS_LABDETAIL_SECURITY", hasLabDetailSecurity);
        args.putString(".infectioncontrol.CovidStatusFragment.KEY_TITLE", title);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            this.host = (IComponentHost)context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only when the patient context key is present. Otherwise all fields
        // keep their defaults: null context and no lab security.
        if (getArguments() != null && getArguments().containsKey(".infectioncontrol.CovidStatusFragment.KEY_PATIENT_CONTEXT")) {
            patientContext = getArguments().getParcelable(".infectioncontrol.CovidStatusFragment.KEY_PATIENT_CONTEXT");
            // Defaults to false, so a missing flag hides lab details.
            hasLabDetailSecurity = getArguments().getBoolean(".infectioncontrol.CovidStatusFragment.KEY_HAS_LABDETAIL_SECURITY", false);
            title = getArguments().getString(".infectioncontrol.CovidStatusFragment.KEY_TITLE");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.covid_status_fragment, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // After a restart the previously loaded status is redrawn. Before the first load there is
        // nothing to draw, and the loading view stays up.
        if (status != null) {
            refreshContent();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set actionbar title
        if (getActivity() != null && !StringUtils.isNullOrWhiteSpace(title)) {
            getActivity().setTitle(title);
        }
        // Grab all the top-level views
        loadingView = view.findViewById(R.id.wp_covid_status_loadingview);
        errorView = view.findViewById(R.id.wp_covid_status_errortext);
        contentRoot = view.findViewById(R.id.wp_covid_status_content_root);
        photo = view.findViewById(R.id.wp_covid_status_card_patient_photo);
        nameText = view.findViewById(R.id.wp_covid_status_card_patient_name);
        dobText = view.findViewById(R.id.wp_covid_status_card_patient_dob);
        detailRows = view.findViewById(R.id.wp_covid_status_detail_rows);
        historyLink = view.findViewById(R.id.wp_covid_status_view_history_link);
        historyLinkImage = view.findViewById(R.id.wp_covid_status_view_history_link_image);
        historyLinkText = view.findViewById(R.id.wp_covid_status_view_history_link_text);
        screeningDivider = view.findViewById(R.id.wp_covid_status_screening_link_divider);
        screeningLink = view.findViewById(R.id.wp_covid_status_screening_link);
        screeningLinkText = view.findViewById(R.id.wp_covid_status_screening_link_text);
        screeningLinkImage = view.findViewById(R.id.wp_covid_status_screening_link_image);
        resourcesHeader = view.findViewById(R.id.wp_covid_status_resources_list_header);
        resourcesList = view.findViewById(R.id.wp_covid_status_resources_list);
        //Setup image of the card
        if (patientContext != null && patientContext.getPatient() != null) {
            // Security flags are read here, before observing, because refreshContent depends on
            // them. Without a patient they stay false.
            photo.setPerson(patientContext.getPatient(), 64);
            hasGeneralQuestionnaireSecurity = patientContext.getPatient().hasSecurityPoint(generalQuestionnaireKey);
            hasImmunizationsSecurity = patientContext.getPatient().hasSecurityPoint(immunizationsKey);
        }
        // Configure the RecyclerView
        resourcesList.setAdapter(resourcesAdapter);
        resourcesList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Put the loading view into view.
        if (loadingView != null) { loadingView.setVisibility(View.VISIBLE); }
        if (contentRoot != null) { contentRoot.setVisibility(View.GONE); }
        // Get the ViewModel and observe covid status
        viewModel = ViewModelProviders.of(getActivity()).get(CovidStatusViewModel.class);
        LiveData<CovidStatus> status = viewModel.getCovidStatus(patientContext);
        // Observing with the view lifecycle stops updates once the view is destroyed. This avoids
        // touching stale views.
        status.observe(getViewLifecycleOwner(), this);
        // Apply the theme
        applyTheme();
    }

    /**
     * Applies the current theme to all of our views.
     */
    private void applyTheme() {
        theme = ContextProvider.getThemeForCurrentOrganization();
        // With no theme, the layout's default colors are kept.
        if (theme != null) {
            rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            int tint = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
            historyLinkText.setTextColor(tint);
            historyLinkImage.setColorFilter(tint);
            screeningLinkText.setTextColor(tint);
            screeningLinkImage.setColorFilter(tint);
            int headerTextColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR);
            nameText.setTextColor(headerTextColor);
            resourcesHeader.setTextColor(headerTextColor);
        }
    }

    /**
     * Updates views when {@link CovidStatus} updates
     * @param newStatus The new CovidStatus.
     */
    @Override
    public void onChanged(CovidStatus newStatus) {
        // Every update also invalidates the home page feed, so the card summary there stays
        // current.
        status = newStatus;
        refreshContent();
        // The card was updated: invalidate the feed.
        IHomePageComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        Context context = this.getContext();
        if (context != null && api != null) {
            api.notifyFeedInvalidated(context);
        }
    }

    /**
     * Updates views as necessary.
     */
    private void refreshContent() {
        // No longer loading.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        // No status - connection error or something really wrong.
        if (status == null) {
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
            if (contentRoot != null) {
                contentRoot.setVisibility(View.GONE);
            }
            return;
        }
        // Got a status: show all the content.
        if (contentRoot != null) {
            contentRoot.setVisibility(View.VISIBLE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        // Apply info to the appropriate views for patient info.
        nameText.setText(status.getPatientDisplayName());
        if (status.getPatientDob() != null) {
            String dateString = DateUtil.getDateString(status.getPatientDob(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
            dobText.setText(getString(R.string.wp_infection_control_dateofbirth_label, dateString));
            dobText.setContentDescription(getString(R.string.wp_infection_control_dateofbirth_accessibility_label, dateString));
            dobText.setVisibility(View.VISIBLE);
        } else {
            // A missing DOB hides the field. A later status with a DOB shows it again.
            dobText.setVisibility(View.GONE);
        }
        // Clear existing detail rows
        detailRows.removeAllViews();
        // Show questionnaire result if the user has access.
        boolean showQuestionnaire = hasLabDetailSecurity;
        boolean showLabResults = hasGeneralQuestionnaireSecurity && status.hasScreeningEpicHttp();
        boolean showImmunizationsStatus = hasImmunizationsSecurity && status.hasVaccineStatus();
        // Order matters: vaccine row, then test result row, then screening view. Each row is told
        // whether rows follow it.
        if (showImmunizationsStatus) {
            addImmunizationsView(status, showQuestionnaire || showLabResults);
        }
        if (showQuestionnaire) {
            addQuestionnaireView(status, showLabResults);
        }
        // Hide the lab results if necessary, and show the users how to fill it out if necessary.
        if (showLabResults) {
            addLabResultsView(status);
            showScreeningLink(status);
        } else {
            screeningLink.setVisibility(View.GONE);
            screeningDivider.setVisibility(View.GONE);
        }
        // If any of the drilldown links are applicable, show the drilldown link.
        boolean hasDetectedCovid = hasLabDetailSecurity && status.hasDetectedResult();
        boolean hasScreeningHistory = showLabResults && status.getPreviousScreeningSubmissions() != null && !status.getPreviousScreeningSubmissions().isEmpty();
        if (hasDetectedCovid || hasScreeningHistory) {
            historyLink.setOnClickListener(new DrilldownClickListener(this));
            historyLink.setVisibility(View.VISIBLE);
        } else {
            historyLink.setVisibility(View.GONE);
        }
        // Update the resources list (this is all we need to do)
        resources = status.getResourceLinks();
        resourcesAdapter.notifyDataSetChanged();
        // Hide the resources list header if applicable
        if (resources.isEmpty()) {
            resourcesHeader.setVisibility(View.GONE);
        } else {
            resourcesHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Configures the screening link to be visible and drives the user to {@link CovidStatusFragment#status}'s screening questionnaire.
     * @param status The {@link CovidStatus}.
     */
    private void showScreeningLink(CovidStatus status) {
        // The deep-link API may be absent. The listener then does nothing when clicked.
        screeningLink.setVisibility(View.VISIBLE);
        screeningDivider.setVisibility(View.VISIBLE);
        ComponentAPIProvider provider = ComponentAPIProvider.getComponentAPIProvider();
        IDeepLinkComponentAPI api = provider.get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        screeningLink.setOnClickListener(new DeepLinkClickListener(this, api, status));
    }

    /**
     * Adds the test result details to the card.
     * @param status The status
     * @param drillDownAvailable Whether to include the 'see detailed test results' button
     */
    private void addQuestionnaireView(CovidStatus status, boolean drillDownAvailable) {
        CovidTestResultRow row = new CovidTestResultRow(getContext());
        row.setTestResult(status, drillDownAvailable, theme);
        this.questionnaireView = row;
        detailRows.addView(row);
    }

    /**
     * Adds the vaccine status to the detail rows.
     * @param status The status.
     * @param topRowsVisible Whether other rows will be displayed above the vaccine status
     */
    private void addImmunizationsView(CovidStatus status, boolean topRowsVisible) {
        CovidVaccineStatusRow row = new CovidVaccineStatusRow(getContext());
        row.setVaccineStatus(status, topRowsVisible, theme);
        this.immunizationsView = row;
        detailRows.addView(row);
    }

    /**
     * Adds the lab results to the detail rows.
     * @param status The status.
     */
    private void addLabResultsView(CovidStatus status) {
        ScreeningStatusView labView = new ScreeningStatusView(getContext());
        labView.bindStatus(status, theme);
        this.labResultsView = labView;
        detailRows.addView(labView);
    }

    /**
     * Callback that refreshes the card data when the screening questionnaire deep link is completed.
     * @param requestCode Standard param
     * @param resultCode Standard param
     * @param data Standard param
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the screening questionnaire's result triggers a reload. The new status arrives
        // through onChanged.
        if (requestCode == activityRequestCode) {
            // Start loading all over again.
            if (loadingView != null) { loadingView.setVisibility(View.VISIBLE); }
            if (contentRoot != null) { contentRoot.setVisibility(View.GONE); }
            viewModel.refreshCovidStatus(patientContext);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // ViewHolder for the resource links.
    public static class ResourceLinkViewHolder extends RecyclerView.ViewHolder {

        // The root itemview
        LinearLayout itemView;
        // the label
        TextView textView;
        // The icon
        ImageView iconView;

        public ResourceLinkViewHolder(LinearLayout itemView) {
            super(itemView);
            this.itemView = itemView;
            this.textView = itemView.findViewById(R.id.wp_covid_resource_link_textview);
            this.iconView = itemView.findViewById(R.id.wp_covid_resource_link_icon);
        }
    }
}
