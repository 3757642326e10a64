/*
 * Shows the patient's appointments as sections of a recycler view, with a bottom schedule button
 * and a community refresh banner, all driven by a CheckInResult view model. onCreate gets the view
 * model, and onCreateView builds the adapter, fills the sections, loads data if needed and
 * registers AppointmentRefreshReceiver until onDestroyView. populateItems rebuilds the section
 * list and rebinds every view-model event to a static handler that receives this fragment and
 * opens an activity, dialog or prompt. Cancel and web scheduling flows report back through
 * onPostLoginActivityResult under request codes 4 and 2. Fields shared with the receiver
 * (viewModel, banner, showBanner, skipNextReload) are package-visible.
 */
package epic.mychart.android.library.appointments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.SchedulingMode;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentServiceClient;
import epic.mychart.android.library.appointments.Services.GetVisitGuideResponse;
import epic.mychart.android.library.appointments.details.CheckInResult;
import epic.mychart.android.library.appointments.details.ListItemSectionModel;
import epic.mychart.android.library.appointments.details.SectionModel;
import epic.mychart.android.library.appointments.prompts.AppointmentPrompts;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.community.OrganizationLookup;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.location.AppointmentArrivalCoordinator;
import epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity;
import epic.mychart.android.library.location.models.CheckInData;
import epic.mychart.android.library.organization.OrganizationInfoDialogFragment;
import epic.mychart.android.library.scheduling.ScheduleStartActivity;
import epic.mychart.android.library.springboard.SpringboardItem;
import epic.mychart.android.library.utilities.OrgIconLoader;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.stickyheader.StickyHeaderSectionAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fragment containing a recycler view of appointments.
 */
