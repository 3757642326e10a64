/*
 * Shows a patient's supporting COVID test results and past screening submissions as rows, each
 * opening its detail through the deep-link component. newInstance packs the PatientContext and
 * CovidStatus into the arguments, and onCreate unpacks them. onViewCreated then binds the views,
 * reads the LABS security point, applies the organization theme and fills the two lists, hiding
 * any section with nothing to show. The helpers read fields set in onCreate and at the start of
 * onViewCreated, so they must run after them. When the arguments are parceled, CovidStatus keeps
 * its results and screening history, which are all this fragment reads from it.
 */
package com.brivitra.patientengagement.infectioncontrol.ui;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.covidstatus.ScreeningHistoryRow;
import com.brivitra.patientengagement.infectioncontrol.covidstatus.TestResultRow;
import com.brivitra.patientengagement.infectioncontrol.model.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.model.LabTestResult;
import com.brivitra.patientengagement.infectioncontrol.model.ScreeningSubmission;
import com.brivitra.patientengagement.infectioncontrol.model.TestingStatus;

import java.util.List;

/**
 * Fragment used to display the history of tests which contributed to the result
 * and screenings for the patient
 */

public class CovidStatusHistoryFragment extends Fragment {

    /**
     * onCreate checks for this key before reading either argument.
     */
    private static final String KEY_PATIENT_CONTEXT = ".infectioncontrol.CovidStatusHistoryFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_COVID_STATUS = ".infectioncontrol.CovidStatusHistoryFragment.KEY_COVID_STATUS";

    /**
     * Use this rather than the bare constructor. onViewCreated dereferences both arguments, so a
     * fragment created without them fails when its view is created.
     */
    @Nullable
    public static CovidStatusHistoryFragment newInstance(@NonNull PatientContext patientContext, @NonNull CovidStatus covidStatus) {
        CovidStatusHistoryFragment fragment = new CovidStatusHistoryFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putParcelable(KEY_COVID_STATUS, covidStatus);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Null until onCreate runs, and stays null when the fragment has no arguments.
     */
    PatientContext patientContext;
    private CovidStatus covidStatus;

    /**
     * Set in onViewCreated from the LABS security point, before applyTheme and addTestResultItems
     * read it.
     */
    private boolean showFullResultsLink;

    private LinearLayout resultsLayout;
    private TextView resultsHeader;
    private LinearLayout resultsList;
    private TextView fullResultsLink;
    private LinearLayout screeningsLayout;
    private TextView screeningsHeader;
    private LinearLayout screeningsList;
    private TextView screeningsNotice;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are read only when the patient context key is present; the status key is not
        // checked on its own.
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
            covidStatus = getArguments().getParcelable(KEY_COVID_STATUS);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.covid_status_history_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        resultsLayout = view.findViewById(R.id.wp_covid_status_hx_results);
        resultsHeader = view.findViewById(R.id.wp_covid_status_hx_results_header);
        resultsList = view.findViewById(R.id.wp_covid_status_hx_results_list);
        fullResultsLink = view.findViewById(R.id.wp_covid_status_hx_results_full_list_link);
        screeningsLayout = view.findViewById(R.id.wp_covid_status_hx_screenings);
        screeningsHeader = view.findViewById(R.id.wp_covid_status_hx_screenings_header);
        screeningsList = view.findViewById(R.id.wp_covid_status_hx_screenings_list);
        screeningsNotice = view.findViewById(R.id.wp_covid_status_hx_screenings_notice);

        // Must be set before applyTheme, which decides from this flag whether to append the
        // view-all text.
        showFullResultsLink = patientContext.getPatient().hasSecurityPoint("LABS");

        applyTheme();

        // A true result guarantees a non-empty list with at least one Detected or NotDetected
        // entry, the same filter addTestResultItems applies. Otherwise the whole results section,
        // including the full-results link, is hidden.
        if (covidStatus.hasDetectedResult()) {
            addTestResultItems(covidStatus.getSupportingTestResults());
        } else {
            resultsLayout.setVisibility(View.GONE);
        }

        // Null and empty lists hide the section. A non-empty list whose entries all have a null or
        // NotScreened status leaves the section visible with no rows.
        if (covidStatus.getPreviousScreeningSubmissions() == null || covidStatus.getPreviousScreeningSubmissions().isEmpty()) {
            screeningsLayout.setVisibility(View.GONE);
        } else {
            addScreeningItems(covidStatus.getPreviousScreeningSubmissions());
        }
    }

