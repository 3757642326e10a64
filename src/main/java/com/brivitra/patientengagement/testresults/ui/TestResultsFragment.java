/*
 * Displays a patient's or an encounter's test results as a paged RecyclerView list, with banners
 * for organizations whose data is out of date or failed to load. The newInstance arguments are
 * read lazily into the patient or encounter context. onCreate decides encounter mode and the
 * community-data flag, onCreateView builds the views, and onViewCreated starts the first load.
 * reloadResults picks one of four service calls from those two flags and tags it with an
 * incremented requestId. onResultsLoaded drops any reply with an outdated tag, appends the page to
 * mResults, and updates loadStatus together with labMaps or lastIdentifier, which the next
 * onRefresh call uses to fetch further pages.
 */
package com.brivitra.patientengagement.testresults.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.ui.H2GDataSourceFragment;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.testresults.R;
import com.brivitra.patientengagement.testresults.TestResultsServiceProvider;
import com.brivitra.patientengagement.testresults.adapters.TestResultsAdapter;
import com.brivitra.patientengagement.testresults.listeners.TestResultActionListener;
import com.brivitra.patientengagement.testresults.models.ResultsPage;
import com.brivitra.patientengagement.testresults.models.TestResult2;
import com.brivitra.patientengagement.testresults.models.TestResultList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Shows a list of test results
 */
public class TestResultsFragment extends Fragment implements IMyChartNowComponentAPI.OnMyChartNowContextSwitchListener, TestResultActionListener {
    /**
     * Bundle keys for the newInstance arguments. Each factory stores exactly one of the two
     * context keys, and getPatientContext reads whichever is present.
     */
    private static final String KEY_ACTIVITY_TITLE = "com.brivitra.patientengagement.testresults.fragments.TestResultsFragment.KEY_ACTIVITY_TITLE";
    private static final String KEY_PATIENT_CONTEXT = "com.brivitra.patientengagement.testresults.fragments.TestResultsFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_ENCOUNTER_CONTEXT = "com.brivitra.patientengagement.testresults.fragments.TestResultsFragment.KEY_ENCOUNTER_CONTEXT";

    private RecyclerView mRecyclerView;
    private TestResultsAdapter mAdapter;
    private TextView mEmptyView;
    private View mLoadingView;

    /**
     * Results gathered across every page loaded so far. onResultsLoaded only appends to it, so
     * refresh and onSwitchContext replace it with a new list before a forced reload.
     */
    private List<TestResult2> mResults = new ArrayList<>();
    /**
     * Controls whether reloadResults may start a request: IN_PROGRESS and DONE block it, while
     * NOT_LOADED, ERROR and PARTIALLY_DONE let it run.
     */
    private LoadStatus loadStatus = LoadStatus.NOT_LOADED;
    /**
     * Per-organization paging state used when community data is in use; it is sent back as
     * nextLabMaps to request the following page and stays empty in plain paging mode.
     */
    private List<ResultsPage> labMaps = new ArrayList<>();
    /**
     * Next-page identifier for plain patient paging; an empty string means no pages remain.
     */
    private String lastIdentifier;

    /**
     * Set once a loaded page reports a refreshable organization link; it drives whether
     * updateRefreshBanner shows the banner.
     */
    boolean needsRefresh;
    private boolean isEncounterMode;
    private boolean happyTogetherAvailable;
    private View mH2GErrorBanner;
    CommunityDataSourceRefreshView refreshBanner;
    private View switcherLayout;

    private IComponentHost host;

    private EncounterContext encounterContext;
    private PatientContext patientContext;
    private String preText, postText;
    private IMyChartNowComponentAPI.IMyChartNowSwitcher switcher;
    private String title;

    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver refreshReceiver = new CommunityUpdateReceiver(this);