public final class AppointmentListFragment extends BaseFragment
        implements VisitGuideDialogFragment.VisitGuideListener
{
    /**
     * Whether the refresh banner should show; set from bannerVisibleEvent and also read by
     * AppointmentRefreshReceiver, which only touches the banner while this is true.
     */
    boolean showBanner = false;
    /**
     * Set by AppointmentRefreshReceiver after it has already refreshed the view model, so the next
     * request-code-2 result skips its own refresh once and clears the flag.
     */
    boolean skipNextReload = false;
    //Keys to recent appointment types
    private final static Set<String> recentTypeKeys = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("AUTOWAITLIST", "APPTREVIEW",
            "RECENTAPPTS", "RECENTVISITS", "ADMISSIONS")));

    /**
     * Obtained in onCreate and scoped to this fragment, so it outlives a view recreation; handlers
     * and the receiver null-check it before use.
     */
    CheckInResult viewModel;
    /**
     * Package-visible so AppointmentRefreshReceiver can set its text and visibility directly.
     */
    CommunityDataSourceRefreshView banner;
    private BottomButton scheduleButton;
    private RecyclerView recyclerView;
    private AppointmentListAdapter adapter;
    /**
     * Becomes true through alertPendingEvent and is never reset, so onDestroy refreshes alerts
     * once if any such event fired.
     */
    private boolean alertPending;
    /**
     * Built with this fragment; it is registered in onCreateView and unregistered in
     * onDestroyView, so it only receives broadcasts while a view exists.
     */
    private final BroadcastReceiver refreshReceiver = new AppointmentRefreshReceiver(this);

    /**
     * Reused list of sections: populateItems clears and refills it, always ending with footerItem.
     */
    private final List<StickyHeaderSectionAdapter.Section> items = new ArrayList<>();
    /**
     * Trailing spacer that starts at height 0; while the schedule button shows, it is sized to the
     * button plus two margins so the last rows can scroll clear of the button, and it goes back to
     * 0 when the button is hidden.
     */
    private final AppointmentListAdapter.FooterSpacerSection footerItem = new AppointmentListAdapter.FooterSpacerSection(0);

    /**
     * If true, AlertManager will be asked to refresh alerts when this fragment is destroyed.
     * @param v AppointmentListFragment
     */
    private void setAlertPending(AppointmentListFragment v) { alertPending = true; }

    /**
     * Returns false when there is no current patient; createIntent uses this to return null
     * instead of an intent.
     */
    public static boolean isEligibleForAppointments()
    {
        PatientAccess patient = SessionUtil.getPatient();
        if (patient == null)
        {
            return false;
        }

        return isEligibleType(patient.getPatientIndex());
    }

    /**
     * Asks SessionUtil.hasAnyFeature whether the given patient index has any of the recent
     * appointment type keys.
     */
    public static boolean isEligibleType(int patientIndex)
    {
        return SessionUtil.hasAnyFeature(recentTypeKeys, patientIndex);
    }

    /**
     * Get a new instance of the AppointmentListFragment.
     */
    public static AppointmentListFragment newInstance()
    {
        return new AppointmentListFragment();
    }

    /**
     * Starts the arrival check-in process for a given appointment.
     * @param v the fragment
     * @param checkInCtx the current appointment model being checked in
     */
    private static void startArrivalCheckIn(AppointmentListFragment v, Appointment checkInCtx)
    {
        // Bound to arrivalCheckInEvent; a detached fragment or a missing appointment makes this a
        // no-op.
        Context context = v.getContext();
        if (context == null || checkInCtx == null)
        {
            return;
        }

        // The intent carries the current user and a CheckInData pairing the current patient with
        // the chosen appointment.
        Intent intent = AppointmentArrivalCheckInActivity.makeIntent(context, SessionUtil.getUser(), new CheckInData(SessionUtil.getPatient(), checkInCtx));
        context.startActivity(intent);
    }

    private static void showOrganizationInfo(AppointmentListFragment v, @NonNull Appointment appointment)
    {
        // Nothing is shown when the fragment is detached or the appointment has no organization
        // info.
        if (v.getContext() == null || appointment.getOrganizationInfo() == null)
        {
            return;
        }

        Context context = v.getContext();
        String orgName = appointment.getOrganizationName(context);
        OrganizationInfoDialogFragment org = OrganizationInfoDialogFragment.newInstance(appointment.getOrganizationInfo(), orgName, true);
        // The context is cast to FragmentActivity to reach its support fragment manager; the tag
        // names the dialog there.
        org.show(((FragmentActivity) context).getSupportFragmentManager(), "OrganizationInfoPopup");
    }

    private void launchScheduling()
    {
        // Only NATIVE and WEB modes launch anything; any other mode leaves a tap on the schedule
        // button without effect.
        SchedulingMode mode = AppointmentServiceClient.getSchedulingMode();
        if (mode == SchedulingMode.NATIVE)
        {
            startActivity(ScheduleStartActivity.makeIntent(getContext(), ScheduleStartActivity.LaunchSource.APPOINTMENTS_ACTIVITY));
        }
        else if (mode == SchedulingMode.WEB)
        {
            // Request code 2 returns through onPostLoginActivityResult, which refreshes the list
            // unless skipNextReload is set.
            startActivityForResult(new Intent(getContext(), WebSchedulingActivity.class), 2);
        }
    }

    private void updateBanner()
    {
        // When the banner should show but org icon data needs a refresh, the lookup is requested
        // and refreshed instead, and the banner's visibility is left as it was here.
        if (showBanner)
        {
            if (OrgIconLoader.isRefreshNeeded()) {
                OrganizationLookup.getInstance().request("70");
                OrganizationLookup.refresh(getContext());
            } else {
                // With no refresh pending, the banner shows the past-appointments alert title with
                // NORMAL status.
                banner.updateBannerText(getString(R.string.wp_future_appointment_past_appointments_alert_title), CommunityDataSourceRefreshView.CommunityDataRefreshStatus.NORMAL);
                banner.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            banner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        if (activity != null)
        {
            // The activity title becomes the name of the appointments springboard item.
            activity.setTitle(SpringboardItem.APPOINTMENTS_LIST.getName(activity));
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    private void setupRecyclerView()
    {
        // Without an attached context no adapter is created; otherwise a fresh adapter replaces
        // any earlier one each time the view is built.
        if (getContext() == null)
        {
            return;
        }

        adapter = new AppointmentListAdapter(getContext());

        // Create the layout manager and set it and the adapter on the recycler view.
        RecyclerView.LayoutManager linearLayoutManager = new AppointmentListLayoutManager(getContext());
        // AppointmentListLayoutManager is set before the adapter, so the adapter's first layout
        // uses it.
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void showScheduleButton()
    {
        // The click handler goes through launchScheduling, so what opens depends on the current
        // scheduling mode.
        scheduleButton.setVisibility(View.VISIBLE);
        scheduleButton.setOnClickListener(this::onScheduleClicked);

        scheduleButton.setRecyclerView(recyclerView);
        // The general margin is rounded to whole pixels, and 0 is used when detached.
        int baseMargin = getContext() != null ? Math.round(getContext().getResources().getDimension(R.dimen.wp_general_margin)) : 0;
        // The button's height is only known after layout, so the footer is resized on every global
        // layout pass; each call here adds another listener.
        scheduleButton.getViewTreeObserver().addOnGlobalLayoutListener(() -> updateFooterHeight(baseMargin));
    }

    private void updateFooterHeight(int baseMargin)
    {
        // For example, a 48 px button with a 16 px margin gives a footer of 48 + 16 * 2 = 80 px.
        footerItem.setHeight(scheduleButton.getHeight() + (baseMargin * 2));
    }

    private void onScheduleClicked(View view)
    {
        launchScheduling();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // ViewModelProviders scopes the model to this fragment, so the same CheckInResult comes
        // back after the view or fragment is recreated.
        viewModel = ViewModelProviders.of(this).get(CheckInResult.class);

        // Runs on first creation only so that a launching intent with a CSN opens that
        // appointment straight away, and not again when the fragment is restored.
        if (savedInstanceState == null)
        {
            launchFromCsn();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The recycler view, schedule button and banner must be found before setupRecyclerView and
        // populateItems use them.
        View root = inflater.inflate(R.layout.wp_apt_appointments, container, false);
        recyclerView = root.findViewById(R.id.appointments_list_recycler_view);
        scheduleButton = root.findViewById(R.id.wp_appointment_schedule_bottom_button);
        banner = root.findViewById(R.id.wp_h2g_refresh_banner);
        setupRecyclerView();

        if (viewModel != null)
        {
            // Sections are filled first from whatever the model already holds, and a load starts
            // only if the model has not loaded yet, so recreating the view does not fetch again.
            populateItems(viewModel);
            if (!viewModel.isLoaded())
            {
                viewModel.load();
            }
        }

        Context ctx = getContext();
        if (ctx != null)
        {
            // These four actions must match the cases in AppointmentRefreshReceiver.onReceive; an
            // action added in one place needs adding in the other.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("APPOINTMENT_ARRIVAL_MONITORED_APPOINTMENT_UPDATED");
            intentFilter.addAction("epic.mychart.android.library.AppointmentListFragment.Broadcast_Refresh_Future_Appointments");
            intentFilter.addAction("epic.mychart.android.library.utilities.COMMUNITY_CONNECTION_UPDATE");
            intentFilter.addAction("epic.mychart.android.library.utilities.COMMUNITY_REFRESH_BANNER_NEED_UPDATE");

            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ctx);
            localBroadcastManager.registerReceiver(refreshReceiver, intentFilter);
        }

        // Apply the branded background color to the view
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // With no theme for the current organization the layout keeps its own background.
        if(null != theme) {
            root.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        return root;
    }

    @Override
    public void onDestroyView()
    {
        Context ctx = getContext();
        if (ctx != null)
        {
            // Pairs with the registration in onCreateView; the context check mirrors the one made
            // there.
            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(refreshReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        Context ctx = getContext();
        if (ctx != null)
        {
            // Alerts are refreshed for the current patient only if an alertPendingEvent fired
            // while the fragment was alive.
            if (alertPending) {
                AlertManager.getInstance().refreshAlerts(ctx, SessionUtil.getPatient());
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Codes 4 and 2 match the startActivityForResult calls in the cancel and web scheduling
        // launches; any other code is ignored.
        switch (requestCode)
        {
            case 4:
                // Request code 4 comes from the cancel flows. A result without an intent is
                // ignored.
                if (data != null && data.getBooleanExtra("isDirCancel", false)) {
                    // The list is only refreshed when at least one cancelled CSN came back, for
                    // example a list of one CSN.
                    ArrayList<String> cancelledCsns = data.getStringArrayListExtra("extras_canceled_appts");
                    if (cancelledCsns != null && cancelledCsns.size() > 0 && viewModel != null) {
                        viewModel.refresh();
                    }
                    AppointmentArrivalCoordinator.setMonitoringActive(false); // we know a dir cancel occurred as part of our workflow.
                }
                break;
            case 2:
                // When the receiver has just refreshed the model, this result does not refresh it
                // a second time; the flag is cleared so the following result refreshes again.
                if (!skipNextReload)
                {
                    if (viewModel != null)
                    {
                        viewModel.refresh();
                    }
                }
                else
                {
                    skipNextReload = false;
                }
                break;
        }
    }

    private static void openAvsWebView(AppointmentListFragment v, Appointment appointment)
    {
        // if the appointment model is null, don't attempt to create the intent
        if (appointment == null)
        {
            return;
        }

        // The third argument is true for any AVS type other than MobileOptimized, and the fourth
        // is true only for past admissions.
        Intent intent = AppointmentAvsWebViewActivity.makeIntent(v.getContext(), appointment.getDat(), appointment.getOrganizationId(),
                appointment.getAvsType() != Appointment.AvsType.MobileOptimized, appointment.getVisitType() == Appointment.VisitType.PastAdmission);

        // makeIntent may give no intent, in which case nothing is started.
        if (intent == null)
        {
            return;
        }

        v.startActivity(intent);
    }

    private void bindLoadingState(CheckInResult viewModel) {
        // Each visitGuideLoadingEvent opens the visit guide loading dialog.
        viewModel.visitGuideLoadingEvent.bind(this, AppointmentListFragment::showPvgLoading);
    }

    private static void startCancelAppointment(AppointmentListFragment v, Appointment appointment) {
        Context context = v.getContext();
        if (context == null || appointment == null) {
            return;
        }

        // Request code 4 brings the result back to onPostLoginActivityResult; the false flag is
        // what sets this apart from startCancelAppointmentWithNotice.
        v.startActivityForResult(CancelAppointmentActivity.newIntent(context, appointment, false), 4);
    }

    private static void showPvgLoading(AppointmentListFragment v) {
        // This fragment is the dialog's listener, so a loaded guide arrives in onVisitGuideLoaded.
        VisitGuideDialogFragment visitGuideDialogFragment = VisitGuideDialogFragment.newInstance();
        visitGuideDialogFragment.setListener(v);
        FragmentActivity activity = v.getActivity();
        if (activity == null) {
            return;
        }

        // The dialog is not retained across configuration changes; the tag identifies it in the
        // fragment manager.
        visitGuideDialogFragment.setRetainInstance(false);
        visitGuideDialogFragment.show(activity.getSupportFragmentManager(), "appointments.pvgloading");
    }

    public static Intent createIntent(@NonNull Context context)
    {
        // Same as the two-argument form with no CSN, so no appointment is opened on launch.
        return createIntent(context, null);
    }

    public static Intent createIntent(@NonNull Context context, @Nullable String csn)
    {
        // Callers get null for a patient who is not eligible and must check for it.
        if (!isEligibleForAppointments())
        {
            return null;
        }

        Intent intent = ComponentActivity.makeIntent(context, newInstance());
        // A blank CSN such as " " adds no extra; launchFromCsn reads this same key back from the
        // hosting activity's intent.
        if (!StringUtils.isNullOrWhiteSpace(csn))
        {
            intent.putExtra("epic.mychart.android.library.AppointmentsActivity.EXTRAS_CSN", csn);
        }
        return intent;
    }

    private static void startCancelAppointmentWithNotice(AppointmentListFragment v, Appointment appointment)
    {
        Context context = v.getContext();
        if (context == null || appointment == null)
        {
            return;
        }

        // Same as startCancelAppointment but passes true to the cancel activity, and returns under
        // the same request code 4.
        v.startActivityForResult(CancelAppointmentActivity.newIntent(context, appointment, true), 4);
    }

    private static void openWaitListEntry(AppointmentListFragment v, WaitListEntry entry)
    {
        if (v.getContext() == null || entry == null)
        {
            return;
        }

        // Confirming the offer dialog calls acceptWaitListOffer with the same entry.
        AppointmentPrompts.showWaitListOfferDialog(v.getContext(), entry, () -> acceptWaitListOffer(v, entry));
    }

    private void populateItems(CheckInResult viewModel) {
        // Existing bindings owned by this fragment are removed first, so rebinding below does not
        // leave duplicate handlers on the model's events.
        if (viewModel == null) return;
        PEBindingManager.removeBindingsFromObserver(this);
        items.clear();
        for (SectionModel item : viewModel.sections) {
            AppointmentListAdapter.AppointmentSection section;
            // ListItemSectionModel gets a ListItemSection; every other section model gets a plain
            // AppointmentSection.
            if (item instanceof ListItemSectionModel) {
                section = new AppointmentListAdapter.ListItemSection();
            } else {
                section = new AppointmentListAdapter.AppointmentSection();
            }
            section.bindSectionModel(item);
            items.add(section);
        }
        // The footer spacer always comes last, after every model section.
        items.add(footerItem);
        adapter.setSections(items);

        // canSchedule decides whether the bottom button shows; updateLoadingState may still show
        // it later once loading ends.
        if (viewModel.canSchedule) {
            showScheduleButton();
        } else {
            hideScheduleButton();
        }
        bindLoadingState(viewModel);
        bindListeners(viewModel);
        bindActions(viewModel);
        bindBanner(viewModel);
    }

    private void hideScheduleButton()
    {
        scheduleButton.setVisibility(View.GONE);
        // The spacer is collapsed so no blank space is left under the last row.
        footerItem.setHeight(0);
    }

    private void bindActions(CheckInResult viewModel) {
        // Removal goes through a confirmation dialog first, and offers through an offer dialog.
        viewModel.removeWaitListEntryEvent.bind(this, AppointmentListFragment::confirmWaitListRemoval);
        viewModel.waitListOfferEvent.bind(this, AppointmentListFragment::openWaitListEntry);
        viewModel.errorEvent.bind(this, AppointmentListFragment::onAlertAcknowledged);
        viewModel.promptEvent.bind(this, AppointmentListFragment::openCheckInPrompt);
    }

    private static void cancelWaitListEntry(AppointmentListFragment v, WaitListEntry entry)
    {
        if (v.viewModel != null)
        {
            // Reached only after the user confirms the removal dialog.
            v.viewModel.cancelWaitListEntry(entry);
        }
    }

    private void launchFromCsn()
    {
        // Reads the CSN from the hosting activity's intent, as put there by createIntent.
        FragmentActivity parentActivity = getActivity();
        if (parentActivity == null)
        {
            return;
        }

        Intent launchingIntent = parentActivity.getIntent();
        if (launchingIntent == null)
        {
            return;
        }

        String csn = launchingIntent.getStringExtra("epic.mychart.android.library.AppointmentsActivity.EXTRAS_CSN");
        if (StringUtils.isNullOrWhiteSpace(csn))
        {
            return;
        }

        // The appointment is opened only when video visits are enabled; otherwise the CSN is
        // ignored.
        if (FutureAppointmentFragment.isVideoVisitEnabled())
        {
            startActivity(FutureAppointmentFragment.createWaitListIntent(parentActivity, csn, false, null, null, true));
        }
    }

    private void bindBanner(CheckInResult model)
    {
        // The banner is set up with the model before its events are bound, so handlers act on a
        // prepared banner.
        banner.setupBanner(getContext(), model);
        model.organizationInfoEvent.bind(this, AppointmentListFragment::showOrganizationInfo);
        // Bound as an instance method, which also receives this fragment as its first argument.
        model.bannerVisibleEvent.bind(this, this::onFutureRefreshChanged);
        model.communityUpdateEvent.bind(this, AppointmentListFragment::openCommunityUpdate);
    }

    private void onFutureRefreshChanged(AppointmentListFragment view, Boolean showFuture)
    {
        // A null value is ignored, keeping the previous showBanner state.
        if (showFuture != null)
        {
            showBanner = showFuture;
            view.updateBanner();
        }
    }

    private static void openCommunityUpdate(AppointmentListFragment v)
    {
        // Nothing starts when no community update intent is returned.
        Intent intent = OrgIconLoader.getCommunityUpdateIntent(v.getContext(), IH2GManageMyAccountComponentAPI.CommunityUpdateContext.APPOINTMENTS);
        if (intent != null)
        {
            v.startActivity(intent);
        }
    }

    private static void updateLoadingState(AppointmentListFragment v, Boolean isPageLoading, Boolean isVisible)
    {
        // A detached fragment or a null or false visibility all count as not loading, so the
        // dialog is hidden.
        if (v.getContext() == null || isVisible == null || !isVisible)
        {
            v.hideLoadingDialog();
            // The list's load tells whether scheduling is offered (populateItems ran before it).
            if (v.viewModel != null && v.viewModel.canSchedule && v.scheduleButton.getVisibility() != View.VISIBLE)
            {
                // The visibility check keeps showScheduleButton, and the layout listener it adds,
                // from running while the button already shows.
                v.showScheduleButton();
            }
        }
        else
        {
            // Any true visibility while attached shows the generic loading message.
            v.showLoadingDialog(v.getContext().getString(R.string.wp_generic_loading_info_message));
        }
    }

    private void bindListeners(CheckInResult viewModel) {
        viewModel.appointmentDetailEvent.bind(this, AppointmentListFragment::openAppointmentDetail);
        viewModel.afterVisitSummaryEvent.bind(this, AppointmentListFragment::openAfterVisitSummary);
        viewModel.avsWebViewEvent.bind(this, AppointmentListFragment::openAvsWebView);
        // setAlertPending only marks alertPending; the fragment argument it receives is not read.
        viewModel.alertPendingEvent.bind(this, this::setAlertPending);
        viewModel.cancelWithNoticeEvent.bind(this, AppointmentListFragment::startCancelAppointmentWithNotice);
        viewModel.cancelAppointmentEvent.bind(this, AppointmentListFragment::startCancelAppointment);
        viewModel.appointmentInfoEvent.bind(this, AppointmentListFragment::openAppointmentInfo);
        viewModel.checkInEvent.bind(this, AppointmentListFragment::startCheckIn);
        viewModel.arrivalCheckInEvent.bind(this, AppointmentListFragment::startArrivalCheckIn);
        // loadingState is the only binding here made with bindAndFire; every other event uses
        // bind.
        viewModel.loadingState.bindAndFire(this, AppointmentListFragment::updateLoadingState);
    }

    private static void openCheckInPrompt(AppointmentListFragment v, CheckInResult.PromptMessage checkIn)
    {
        if (v.getContext() == null || checkIn == null)
        {
            return;
        }
        // The prompt's title and message are shown, then alerts for the current patient are
        // refreshed.
        AppointmentPrompts.showMessage(v.getContext(), checkIn.title, checkIn.message);
        AlertManager.getInstance().refreshAlerts(v.getContext(), SessionUtil.getPatient());
    }

    private static void onAlertAcknowledged(AppointmentListFragment v, ErrorResult errorResult)
    {
        if (v.getContext() == null)
        {
            return;
        }

        // The error's content is not shown: every error gives the same generic message, followed
        // by an alert refresh.
        AppointmentPrompts.showGenericError(v.getContext());
        AlertManager.getInstance().refreshAlerts(v.getContext(), SessionUtil.getPatient());
    }

    private static void confirmWaitListRemoval(AppointmentListFragment v, WaitListEntry entry)
    {
        if (v.getContext() == null || entry == null)
        {
            return;
        }

        // Confirming the dialog calls cancelWaitListEntry with the same entry.
        AppointmentPrompts.showWaitListRemovalDialog(v.getContext(), entry, () -> cancelWaitListEntry(v, entry));
    }

    private static void acceptWaitListOffer(AppointmentListFragment v, WaitListEntry entry)
    {
        if (v.viewModel != null)
        {
            // Passes the accepted entry to the view model.
            v.viewModel.acceptWaitListOffer(entry);
        }
    }

    private static void openAfterVisitSummary(AppointmentListFragment v, Appointment appointment)
    {
        if (appointment == null)
        {
            return;
        }

        Intent intent;
        // The order matters: an external AVS wins, then a MobileOptimized AVS with a non-blank
        // DAT, and anything else falls to the native summary screen by appointment id; a
        // MobileOptimized AVS with a blank DAT therefore opens the native screen.
        if (appointment.hasExternalAvs())
        {
            intent = AppointmentAvsWebViewActivity.makeExternalIntent(v.getContext(), appointment.getExternalAvsId(), appointment.getOrganizationId());
        }
        else if (appointment.getAvsType() == Appointment.AvsType.MobileOptimized && !StringUtils.isNullOrWhiteSpace(appointment.getDat()))
        {
            intent = AppointmentAvsWebViewActivity.makeMobileIntent(v.getContext(), appointment.getDat(), appointment.getOrganizationId(), appointment.getVisitType() == Appointment.VisitType.PastAdmission, appointment.isAdmissionAvs(), null);
        }
        else
        {
            intent = AppointmentAfterVisitSummaryActivity.makeIntent(v.getContext(), appointment.getId(), appointment.getOrganizationId(), appointment.isEncounterBased());
        }

        // Any branch may yield no intent, in which case nothing is started.
        if (intent == null)
        {
            return;
        }

        v.startActivity(intent);
    }

    private static void openAppointmentDetail(AppointmentListFragment v, CheckInResult.AppointmentDetailRequest detailsResult)
    {
        if (v.getContext() == null || detailsResult == null)
        {
            return;
        }
        Appointment appt = detailsResult.appointment;
        // The loaded details are attached to the appointment before the intent is built from it.
        appt.setDetails(detailsResult.details);
        // With video visits disabled, the detail request opens nothing.
        if (FutureAppointmentFragment.isVideoVisitEnabled())
        {
            Intent intent = FutureAppointmentFragment.createIntent(v.getContext(), appt);
            if (intent == null) {
                return;
            }
            v.startActivity(intent);
        }
    }

    private static void startCheckIn(AppointmentListFragment v, Appointment appointment)
    {
        Context context = v.getContext();
        if (context == null)
        {
            return;
        }

        // Without an appointment or a DAT there is nothing to check in with, so a short
        // server-error toast is shown instead.
        if (appointment == null || StringUtils.isNullOrWhiteSpace(appointment.getDat()))
        {
            Toast.makeText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            return;
        }

        // The intent also passes the organization, whether the visit is encounter-based and
        // whether check-in has already started.
        Intent intent = WebCheckInOnlineActivity.createIntent(context, appointment.getDat(), appointment.getOrganization(), appointment.isEncounterBased(), false, appointment.isCheckInStarted());
        v.startActivity(intent);
    }

    private static void openAppointmentInfo(AppointmentListFragment v, Appointment appointment)
    {
        Context context = v.getContext();
        if (context == null || appointment == null)
        {
            return;
        }

        // Bound to appointmentInfoEvent; shows the appointment's info prompt on the current
        // context.
        AppointmentPrompts.showAppointmentInfo(context, appointment);
    }

    /**
     * Shows the visit guide once it has been retrieved from the server.
     * @param response The GetVisitGuideResponse object which, if success, contains the resource
     */
    @Override
    public void onVisitGuideLoaded(@Nullable GetVisitGuideResponse response)
    {
        // A null response or a detached fragment shows nothing.
        if (response == null || getContext() == null)
        {
            return;
        }

        // The retrieved document is wrapped in a PdfFragment and opened in its own
        // ComponentActivity.
        PdfFragment pdfFragment = PdfFragment.newInstance(getContext(), response.getDocument(), null, true);
        startActivity(ComponentActivity.makeIntent(getContext(), pdfFragment));
    }
}