    private void applyTheme() {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // With no theme, the colors stay at the layout's defaults and fullResultsLink keeps its
        // layout text, so the view-all text is never appended.
        if (theme != null) {
            if (getView() != null) {
                getView().setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }

            // The tint color is applied to both headers and to the view-all span.
            int linkColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
            resultsHeader.setTextColor(linkColor);
            SpannableStringBuilder resultsLinkSpan = new SpannableStringBuilder();
            resultsLinkSpan.append(getString(R.string.wp_infection_control_covid_hx_results_notice));
            // With LABS access the link reads the notice, a space, then the view-all text in the
            // tint color; without LABS access it shows only the notice.
            if (showFullResultsLink) {
                resultsLinkSpan.append(" ");
                SpannableString viewAllString = new SpannableString(getString(R.string.wp_infection_control_covid_hx_results_view_all));
                // The span runs from index 0 to the end of the view-all string, so the notice text
                // before it keeps its default color.
                viewAllString.setSpan(new ForegroundColorSpan(linkColor), 0, viewAllString.length(), 0);
                resultsLinkSpan.append(viewAllString);
            }
            fullResultsLink.setText(resultsLinkSpan);
            screeningsHeader.setTextColor(linkColor);
        }
    }

    /**
     * Adds one clickable row per scored or no-score submission. Null statuses are skipped before
     * the switch, and NotScreened by the empty default case.
     */
    private void addScreeningItems(@NonNull List<ScreeningSubmission> submissions) {
        if (!submissions.isEmpty()) {
            // Looked up once per call and shared by every row's click listener.
            IDeepLinkComponentAPI deepLinkAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            for (ScreeningSubmission submission : submissions) {
                if (submission.getScreeningStatus() == null) {
                    continue;
                }
                switch (submission.getScreeningStatus()) {
                    case ScreenedLowRisk:
                    case ScreenedMediumRisk:
                    case ScreenedHighRisk:
                    case ScreenedPositiveTest:
                    case ScreenedNoScore:
                        // Rows are appended in list order, so screeningsList shows the submissions
                        // in the order the server sent them.
                        ScreeningHistoryRow row = new ScreeningHistoryRow(getContext());
                        row.bindScreening(submission);
                        row.setOnClickListener(new DeepLinkUrlClickListener(this, deepLinkAPI, submission));
                        screeningsList.addView(row);
                        break;
                    default:
                }
            }
        }
    }

    private void addTestResultItems(@NonNull List<LabTestResult> testResults) {
        if (!testResults.isEmpty()) {
            // The same deep-link lookup as for screenings, shared by all result rows and by the
            // full-results link.
            IDeepLinkComponentAPI deepLinkAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            for (LabTestResult result : testResults) {
                // Pending, Unknown and null statuses get no row. For [Detected, Pending,
                // NotDetected], two rows are added.
                if (result.getStatus() == TestingStatus.Detected || result.getStatus() == TestingStatus.NotDetected) {
                    TestResultRow row = new TestResultRow(getContext());
                    row.bindTestResult(result);
                    row.setOnClickListener(new TestResultDetailClickListener(this, deepLinkAPI, result));
                    resultsList.addView(row);
                }
            }

            // Without LABS access the link still shows its notice text but gets no click handler.
            if (showFullResultsLink) {
                fullResultsLink.setOnClickListener(new ClinicalResultsClickListener(this, deepLinkAPI));
            }
        }
    }
}