    /**
     * Builds the fragment for patient-wide results; the context and the title travel in the
     * arguments Bundle so they can be restored after the fragment is recreated.
     */
    public static TestResultsFragment newInstance(PatientContext patientContext, String title) {
        TestResultsFragment fragment = new TestResultsFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putString(KEY_ACTIVITY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the fragment in encounter mode. getPatientContext prefers the encounter context, and
     * onCreate sets isEncounterMode because it is an EncounterContext.
     */
    public static TestResultsFragment newInstance(EncounterContext encounterContext, String title) {
        TestResultsFragment fragment = new TestResultsFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putString(KEY_ACTIVITY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the community refresh screen for test results; it does nothing when the API or the
     * returned intent is null.
     */
    private void launchCommunityRefresh(IH2GManageMyAccountComponentAPI api) {
        if (api == null) return;
        Intent i = api.getCommunityRefreshActivityIntent(getPatientContext(), getContext(), IH2GManageMyAccountComponentAPI.CommunityUpdateContext.TESTRESULT);
        if (i != null) {
            startActivity(i);
        }
    }

    /**
     * Requests encounter results. csn and uci stay null when the context has no encounter, and
     * they are passed both to the service factory and as explicit parameters. The caller's
     * complete listener is wrapped in a ResultFailedOrgsListener that also holds this fragment and
     * the service.
     */
    private void loadEncounterResults(EncounterContext encounterContext,
                                     ResultsPage[] currentResults,
                                     OnWebServiceCompleteListener<TestResultList> completeListener,
                                     OnWebServiceErrorListener errorListener) {
        IPEEncounter encounter = encounterContext.getEncounter();
        String csn = null;
        String uci = null;
        if (encounter != null) {
            csn = encounter.getIdentifier();
            uci = encounter.getUniversalIdentifier();
        }
        WebService web = (WebService) TestResultsServiceProvider.getInstance().createEncounterResultsService(encounterContext, currentResults, true, csn, uci, true);
        web.addParameter("NowEncounterCSN", csn)
                .addParameter("NowEncounterUCI", uci)
                .addParameter("nextLabMaps", currentResults)
                .addParameter("showExternal", true)
                .setCompleteListener(new ResultFailedOrgsListener(this, web, completeListener))
                .setErrorListener(errorListener).run();
    }

    /**
     * Creates the adapter with an empty list; rows arrive later through updateAdapter. Returns
     * early without a context or patient context, leaving mAdapter null, which updateAdapter
     * tolerates.
     */
    private void setUpRecyclerView(IPETheme theme) {
        if(getContext() == null || getPatientContext() == null) return;

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Only an encounter supplies a URL here; in patient mode the adapter starts with an empty
        // URL until updateAdapter passes one.
        String url = isEncounterMode && encounterContext.getEncounter() != null ? encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect) : "";
        // External results are enabled only when the patient holds the LABDETAILS security point.
        boolean canUseExternalResults = getPatientContext().getPatient() != null && getPatientContext().getPatient().hasSecurityPoint("LABDETAILS");
        mAdapter = new TestResultsAdapter(getPatientContext(), encounterContext, new ArrayList<>(), url, canUseExternalResults, title);

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mAdapter.setListener(this);
        if(theme != null) {
            mRecyclerView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    /**
     * Plain paging call: the page identifier is appended to the service URL, and "(null)" is used
     * when it is blank. For example, the first load after resetState appends "(null)" because
     * lastIdentifier is "".
     */
    private void loadPage(PatientContext context, String page,
                          OnWebServiceCompleteListener<TestResultList> completeListener,
                          OnWebServiceErrorListener errorListener) {
        IWebService<TestResultList> web = TestResultsServiceProvider.getInstance().createPatientResultsService(context).setCompleteListener(completeListener).setErrorListener(errorListener);
        // The URL can only be read back from a WebService, so other implementations run with their
        // unchanged URL.
        if(web instanceof WebService) {
            web.setUrl(((WebService) web).getUrl() + (StringUtils.isNullOrWhiteSpace(page) ? "(null)" : page));
        }
        web.run();
    }

    /**
     * Community-data call for patient results: currentResults carries the per-organization paging
     * state from the previous page. The complete listener is wrapped in a RefreshableOrgsListener
     * holding this fragment and the service.
     */
    private void loadPatientResults(PatientContext context, ResultsPage[] currentResults,
                                    OnWebServiceCompleteListener<TestResultList> completeListener,
                                    OnWebServiceErrorListener errorListener) {
        WebService web = (WebService) TestResultsServiceProvider.getInstance().createPatientResultsListService(context, currentResults, true, true);
        web.addParameter("nextLabMaps", currentResults)
                .addParameter("showExternal", true)
                .setCompleteListener(new RefreshableOrgsListener(this, web, completeListener))
                .setErrorListener(errorListener).run();

    }

    // Lets the listener classes of this package deliver loaded results.
    static void deliverResults(TestResultsFragment fragment, TestResultList list, int attemptNumber) {
        fragment.onResultsLoaded(list, attemptNumber);
    }

    // Handle listener call, ignore if called out of date.
    void onResultsLoaded(TestResultList list, int attemptNumber) {
        // requestId is incremented on every reload, so a reply tagged with an older attempt is
        // ignored. Example: the first load runs as attempt 2, a context switch starts attempt 3,
        // and a late reply for 2 returns here. A detached fragment is ignored too.
        if(attemptNumber != requestId || getContext() == null) return;
        showResultsView();

        lastIdentifier = list.getNextLabLink();
        // With community data, completion is judged from the returned lab maps. Otherwise it is
        // judged from the next-lab link alone, and labMaps is cleared so filterFailedOrgs shows no
        // banner in that mode.
        if(usesCommunityData()) {
            labMaps = Arrays.asList(list.getNextLabMap());
            loadStatus = hasIncompleteResults() ? LoadStatus.PARTIALLY_DONE : LoadStatus.DONE;
        } else {
            labMaps = new ArrayList<>();
            loadStatus = !lastIdentifier.equals("") ? LoadStatus.PARTIALLY_DONE : LoadStatus.DONE;
        }

        List<TestResult2> resultsList = Arrays.asList(list.getTestList());
        // The refresh banner is turned on only once and only in patient mode; reloadResults
        // decides when needsRefresh is cleared again.
        if(!isEncounterMode && !needsRefresh && list.hasRefreshableOrganizationLink()) {
            needsRefresh = true;
            updateRefreshBanner();
        }

        mResults.addAll(resultsList);
        // The empty view appears only when no page so far has produced a result, not merely when
        // this page is empty.
        if (mResults.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            updateAdapter();
        }

        List<PEOrganizationInfo> failedOrgs = list.getFailedOrgs();
        showFailedOrgsBanner(failedOrgs);
    }

    /**
     * The banner is shown only for failed organizations that filterFailedOrgs keeps. The click
     * listener receives the unfiltered list.
     */
    private void showFailedOrgsBanner(List<PEOrganizationInfo> failedOrgs) {
        if (filterFailedOrgs(failedOrgs).size() == 0) return;
        mH2GErrorBanner.setVisibility(View.VISIBLE);
        TextView text = mH2GErrorBanner.findViewById(R.id.wp_testresults_h2g_error_banner);
        text.setText(getString(R.string.wp_test_results_h2g_error));
        mH2GErrorBanner.setOnClickListener(new H2GErrorClickListener(this, failedOrgs));
        // For right-to-left layouts the banner text is aligned to its gravity end.
        if (getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            text.setGravity(Gravity.END);
            text.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        }
    }

    /**
     * Starts a patient-initiated load outside of a context switch, so a forced load always clears
     * needsRefresh.
     */
    private void loadResults(boolean forceRefresh) {
        reloadResults(forceRefresh, false);
    }

    // Reload results, do not allow more calls if we are already loading all results
    private void reloadResults(boolean forceRefresh, boolean isSwitchingContexts) {
        // A forced load discards the paging state so that the loadStatus check below passes.
        // mResults is not cleared here; callers that want an empty list replace it themselves.
        if (forceRefresh) {
            resetState();
            mEmptyView.setVisibility(View.GONE);
            // Simplifies to isSwitchingContexts && !isEncounterMode && needsRefresh. The flag
            // survives only when a context switch lands in patient mode; for example, switching to
            // Encounter clears it and hides the banner.
            needsRefresh = !(!isSwitchingContexts || isEncounterMode) && needsRefresh;
            updateRefreshBanner();
        }
        if(loadStatus == LoadStatus.IN_PROGRESS || loadStatus == LoadStatus.DONE) return;
        loadStatus = LoadStatus.IN_PROGRESS;
        // The full-screen loading view is used only for the first page; later pages keep the list
        // visible while the adapter shows that more items are coming.
        if (isResultsEmpty()) showLoading();
        int attemptNumber = ++requestId;
        // Each combination of the community-data flag and encounter mode gets its own listener
        // pair, built with this fragment and, for completion, the attempt number. Only the patient
        // path without community data uses lastIdentifier paging.
        if (happyTogetherAvailable) {
            if (isEncounterMode) {
                loadEncounterResults(encounterContext, labMaps.toArray(new ResultsPage[labMaps.size()]),
                        new PageLoadCompleteListener(this, attemptNumber),
                        new FailedLoadListener(this));
            } else {
                loadPatientResults(getPatientContext(), labMaps.toArray(new ResultsPage[labMaps.size()]),
                        new PageReloadCompleteListener(this, attemptNumber),
                        new FailedReloadListener(this));
            }
        } else {
            if (isEncounterMode) {
                loadEncounterResults(encounterContext, labMaps.toArray(new ResultsPage[labMaps.size()]),
                        new PageRetryCompleteListener(this, attemptNumber),
                        new FailedRetryListener(this));
            } else {
                loadPage(getPatientContext(), lastIdentifier, new PageRefreshCompleteListener(this, attemptNumber),
                        new FailedRefreshListener(this));
            }
        }
    }

    /**
     * Keeps only failed organizations whose results were not fully loaded. It returns an empty
     * list when there are no failures or no lab maps, so without paging state no banner is shown.
     */
    private List<PEOrganizationInfo> filterFailedOrgs(List<PEOrganizationInfo> failedOrgs) {
        List<PEOrganizationInfo> filteredOrgs = new ArrayList<>();
        if (failedOrgs == null || failedOrgs.size() == 0) return filteredOrgs;
        if (labMaps.size() == 0) return filteredOrgs;
        HashSet<String> successfulOrgIDs = new HashSet<>();
        for (ResultsPage page : labMaps) {
            // A page counts as successful only when it reports isDone.
            if (page.isDone()) successfulOrgIDs.add(page.getOrganization().getOrganizationID());
        }
        // A failed org is only shown in the banner if its results were not fully loaded.
        for (PEOrganizationInfo info : failedOrgs) {
            if (!successfulOrgIDs.contains(info.getOrganizationID())) filteredOrgs.add(info);
        }
        return filteredOrgs;
    }

    /**
     * Places the switcher's fragment in the switcher layout through the child fragment manager;
     * switcher must be non-null before this is called.
     */
    private void showSwitcherFragment() {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.wp_testresults_parent_fragment_switcher_layout, switcher.getFragment());
        transaction.commit();
    }

    /**
     * Returns paging to the state of a fresh first request and hides the failed-organization
     * banner. The result list and the refresh banner are left to the caller.
     */
    private void resetState() {
        loadStatus = LoadStatus.NOT_LOADED;
        lastIdentifier = "";
        labMaps = new ArrayList<>();
        mH2GErrorBanner.setVisibility(View.GONE);
    }

    /**
     * After a failed request the status becomes ERROR, which reloadResults does not block, so the
     * next onRefresh or forced load retries.
     */
    final void onLoadError() {
        if (getContext() == null) {
            return;
        }
        showResultsView();
        loadStatus = LoadStatus.ERROR;
        ToastUtil.makeGenericServerErrorText(getContext(), Toast.LENGTH_LONG).show();
    }

    /**
     * Lazily fills both context fields from the arguments and returns the encounter context when
     * one exists. In encounter mode patientContext is set to the encounter context too, so later
     * reads need not check the arguments again.
     */
    private PatientContext getPatientContext() {
        if(encounterContext == null && getArguments() != null && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT)) {
            encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }
        if(patientContext == null && getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        if(patientContext == null && encounterContext != null) {
            patientContext = encounterContext;
        }

        return encounterContext != null ? encounterContext : patientContext;
    }

    /**
     * Paging state of the result list. PARTIALLY_DONE means at least one page has arrived and more
     * remain.
     */
    private enum LoadStatus {
        NOT_LOADED,
        ERROR,
        IN_PROGRESS,
        DONE,
        PARTIALLY_DONE
    }

    /**
     * Encounter results are always requested through the lab-map service, so they count as
     * community data even without the feature flag.
     */
    private boolean usesCommunityData() {
        return happyTogetherAvailable || isEncounterMode;
    }

    private void showResultsView() {
        mLoadingView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    private boolean isResultsEmpty() {
        return mResults.size() == 0;
    }

    /**
     * Used only on the community-data path to choose between PARTIALLY_DONE and DONE.
     */
    private boolean hasIncompleteResults() {
        // No lab maps yet, so the list can't be complete
        if (labMaps.size() == 0) return true;

        // A single lab map is complete once it has no next item id
        if (labMaps.size() == 1) return !labMaps.get(0).getNextItemId().equals("");

            // Otherwise every lab map has to be done
            for (ResultsPage page : labMaps) {
                // With two or more organizations, a single page that is not done keeps loading
                // open.
                if (!page.isDone()) return true;
            }

        return false;
    }

    //Force data reloading.
    final void refresh() {
        // Clears the shown rows first, so the list is empty while the forced reload runs.
        mResults = new ArrayList<>();
        updateAdapter();
        loadResults(true);
    }

    private void updateAdapter() {
        mRecyclerView.setVisibility(View.VISIBLE);
        // The adapter URL comes from the encounter in encounter mode, from the patient otherwise,
        // and is empty when neither object is present.
        String url = isEncounterMode && encounterContext.getEncounter() != null ? encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect) :
                !isEncounterMode && getPatientContext().getPatient() != null ? getPatientContext().getPatient().getWebServiceUrl(UrlType.Interconnect) : "";
        if (mAdapter != null) {
            // hasMore is true while a page is loading or pages remain. The post-text is sent only
            // once every page has loaded, so it appears after the last result.
            boolean hasMore = loadStatus == LoadStatus.IN_PROGRESS || loadStatus == LoadStatus.PARTIALLY_DONE;
            mAdapter.updateItems(preText, loadStatus != LoadStatus.DONE ? null : postText, mResults, hasMore, url);
        }
    }

    /**
     * Shows the loading view and hides the recycler view.
     */
    private void showLoading() {
        mRecyclerView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Updates the activity's title.
     */
    private void updateTitle() {
        // A component host, set in onAttach, takes the title; otherwise the hosting activity's
        // title is set.
        if (host != null) {
            host.setComponentTitle(title);
        } else {
            if(getActivity() != null) {
                getActivity().setTitle(title);
            }
        }
    }

    /**
     * Updates the visibility of the refresh banner.
     */
    private void updateRefreshBanner() {
        // The banner's click handler is installed only once and captures the API looked up on that
        // first call.
        IH2GManageMyAccountComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HappyTogether, IH2GManageMyAccountComponentAPI.class);
        if (!refreshBanner.isBannerSetup()) {
            refreshBanner.setupBanner(getContext(),()-> launchCommunityRefresh(api));
        }

        if (needsRefresh) {
            // Without the API the banner is left exactly as it was.
            if (api == null) return;
            // When external data can load asynchronously, a status request is started instead of
            // showing the banner here.
            if (api.canAsynLoadingExternalData()) {
                //Start the webservice that will inform us about what Organizations are refreshing status
                api.setFeatureIsCurrentlyCheckingStatus("47");
                api.launchCommunityLoadingStatusRequest(getContext());
            } else {
                // Uses the lower-cased screen title as the data type inside the out-of-date
                // warning.
                String externalLinkTypeForAlert = getString(R.string.wp_test_results_activity_title).toLowerCase();
                refreshBanner.updateBannerText(externalLinkTypeForAlert, R.string.wp_community_organization_out_of_date_warning_testresult, CommunityDataSourceRefreshView.CommunityDataRefreshStatus.NORMAL);
                refreshBanner.setVisibility(View.VISIBLE);
            }
        } else {
            refreshBanner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        loadResults(false);
    }

    @Override
    public void onResultSelected(TestResult2 result) {
        List<PEOrganizationInfo> orgs = new ArrayList<>();
        orgs.add(result.getOrganization().toOrganizationInfo());
        DialogFragment alert = H2GDataSourceFragment.newInstance(orgs, result.getName(), true);
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            alert.show(manager, ".testresults.H2GErrorPopupFragment#TAG_FRAGMENT_TEST_RESULTS_H2G_ORG_ALERT");
        }
    }

    @Override
    public void onLinkSelected(String link) {
        AlertUtil.AlertDialogFragment alert = AlertUtil.makeAlertFragment(getContext(), ContextProvider.getThemeForCurrentOrganization(), null, link, true);
        alert.addOKButton(getContext(), null);
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            alert.show(manager, null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host implementing IComponentHost is kept; updateTitle falls back to the
        // activity's title otherwise.
        if (context instanceof IComponentHost) {
            host = (IComponentHost) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PatientContext patientContext = getPatientContext();
        // Without a patient or encounter context the fragment stays in patient mode, does not read
        // its title argument and registers no receiver.
        if (patientContext == null) return;
        isEncounterMode = patientContext instanceof EncounterContext;

        if(getArguments() != null && getArguments().containsKey(KEY_ACTIVITY_TITLE)) {
            title = getArguments().getString(KEY_ACTIVITY_TITLE);
        }

        IPEOrganization organization = patientContext.getOrganization();
        if (organization != null) {
            // The community-data feature flag stays false when the context has no organization.
            happyTogetherAvailable= organization.isFeatureAvailable(SupportedFeature.HAPPY_TOGETHER);
        }

        if (getContext() != null) {
            IntentFilter filter = new IntentFilter();
            // Both community update actions are handled by the same receiver, which holds a
            // reference to this fragment.
            filter.addAction("epic.mychart.android.library.utilities.COMMUNITY_CONNECTION_UPDATE");
            filter.addAction("epic.mychart.android.library.utilities.COMMUNITY_REFRESH_BANNER_NEED_UPDATE");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, filter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wp_testresults_list_fragment, container, false);
        IPETheme theme = null;
        // The fragment background takes the organization's branded color when an organization is
        // present.
        if(getPatientContext() != null && getPatientContext().getOrganization() != null) {
            theme = getPatientContext().getOrganization().getTheme();
            v.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // Set up recycler view
        mRecyclerView = v.findViewById(R.id.wp_testreults_recyclerview);
        // The list stays hidden until showResultsView or updateAdapter reveals it.
        mRecyclerView.setVisibility(View.GONE);
        setUpRecyclerView(theme);

        // Set up no results text view
        mEmptyView = v.findViewById(R.id.wp_testresults_empty_view);
        mEmptyView.setText(R.string.wp_test_results_no_data);
        mEmptyView.setVisibility(View.GONE);

        //setup up empty/loading view.
        mLoadingView = v.findViewById(R.id.wp_testresults_loading);

        switcherLayout = v.findViewById(R.id.wp_testresults_parent_fragment_switcher_layout);

        refreshBanner = v.findViewById(R.id.wp_h2g_refresh_banner);
        // Called before the error banner is looked up; updateRefreshBanner touches only
        // refreshBanner.
        updateRefreshBanner();
        mH2GErrorBanner = v.findViewById(R.id.wp_testresults_h2g_error_banner_container);
        mH2GErrorBanner.setVisibility(View.GONE);

        IPEOrganization organization = getPatientContext().getOrganization();
        if (organization != null) {
            preText = organization.getCustomString(getActivity(), IPEOrganization.OrganizationCustomString.TestResultsPreText);
            postText = organization.getCustomString(getActivity(), IPEOrganization.OrganizationCustomString.TestResultsPostText);
            // In patient mode the organization's custom string replaces the title passed in the
            // arguments; encounter mode keeps the argument title.
            if (!isEncounterMode) title = organization.getCustomString(getActivity(), IPEOrganization.OrganizationCustomString.TestResults);
        }

        // Falls back to the built-in screen title when neither the arguments nor the organization
        // supplied one.
        if (StringUtils.isNullOrWhiteSpace(title)) {
            title = getString(R.string.wp_test_results_activity_title);
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Context context = getContext();
        // Mirrors the registration in onCreate. It is skipped when the fragment has no context.
        if (context != null) LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the title and the adapter contents each time the fragment becomes visible
        // again.
        updateTitle();

        updateAdapter();
    }

    @Override
    public void onSwitchContext(IMyChartNowComponentAPI.MyChartNowSwitcherContext context) {
        // Any context other than Encounter switches to patient mode. The list is cleared before
        // the forced reload, which keeps needsRefresh only when the new mode is patient.
        isEncounterMode = context == IMyChartNowComponentAPI.MyChartNowSwitcherContext.Encounter;
        mResults = new ArrayList<>();
        updateAdapter();
        reloadResults(true, true);
    }

    @Override
    public void onViewCreated(final View v, final Bundle savedInstanceState) {
        // Only an encounter gets the switcher. Once the switcher is shown, the current context is
        // applied at once, which already starts a load.
        if (encounterContext != null) {
            IMyChartNowComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (api != null) {
                switcher = api.getMyChartNowSwitcherFragment(encounterContext, "WB_RESULTS");
                if (switcher != null) {
                    showSwitcherFragment();
                    onSwitchContext(switcher.getCurrentContext());
                }
            }
        } else {
            switcherLayout.setVisibility(View.GONE);
        }
        // The forced load resets the paging state and takes a newer attempt number, so if
        // onSwitchContext has just started a request, only this request's reply is accepted.
        loadResults(true);
    }

    /**
     * Attempt counter: reloadResults increments it before each request, and onResultsLoaded
     * compares it with the attempt number of the reply.
     */
    private int requestId = 1;

}
