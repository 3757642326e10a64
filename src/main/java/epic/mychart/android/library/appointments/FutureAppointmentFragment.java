/*
 * Shows one future appointment and runs the actions a patient can take on it. onCreate reads the
 * appointment identity from the launching intent, either from deep-link query parameters or from
 * the extras written by createWaitListIntent, and initializes an AppointmentDetailPresenter.
 * onCreateView then binds the presenter's events and observable values to handlers, most of them
 * static methods that receive the fragment as "holder", and asks the presenter to refresh.
 * Outcomes from started activities come back by request code through onActivityResult and
 * onPostLoginActivityResult. One selection popup at a time is tracked by popupRef and popupType,
 * which survive recreation through saved state. The inner VideoVisitController drives the video
 * visit flow.
 */
package epic.mychart.android.library.appointments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.VideoCardView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentServiceClient;
import epic.mychart.android.library.appointments.Services.GetVisitGuideResponse;
import epic.mychart.android.library.appointments.Views.AppointmentDetailFragment;
import epic.mychart.android.library.appointments.Views.AppointmentSelectionDialog;
import epic.mychart.android.library.appointments.Views.AppointmentViewBinding;
import epic.mychart.android.library.appointments.Views.CancelledIndicatorView;
import epic.mychart.android.library.appointments.Views.VideoVisitBannerView;
import epic.mychart.android.library.appointments.Views.ComponentVisitSectionView;
import epic.mychart.android.library.appointments.Views.ECheckInPopupFragment;
import epic.mychart.android.library.appointments.Views.FutureDetailsHeaderView;
import epic.mychart.android.library.appointments.Views.GetReadySectionView;
import epic.mychart.android.library.appointments.Views.OrganizationSelectFragment;
import epic.mychart.android.library.appointments.Views.ProviderDepartmentView;
import epic.mychart.android.library.appointments.Views.StartVideoButton;
import epic.mychart.android.library.appointments.Views.TimeAndWaitListView;
import epic.mychart.android.library.appointments.Views.VideoConnectingView;
import epic.mychart.android.library.appointments.alerts.AppointmentAlerts;
import epic.mychart.android.library.appointments.alerts.AppointmentErrorDialogs;
import epic.mychart.android.library.appointments.details.AppointmentDetailPresenter;
import epic.mychart.android.library.appointments.details.AppointmentStatusListener;
import epic.mychart.android.library.appointments.details.CancelledIndicatorViewModel;
import epic.mychart.android.library.appointments.details.VideoBannerViewModel;
import epic.mychart.android.library.appointments.details.CheckInResult;
import epic.mychart.android.library.appointments.details.ComponentVisitSectionViewModel;
import epic.mychart.android.library.appointments.details.CopayDetailViewModel;
import epic.mychart.android.library.appointments.details.FutureDetailsHeaderViewModel;
import epic.mychart.android.library.appointments.details.GetReadySectionViewModel;
import epic.mychart.android.library.appointments.details.ProviderDepartmentViewModel;
import epic.mychart.android.library.appointments.details.TimeAndWaitListViewModel;
import epic.mychart.android.library.billing.BillPaymentActivity;
import epic.mychart.android.library.billing.PaymentContext;
import epic.mychart.android.library.billing.WebBillPaymentActivity;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.custominterfaces.FeatureLinks;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ResourceText;
import epic.mychart.android.library.customobjects.WebServiceError;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.fragments.RefreshFragment;
import epic.mychart.android.library.general.DeepLinkRouter;
import epic.mychart.android.library.location.LocationUtil;
import epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity;
import epic.mychart.android.library.location.models.CheckInData;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.SpringboardItem;
import epic.mychart.android.library.springboard.ViewModelFeature;
import epic.mychart.android.library.telemedicine.InitVideoResponse;
import epic.mychart.android.library.telemedicine.TelehealthWaitingRoomActivity;
import epic.mychart.android.library.telemedicine.TelemedicineRequests;
import epic.mychart.android.library.telemedicine.VideoError;
import epic.mychart.android.library.telemedicine.vidyo.VidyoVisitActivity;
import epic.mychart.android.library.utilities.ActivityCleaner;
import epic.mychart.android.library.utilities.DeviceSettingsUtil;
import epic.mychart.android.library.utilities.FeatureLoader;
import epic.mychart.android.library.utilities.PermissionRequester;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.ServiceRequest;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.ViewTextUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A fragment that displays the details of a future appointment.
 */
public class FutureAppointmentFragment extends RefreshFragment
        implements VisitGuideDialogFragment.VisitGuideListener,
        ECheckInPopupFragment.AppointmentListener,
        OrganizationSelectFragment.OrganizationSelectListener,
        AppointmentDetailFragment.DetailListener,
        Observer<VideoResponse> {

    //region <1> - Fields, constants, etc.

    // Intent extras and keys

    private static final Set<String> requiredSecurityPoints = Collections.unmodifiableSet(
            new HashSet<>(Collections.singletonList("APPTREVIEW")));

    /**
     * Saved-state key, written only while a web scheduling activity is open. onCreate reads it
     * back only when the INTENT_KEY_ARRIVED key is present, and onSaveInstanceState always writes
     * that key.
     */
    private static final String INTENT_KEY_WEB_SCHEDULING_IN_FLIGHT = "web_scheduling_activity_in_flight";
    /**
     * Saved-state key for popupType, so that onCreateView can tell whether a restored popup dialog
     * should be kept or dismissed.
     */
    private static final String INTENT_KEY_POPUP_TYPE_BUNDLE = "active component popup type bundle key";
    /**
     * Saved-state key for the presenter's arrival flag. Its presence is also what onCreate checks
     * before reading any saved values.
     */
    private static final String INTENT_KEY_ARRIVED = "arrived_appointment";
    /**
     * Package-visible extra set by markVideoVisit. It is also saved in instance state, so the
     * automatic video start from an intent runs once and not again after recreation.
     */
    static final String INTENT_KEY_VIDEO_VISIT = "startVideoVisit";

    /**
     * Extras keys written by createWaitListIntent and read back in the non-deep-link branch of
     * onCreate.
     */
    private static final String CSN_KEY = "CSN";
    private static final String IS_ENCRYPTED_KEY = "is_encrypted";
    private static final String EXTRAS_ORGANIZATION_INFO = "extras_organization_info";
    private static final String EXTRAS_WAIT_LIST_ENTRY = "extras_wait_list_entry";
    private static final String SCHEDULED_KEY = "scheduled";

    /**
     * Local broadcast action. sendRefreshBroadcast sends it, and this fragment's own
     * refreshReceiver also listens for it.
     */
    private static final String ACTION_REFRESH_FUTURE_APPOINTMENTS =
            "epic.mychart.android.library.AppointmentListFragment.Broadcast_Refresh_Future_Appointments";
    /**
     * Tag under which the single selection popup is shown. After recreation onCreateView uses it
     * to find the restored dialog.
     */
    private static final String POPUP_DIALOG_TAG = "composite appointment popup dialog tag";

    /**
     * Request codes for activities started for a result. The values differ so that the result
     * callbacks can route each outcome to its own handler.
     */
    private static final int CANCEL_APPOINTMENT_REQUEST = 2;
    private static final int BILL_PAYMENT_REQUEST = 11;
    private static final int VIDYO_REQUEST = 12;
    private static final int WEB_CHECK_IN_REQUEST = 13;
    private static final int POST_CHECK_IN_REQUEST = 14;
    private static final int APPT_QUESTIONNAIRE_REQUEST = 15;
    private static final int WEB_SCHEDULING_REQUEST = 16;
    private static final int TELEHEALTH_REQUEST = 17;
    /**
     * Handled in onActivityResult rather than onPostLoginActivityResult. A RESULT_OK completes the
     * location request and refreshes the presenter.
     */
    private static final int LOCATION_REQUEST = 18420;

    // Views
    ScrollView scrollView;

    /**
     * Container that showSections clears and refills with one view per presenter section.
     * hideVideoViews also clears it.
     */
    LinearLayout sectionsLayout;

    /**
     * Card for the how-to video. onChanged and updateVideoCardVisibility control whether it is
     * visible.
     */
    private VideoCardView videoCardView;
    /**
     * Label shown only when the presenter's external-actions message resolves to non-blank text.
     */
    private TextView externalActionsLabel;
    /**
     * Visible only while the presenter reports video as available. Its height drives the bottom
     * spacer in updateStartButtonHeight.
     */
    private StartVideoButton startVideoButton;

    /**
     * Package-visible so the inner VideoVisitController can use it. It is shown while a video
     * session is being requested, and tapping it offers to cancel the attempt.
     */
    VideoConnectingView videoConnectingView;

    // Data
    AppointmentDetailPresenter viewModel;
    /**
     * Weak reference to the currently shown selection popup. Together with popupType it is set in
     * showPopup and cleared in dismissPopup and onDismissed.
     */
    private WeakReference<AppointmentSelectionDialog> popupRef;
    /**
     * Type of the popup to keep open across recreation. Null means no popup should be restored,
     * and a dialog found under POPUP_DIALOG_TAG is then dismissed.
     */
    private PopupType popupType;
    /**
     * Set in onAttach only when the host context implements IComponentHost, otherwise it stays
     * null. onCreateView hands it to the video card.
     */
    private IComponentHost componentHost;

    /**
     * The helpers are created in field initializers, so they exist before any lifecycle method
     * runs. Each inner class refers back to this fragment instance.
     */
    private final LinksLoader linksLoader = new LinksLoader();
    final ScrollDelayer scrollDelayer = new ScrollDelayer();

    private final VideoVisitController videoController = new VideoVisitController(this);
    private final NotificationPrompter notificationPrompter = new NotificationPrompter();
    /**
     * Registered in onCreate and unregistered in onDestroy. It therefore outlives any single view
     * created in between.
     */
    private final BroadcastReceiver refreshReceiver = new FragmentRefreshReceiver(this);

    /**
     * True from startWebScheduling until handleWebSchedulingResult runs. While true, onCreateView
     * skips its usual refresh, and the flag is persisted across recreation.
     */
    boolean webSchedulingInFlight;
    /**
     * Set once a how-to video response has been shown. Later enable events then only show the card
     * again instead of reloading the video link.
     */
    private boolean videoCardShown = false;
    /**
     * One-shot request to start the video flow as soon as the presenter reports video as
     * available. updateStartVideoButton clears it when it acts on it.
     */
    private boolean startVideoVisit;
    //endregion

    //region <2> - Binding
    private void observeViewModel(@NonNull AppointmentDetailPresenter viewModel) {
        // Each event is paired with a static handler whose first parameter is the fragment.
        // Handlers therefore reach state through "holder" rather than through this.
        viewModel.eCheckInClosedEvent.bind(this, FutureAppointmentFragment::onEcheckinClosed);
        viewModel.checkInResponseEvent.bind(this, FutureAppointmentFragment::handleCheckInResponse);
        viewModel.retryLoadEvent.bind(this, FutureAppointmentFragment::retryLoad);
        viewModel.copayMessageEvent.bind(this, FutureAppointmentFragment::showCopayMessage);
        viewModel.detailsPopupEvent.bind(this, FutureAppointmentFragment::showDetailsPopup);
        viewModel.waitListFlowEvent.bind(this, FutureAppointmentFragment::joinWaitListFlow);
        viewModel.joinWaitListEvent.bind(this, FutureAppointmentFragment::joinWaitList);
    }

    /**
     * Called from onCreateView after the views are looked up. The bindAndFire calls below reach
     * handlers that touch sectionsLayout, startVideoButton and externalActionsLabel, so those
     * fields must already be set.
     */
    private void bindObservers(@NonNull AppointmentDetailPresenter viewModel) {
        // Always unbind before binding, to ensure we aren't bound multiple times to the same listeners!
        PEBindingManager.removeBindingsFromObserver(this);

        bindVideoState(viewModel);
        bindTitleData(viewModel);
        observeViewModel(viewModel);
        bindPopupData(viewModel);
        bindActionButtons(viewModel);
        bindNavigation(viewModel);
        bindActions(viewModel);
        // The prompter binds as a separate observer object. The removeBindingsFromObserver(this)
        // above does not clear its bindings, so it clears them itself in bindPrompt.
        notificationPrompter.bindPrompt(viewModel);
    }
    //endregion

    //region <3> - Simple listeners
    private static void refreshAppointment(@NonNull FutureAppointmentFragment holder, @Nullable Appointment appointment) {
        // Bound to postCheckInEvent. A non-null appointment opens the post-check-in page through
        // onPrimaryAction, and null is ignored.
        if (appointment != null) {
            holder.onPrimaryAction(appointment);
        }
    }

    /**
     * Shows a retry dialog. Accepting it calls the presenter's reload through refreshViewModel. If
     * the fragment is detached, nothing is shown.
     */
    private static void retryLoad(@NonNull FutureAppointmentFragment holder) {
        Context context = holder.getContext();
        if (context == null) {
            return;
        }

        AppointmentErrorDialogs.showRetryDialog(context, () -> refreshViewModel(holder));
    }

    /**
     * Uses the presenter's no-argument reload, while the other refresh paths in this class call
     * refresh(context).
     */
    private static void refreshViewModel(@NonNull FutureAppointmentFragment holder) {
        if (holder.viewModel != null) {
            holder.viewModel.reload();
        }
    }

    /**
     * Opens the QUESTIONNAIRE popup, which showPopup builds as an OrganizationSelectFragment. Its
     * choice comes back through onOrganizationSelected.
     */
    private static void startQuestionnaire(@NonNull FutureAppointmentFragment holder, @Nullable Appointment appointment) {
        if (appointment != null) {
            holder.showPopup(appointment, PopupType.QUESTIONNAIRE);
        }
    }

    /**
     * Bound through this::updatePopup. A null appointment closes the popup. Otherwise the open
     * popup is pointed at the new appointment without being recreated. With no open popup, nothing
     * happens.
     */
    private void updatePopup(@NonNull FutureAppointmentFragment holder, @Nullable Appointment appointment) {
        if (appointment == null) {
            dismissPopup();
        } else if (holder.popupRef != null && holder.popupRef.get() != null) {
            holder.popupRef.get().selectAppointment(appointment);
        }
    }

    /**
     * Needs both an activity and an appointment. What happens after the permission request is
     * decided by PermissionCallback, which receives this fragment, the activity and the
     * appointment.
     */
    private void requestPermissionAndOpen(@NonNull FutureAppointmentFragment holder, @Nullable Appointment appointment) {
        FragmentActivity context = holder.getActivity();
        if (context == null || appointment == null) {
            return;
        }

        PermissionRequester.request(context, new PermissionCallback(this, context, appointment, holder));
    }

    /**
     * Delegates to the video controller. checkInIfReady reads the current appointment from the
     * presenter and prompts for e-check-in when that appointment has a CSN.
     */
    private static void checkVideoReadiness(@NonNull FutureAppointmentFragment holder, @Nullable Appointment appointment) {
        Context context = holder.getContext();
        if (context == null) {
            return;
        }

        holder.videoController.checkInIfReady(context);
    }
    //endregion

    //region <6> - Lifecycle
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Titles the host activity with the appointments list item's name, not with anything from
        // this appointment.
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(SpringboardItem.APPOINTMENTS_LIST.getName(activity));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both this branch and the next call refresh(context) only when the presenter and a
        // context exist, so a detached fragment ignores these results.
        if (requestCode == LOCATION_REQUEST && resultCode == Activity.RESULT_OK) {
            LocationUtil.onRequestCompleted(getActivity());
            if (viewModel != null && getContext() != null) {
                viewModel.refresh(getContext());
            }
        }

        // A questionnaire result is also routed through onPostLoginActivityResult, where it resets
        // the popup selection.
        if (requestCode == APPT_QUESTIONNAIRE_REQUEST && resultCode == Activity.RESULT_OK) {
            if (viewModel != null && getContext() != null) {
                viewModel.refresh(getContext());
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves componentHost null, and the video card then gets null.
        if (context instanceof IComponentHost) {
            this.componentHost = (IComponentHost) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is scoped to this fragment through ViewModelProviders, so it persists
        // across configuration changes. It is still initialized again on every onCreate.
        viewModel = ViewModelProviders.of(this).get(AppointmentDetailPresenter.class);

        // Defaults for the deep-link path: a CSN is treated as encrypted unless a parameter says
        // otherwise, and both arrival flags start false.
        String csn = null;
        boolean isEncrypted = true;
        boolean isArrive = false;
        boolean hasArrived = false;
        OrganizationInfo orgInfo = null;
        // Restores flags only when saved state exists. hasArrived is passed to the presenter in
        // the deep-link branch.
        if (savedInstanceState != null && savedInstanceState.containsKey(INTENT_KEY_ARRIVED)) {
            hasArrived = savedInstanceState.getBoolean(INTENT_KEY_ARRIVED);
            webSchedulingInFlight = savedInstanceState.getBoolean(INTENT_KEY_WEB_SCHEDULING_IN_FLIGHT);
        }

        Activity activity = getActivity();
        Intent intent = activity == null ? null : activity.getIntent();
        // Deep-link branch: the appointment comes from a list of name/value Parameters under
        // "queryparameters".
        if (intent != null && intent.hasExtra("queryparameters")) {
            ArrayList<Parameter> parameters = intent.getParcelableArrayListExtra("queryparameters");
            String hashedOrgId = null;
            for (Parameter parameter : parameters) {
                // Names are matched without regard to case. If a name repeats, the last value
                // wins.
                if (parameter.getName().equalsIgnoreCase("csn")) {
                    csn = parameter.getValue();
                }
                if (parameter.getName().equalsIgnoreCase("isCsnEncrypted")) {
                    // Boolean.valueOf yields true only for "true" in any case. For example, "1" or
                    // a null value gives false.
                    isEncrypted = Boolean.valueOf(parameter.getValue());
                }
                if (parameter.getName().equalsIgnoreCase("h2g_org_id")) {
                    hashedOrgId = parameter.getValue();
                }
                if (parameter.getName().equalsIgnoreCase("ArriveAppointment")) {
                    try {
                        // Only a value that parses to 1 marks an arrival. For example, "01" gives
                        // true, "2" gives false, and "yes" or null throw NumberFormatException and
                        // give false.
                        isArrive = Integer.valueOf(parameter.getValue()) == 1;
                    } catch (NumberFormatException ex) {
                        isArrive = false;
                    }
                }
            }

            // A deep link without a non-blank CSN finishes the host activity instead of
            // initializing the presenter. An org id alone is not enough.
            if (!StringUtils.isNullOrWhiteSpace(csn)) {
                if (!StringUtils.isNullOrWhiteSpace(hashedOrgId)) {
                    // Built only from the hashed org id, with a null second argument and true as
                    // the third.
                    orgInfo = new OrganizationInfo(hashedOrgId, null, true);
                }
                // The deep-link path has no wait list entry and passes false for scheduled.
                viewModel.initialize(csn, isEncrypted, orgInfo, null, false, isArrive, hasArrived);
            } else {
                getActivity().finish();
            }

        } else {
            // Extras branch, used for intents built by createWaitListIntent. When there are no
            // extras at all, the presenter is not initialized here.
            Bundle extras = (intent == null ? null : intent.getExtras());
            if (extras != null) {
                try {
                    // Get the CSN from the extras
                    csn = extras.getString(CSN_KEY);
                    orgInfo = (OrganizationInfo) extras.get(EXTRAS_ORGANIZATION_INFO);
                    WaitListEntry entry = (WaitListEntry) extras.get(EXTRAS_WAIT_LIST_ENTRY);
                    // getBoolean yields false when the key is absent.
                    isEncrypted = extras.getBoolean(IS_ENCRYPTED_KEY);
                    boolean scheduled = extras.getBoolean(SCHEDULED_KEY);
                    // This path always passes false for both arrival flags, including any
                    // hasArrived value restored above.
                    viewModel.initialize(csn, isEncrypted, orgInfo, entry, scheduled, false, false);
                } catch (ClassCastException ex) {
                    Log.e("MyChartError", "FutureAppointmentFragment - Intent extra passed as the wrong type.");
                }
            }
        }

        // Auto-start happens only when the intent asks for it and saved state does not record
        // false. For example, a first launch with no saved state gives true. After
        // updateStartVideoButton has consumed the flag, the saved false keeps it off on
        // recreation.
        startVideoVisit = false;
        if (intent != null && intent.getBooleanExtra(INTENT_KEY_VIDEO_VISIT, false)
                && (savedInstanceState == null
                || !savedInstanceState.containsKey(INTENT_KEY_VIDEO_VISIT)
                || savedInstanceState.getBoolean(INTENT_KEY_VIDEO_VISIT))) {
            startVideoVisit = true;
        }

        Context context = getContext();
        if (context != null) {
            // Listens for the arrival status action as well as the refresh action. refreshReceiver
            // handles both.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("APPOINTMENT_ARRIVAL_STATUS_CHANGED");
            intentFilter.addAction(ACTION_REFRESH_FUTURE_APPOINTMENTS);
            LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, intentFilter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_apt_future_appointment, container, false);
        // A null theme keeps the layout's own background.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        scrollView = view.findViewById(R.id.wp_future_appointment_scroll_view);
        sectionsLayout = view.findViewById(R.id.wp_future_appointment_sections_linear_layout);
        videoCardView = view.findViewById(R.id.wp_video_card_container);
        externalActionsLabel = view.findViewById(R.id.wp_future_appointment_external_actions_unavailable_label);
        startVideoButton = view.findViewById(R.id.wp_start_video_button);
        videoConnectingView = view.findViewById(R.id.wp_video_connecting_view);
        // Spacer at the bottom of the scroll content. Its height follows the start video button
        // through updateStartButtonHeight.
        final View bottomSpacer = view.findViewById(R.id.wp_scrollview_bottom_spacer);

        videoCardView.setComponentHost(componentHost);

        // The card is themed only when a user context with an organization exists. Otherwise the
        // layout's styling stays.
        if (SessionUtil.getCurrentUserContext() != null
                && SessionUtil.getCurrentUserContext().getOrganization() != null) {
            videoCardView.applyTheme(SessionUtil.getCurrentUserContext().getOrganization().getTheme());
        }

        // Runs on every global layout of the button, so the spacer keeps up as the button appears,
        // disappears or changes height.
        startVideoButton.getViewTreeObserver().addOnGlobalLayoutListener(() -> updateStartButtonHeight(bottomSpacer));

        // Starts each new view with no sections and the video views hidden. The bindings below
        // then show what applies.
        hideVideoViews();

        if (viewModel != null && getContext() != null) {
            // Ensure the popup is kept open if applicable
            if (savedInstanceState != null) {
                // Restores the popup type before looking for the dialog, since the dialog found
                // below is kept or dismissed by that value.
                popupType = (PopupType) savedInstanceState.getSerializable(INTENT_KEY_POPUP_TYPE_BUNDLE);
            }

            FragmentManager manager = getFragmentManager();
            if (manager != null) {
                // The FragmentManager restores the popup dialog on its own. This block either
                // dismisses it or reattaches this fragment instance as its listener.
                Fragment type = manager.findFragmentByTag(POPUP_DIALOG_TAG);
                if (type instanceof AppointmentSelectionDialog) {
                    AppointmentSelectionDialog dialog = (AppointmentSelectionDialog) type;
                    if (popupType == null) {
                        dialog.dismiss();
                    } else {
                        // The listener is set only when the restored dialog's class matches the
                        // saved type. A mismatched dialog is still tracked and reset.
                        switch (popupType) {
                            case COPAY:
                                if (dialog instanceof AppointmentDetailFragment) {
                                    ((AppointmentDetailFragment)dialog).setListener(this);
                                }
                                break;
                            case ECHECKIN:
                                if (dialog instanceof ECheckInPopupFragment) {
                                    ((ECheckInPopupFragment)dialog).setListener(this);
                                }
                                break;
                            case QUESTIONNAIRE:
                                if (dialog instanceof OrganizationSelectFragment) {
                                    ((OrganizationSelectFragment)dialog).setListener(this);
                                }
                                break;
                        }
                        // The restored dialog becomes the tracked popup again, and its selection
                        // is reset.
                        popupRef = new WeakReference<>(dialog);
                        dialog.resetSelection();
                    }
                }
            }

            bindObservers(viewModel);

            // While web scheduling is in flight, the refresh is left to handleWebSchedulingResult,
            // which either refreshes or loads the newly scheduled appointment.
            if (viewModel != null && !webSchedulingInFlight) {
                viewModel.refresh(getContext());
            }
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Context context = getContext();
        if (context != null) {
            // Pairs with the registration in onCreate. If no context is available here, the
            // receiver is not unregistered.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) {
        // Result routing that runs only while the fragment has a context. Unknown request codes
        // are ignored.
        if (getContext() == null) {
            return;
        }
        switch (requestCode) {
            // Acts only on result code 101, as handleCancelResult shows.
            case CANCEL_APPOINTMENT_REQUEST:
                handleCancelResult(resultCode);
                break;
            case BILL_PAYMENT_REQUEST:
                handleCopayResult(data);
                break;
            case VIDYO_REQUEST:
                showVidyoError(data);
                break;
            // After web check-in, other screens are told to refresh and the open popup's selection
            // is reset. This fragment also receives that broadcast.
            case WEB_CHECK_IN_REQUEST:
                sendRefreshBroadcast();
                refreshPopup();
                break;
            case POST_CHECK_IN_REQUEST:
            case APPT_QUESTIONNAIRE_REQUEST:
                refreshPopup();
                break;
            // Handles both success and cancellation, clearing webSchedulingInFlight.
            case WEB_SCHEDULING_REQUEST:
                handleWebSchedulingResult(resultCode, data);
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Reapplies the presenter's current loading state on resume, so the loading dialog matches
        // it even if no change was reported meanwhile.
        if (viewModel != null) {
            Boolean isLoading = viewModel.isLoading.getValue();
            if (isLoading != null && isLoading) {
                if (getContext() != null) {
                    showLoadingDialog(getContext().getString(R.string.wp_generic_loading_info_message));
                }
            } else {
                hideLoadingDialog();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(INTENT_KEY_POPUP_TYPE_BUNDLE, popupType);
        outState.putBoolean(INTENT_KEY_VIDEO_VISIT, startVideoVisit);
        outState.putBoolean(INTENT_KEY_ARRIVED, viewModel.hasArrived());
        // The flag is written only when true. A missing key reads back as false in onCreate.
        if (webSchedulingInFlight) {
            outState.putBoolean(INTENT_KEY_WEB_SCHEDULING_IN_FLIGHT, true);
        }
    }
    //endregion

    //region <7> - Helpers
    private void showVidyoError(Intent data) {
        if (data == null) {
            return;
        }

        Bundle b = data.getExtras();
        if (b == null) {
            return;
        }

        String vidyoResultError = b.getString("vidyo_result_error_key");
        if (vidyoResultError != null && getContext() != null) {
            AppointmentErrorDialogs.showVidyoError(getContext(), vidyoResultError);
        }
    }

    /**
     * Shows the fixed details alert from AppointmentAlerts.
     */
    private static void showDetailsPopup(@NonNull FutureAppointmentFragment holder, @Nullable WebServiceError alert) {
        if (holder.getContext() != null) {
            AppointmentAlerts.detailsAlert(holder.getContext()).show(holder.getContext());
        }
    }

    /**
     * Passes a null index, so the security point check is made for the session rather than for a
     * specific patient.
     */
    public static boolean isVideoVisitEnabled() {
        return isVideoAvailable((Integer) null);
    }

    /**
     * @return new instance of FutureAppointmentFragment
     */
    public static FutureAppointmentFragment newInstance() {
        return new FutureAppointmentFragment();
    }

    /**
     * The dialog is retained across configuration changes. The fragment is its listener, and its
     * result arrives in onVisitGuideLoaded.
     */
    private static void showPreVisitLoading(@NonNull FutureAppointmentFragment holder) {
        VisitGuideDialogFragment dialog = VisitGuideDialogFragment.newInstance();
        dialog.setListener(holder);

        FragmentActivity activity = holder.getActivity();
        if (activity == null) {
            return;
        }

        dialog.setRetainInstance(true);
        dialog.show(activity.getSupportFragmentManager(), "appointments" + "." + "pvgloading");
    }

    /**
     * Intent Builder.  Returns appropriate intent for class to display the details of a
     * future appointment.
     * @param context The context.
     * @param appointment The appointment.
     * @return The before mentioned intent.
     */
    public static Intent createIntent(Context context, Appointment appointment) {
        // Marks the CSN as not encrypted and scheduled as false. Like createWaitListIntent, it
        // returns null when video visits are not enabled.
        return createWaitListIntent(context, appointment.getCsn(), false, appointment.getOrganization(),
                appointment.getWaitListEntry(), false);
    }

    /**
     * Refreshes only when the payment screen reports CopayPaymentMade. Cancelled or failed
     * payments change nothing here.
     */
    private void handleCopayResult(Intent data) {
        if (data == null || viewModel == null || getContext() == null) {
            return;
        }

        Bundle b = data.getExtras();
        if (b != null && b.getBoolean("CopayPaymentMade")) {
            refreshPopup();
            viewModel.refresh(getContext());
        }
    }

    private static void onEcheckinClosed(@NonNull FutureAppointmentFragment holder, @Nullable WebServiceError alert) {
        if (holder.getContext() != null) {
            AppointmentErrorDialogs.showECheckInClosedAlert(holder.getContext());
        }
    }

    /**
     * Creates an Intent to display the details of a future appointment
     * @param context The Context.
     * @param csn The CSN of the appointment to show details for.
     * @param isEncrypted True if the CSN is encrypted.
     * @param organizationInfo The organization information for this appointment.
     * @param waitListEntry The wait list entry, if any.
     * @param scheduled The value passed as the scheduled extra.
     * @return The before mentioned intent, or null if the feature is not available.
     */
    public static Intent createWaitListIntent(Context context, String csn, boolean isEncrypted,
                                              OrganizationInfo organizationInfo, WaitListEntry waitListEntry,
                                              boolean scheduled) {
        // Callers must handle a null result, which happens when the session lacks the required
        // security points.
        if (!isVideoVisitEnabled()) {
            return null;
        }
        // Hosts a new instance of this fragment in ComponentActivity. The extras below are read
        // back in onCreate's non-deep-link branch.
        Intent intent = ComponentActivity.makeIntent(context, FutureAppointmentFragment.newInstance());
        intent.putExtra(CSN_KEY, csn);
        intent.putExtra(IS_ENCRYPTED_KEY, isEncrypted);
        intent.putExtra(EXTRAS_ORGANIZATION_INFO, organizationInfo);
        intent.putExtra(EXTRAS_WAIT_LIST_ENTRY, waitListEntry);
        intent.putExtra(SCHEDULED_KEY, scheduled);
        return intent;
    }

    /**
     * Starts the arrival check-in activity without a request code, so no result is routed back
     * here. It uses the current session's user context and patient.
     */
    private static void startCheckIn(@NonNull FutureAppointmentFragment holder, @Nullable Appointment appointment) {
        Context context = holder.getContext();
        if (context == null || appointment == null) {
            return;
        }

        context.startActivity(AppointmentArrivalCheckInActivity.makeIntent(context, SessionUtil.getCurrentUserContext(),
                new CheckInData(SessionUtil.getCurrentPatient(), appointment)));
    }

    /**
     * Opens the ECHECKIN popup. Its buttons come back through onPrimaryAction and
     * onSecondaryAction.
     */
    private static void showEcheckin(@NonNull FutureAppointmentFragment holder, @Nullable Appointment appointment) {
        if (appointment != null) {
            holder.showPopup(appointment, PopupType.ECHECKIN);
        }
    }

    private static void openMessagesFor(@NonNull FutureAppointmentFragment holder, @Nullable Appointment appointment) {
        if (appointment != null) {
            holder.openMessages(appointment);
        }
    }

    /**
     * Also empties the sections layout, so the views created here start blank until the
     * presenter's sections are shown.
     */
    private void hideVideoViews() {
        sectionsLayout.removeAllViews();
        startVideoButton.setVisibility(View.GONE);
        externalActionsLabel.setVisibility(View.GONE);
        videoConnectingView.setVisibility(View.GONE);
        videoCardView.setVisibility(View.GONE);
    }

    /**
     * Reserves room equal to the button height plus a margin on each side. For example, a 120 px
     * button with a 16 px margin gives a 152 px spacer. Before the first layout the height is 0,
     * and the spacer stays hidden.
     */
    private void updateStartButtonHeight(View bottomSpacer) {
        if (startVideoButton.getVisibility() == View.VISIBLE && startVideoButton.getHeight() != 0) {
            int margin = getContext() != null
                    ? Math.round(getContext().getResources().getDimension(R.dimen.wp_general_margin)) : 0;
            bottomSpacer.getLayoutParams().height = startVideoButton.getHeight() + margin * 2;
            bottomSpacer.setVisibility(View.VISIBLE);
        } else {
            bottomSpacer.setVisibility(View.GONE);
        }
    }

    /**
     * State is cleared only when the referenced dialog still exists. If the reference has already
     * been cleared, popupRef and popupType are left as they are.
     */
    private void dismissPopup() {
        if (popupRef != null && popupRef.get() != null) {
            popupRef.get().dismiss();
            popupRef = null;
            popupType = null;
        }
    }

    /**
     * Closes any open popup first, so at most one is tracked. The popup state is recorded only if
     * a FragmentManager was available to show it.
     */
    private void showPopup(@NonNull Appointment appointment, @NonNull PopupType type) {
        dismissPopup();
        AppointmentSelectionDialog fragment;
        switch (type) {
            case COPAY:
                fragment = AppointmentDetailFragment.newInstance(appointment, this);
                break;
            case ECHECKIN:
                fragment = ECheckInPopupFragment.newInstance(appointment, this);
                break;
            case QUESTIONNAIRE:
                fragment = OrganizationSelectFragment.newInstance(appointment, this);
                break;
            default:
                fragment = null;
                break;
        }
        if (fragment == null) {
            return;
        }

        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragment.show(fragmentManager, POPUP_DIALOG_TAG);
            popupRef = new WeakReference<>(fragment);
            popupType = type;
        }
    }

    /**
     * Only result code 101 broadcasts a refresh and closes this screen. Any other code, including
     * RESULT_OK, does nothing.
     */
    private void handleCancelResult(int resultCode) {
        if (resultCode == 101 && getContext() != null) {
            sendRefreshBroadcast();
            finishFragment();
        }
    }

    /**
     * A non-OK result refreshes the current appointment only if scheduling was in flight. An OK
     * result confirms, broadcasts, and loads the appointment whose CSN is in the "eCSN" extra.
     */
    private void handleWebSchedulingResult(int resultCode, Intent data) {
        if (getContext() == null) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            if (webSchedulingInFlight && viewModel != null) {
                viewModel.refresh(getContext());
                webSchedulingInFlight = false;
            }
            return;
        }

        AppointmentErrorDialogs.showScheduledConfirmation(getContext());
        sendRefreshBroadcast();
        if (viewModel != null && data != null && webSchedulingInFlight) {
            viewModel.loadScheduledAppointment(getContext(), data.getStringExtra("eCSN"), true);
        }
        // Cleared after an OK result even when no data was returned, so onCreateView resumes its
        // normal refresh.
        webSchedulingInFlight = false;
    }

    /**
     * Bound through this::showDetailsAlert. It closes the screen when the alert is dismissed.
     */
    private void showDetailsAlert(@NonNull FutureAppointmentFragment holder, @Nullable OrganizationInfo organizationInfo) {
        showDetailsUnavailableAlert(organizationInfo, true);
    }

    /**
     * Picks one of four messages. The wording depends on whether the user is the patient viewing
     * their own record (selected index 0) or a proxy, and on whether the organization has a
     * non-blank name. The proxy-with-organization text also includes the patient's nickname.
     */
    private void showDetailsUnavailableAlert(@Nullable OrganizationInfo organizationInfo, boolean finishOnDismiss) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (SessionUtil.getCurrentUserInfo().isPatientUser() && SessionUtil.getSelectedPatientIndex() == 0) {
            if (organizationInfo != null && !StringUtils.isNullOrWhiteSpace(organizationInfo.getName())) {
                displayOkAlertForFragment(context.getString(R.string.wp_alert_message_appt_details_not_available_org,
                        organizationInfo.getName()), context.getString(R.string.wp_alert_title_details_not_available),
                        finishOnDismiss);
            } else {
                displayOkAlertForFragment(R.string.wp_alert_message_appt_details_not_available,
                        R.string.wp_alert_title_details_not_available, finishOnDismiss);
            }
        } else if (organizationInfo != null && !StringUtils.isNullOrWhiteSpace(organizationInfo.getName())) {
            displayOkAlertForFragment(context.getString(R.string.wp_alert_message_appt_details_not_available_org_proxy,
                    organizationInfo.getName(), SessionUtil.getCurrentPatient().getNickname()),
                    context.getString(R.string.wp_alert_title_details_not_available), finishOnDismiss);
        } else {
            displayOkAlertForFragment(context.getString(R.string.wp_alert_message_appt_details_not_available_proxy),
                    context.getString(R.string.wp_alert_title_details_not_available), finishOnDismiss);
        }
    }
    //endregion

    //region <8> - Implementations of interfaces
    @Override
    public void onVisitGuideLoaded(@Nullable GetVisitGuideResponse response) {
        // Opens the returned document in a PdfFragment hosted by ComponentActivity. A null
        // response does nothing.
        if (response == null || getContext() == null) {
            return;
        }

        PdfFragment pdfFragment = PdfFragment.newInstance(getContext(), response.getDocument(), null, true);
        startActivity(ComponentActivity.makeIntent(getContext(), pdfFragment));
    }

    /**
     * Routes to the fixed messages deep link through DeepLinkRouter. The link is the same for any
     * appointment.
     */
    public void openMessages(@NonNull Appointment appointment) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        DeepLinkRouter.route(context, "epichttp://messages", null);
    }

    @Override
    public void onDetailSelected(@NonNull Appointment appointment, @NonNull CopayDetailViewModel.CopaySelection selection) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        switch (selection) {
            case CONFIRM_NATIVE:
                AppointmentErrorDialogs.showCopayConfirmation(context, () -> checkInNow(appointment));
                break;
            case NATIVE:
                startBillPayment(appointment);
                break;
            case MOBILE_OPTIMIZED:
                startWebBillPayment(appointment);
                break;
        }
    }

    /**
     * Passes the payment kind as an ordinal, along with the appointment. The outcome returns as
     * BILL_PAYMENT_REQUEST and is handled by handleCopayResult.
     */
    private void startBillPayment(@NonNull Appointment appointment) {
        if (getContext() == null) {
            return;
        }

        Intent billPaymentIntent = new Intent(getContext(), BillPaymentActivity.class);
        billPaymentIntent.putExtra("PaymentContext", PaymentContext.PaymentTypeKind.VISIT_PAYMENT.ordinal());
        billPaymentIntent.putExtra("SelectedAppt", appointment);
        startActivityForResult(billPaymentIntent, BILL_PAYMENT_REQUEST);
    }

    /**
     * Needs a non-blank CSN and returns silently otherwise. Its result shares BILL_PAYMENT_REQUEST
     * with the native flow.
     */
    private void startWebBillPayment(@NonNull Appointment appointment) {
        if (getContext() == null || StringUtils.isNullOrWhiteSpace(appointment.getCsn())) {
            return;
        }

        startActivityForResult(WebBillPaymentActivity.makeIntent(getContext(), appointment.getCsn()), BILL_PAYMENT_REQUEST);
    }

    /**
     * Reached after the copay confirmation dialog is accepted. It opens the native payment screen.
     */
    private void checkInNow(@NonNull Appointment appointment) {
        startBillPayment(appointment);
    }

    @Override
    public void onPrimaryAction(@NonNull Appointment appointment) {
        Context context = getContext();
        if (context == null || StringUtils.isNullOrWhiteSpace(appointment.getCsn())) {
            return;
        }

        Intent intent = WebPostCheckInOnlineActivity.createIntent(context, appointment.getCsn(), appointment.getOrganization());
        if (intent != null) {
            startActivityForResult(intent, POST_CHECK_IN_REQUEST);
        } else {
            ToastUtil.makeErrorText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSecondaryAction(@NonNull Appointment appointment) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (StringUtils.isNullOrWhiteSpace(appointment.getCsn())) {
            ToastUtil.makeErrorText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            return;
        }

        startActivityForResult(WebCheckInOnlineActivity.createIntent(context, appointment.getCsn(),
                appointment.getOrganization(), appointment.isECheckInEnabled(), false,
                appointment.isQuestionnaireEnabled()), WEB_CHECK_IN_REQUEST);
    }

    @Override
    public void onOrganizationSelected(@NonNull String appointmentFeid, @Nullable OrganizationInfo organizationInfo) {
        Context context = getContext();
        if (context == null || StringUtils.isNullOrWhiteSpace(appointmentFeid)) {
            return;
        }

        Intent intent = WebAppointmentQuestionnairesActivity.createIntent(context, appointmentFeid, organizationInfo);
        if (intent != null) {
            startActivityForResult(intent, APPT_QUESTIONNAIRE_REQUEST);
        } else {
            ToastUtil.makeErrorText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onChanged(@Nullable VideoResponse videoResponse) {
        if (videoCardView.setupContext(videoResponse)) {
            videoCardView.setVisibility(View.VISIBLE);
            videoCardShown = true;
        } else {
            videoCardView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDismissed(@NonNull AppointmentSelectionDialog fragment) {
        popupRef = null;
        popupType = null;
    }
    //endregion

    public static Intent isVideoVisitEnabledIntent(Context context) {
        // Same gate as createWaitListIntent, but no appointment extras are added to the intent.
        if (!isVideoVisitEnabled()) {
            return null;
        }
        return ComponentActivity.makeIntent(context, newInstance());
    }

    /**
     * Modifies and returns the given intent. onCreate then sets startVideoVisit unless saved state
     * says otherwise.
     */
    public static Intent markVideoVisit(Intent intent) {
        intent.putExtra(INTENT_KEY_VIDEO_VISIT, true);
        return intent;
    }

    public static boolean isVideoAvailable(Integer patientIndex) {
        // A null index checks the session's security points. Otherwise the check is made for the
        // patient at that index.
        if (patientIndex == null) {
            return SessionUtil.hasSecurityPoints(requiredSecurityPoints);
        }
        return SessionUtil.hasSecurityPointsForPatient(requiredSecurityPoints, patientIndex.intValue());
    }

    //region <9> - Static utilities and subclasses
    private static void joinWaitListWith(@NonNull FutureAppointmentFragment holder, @NonNull Context context, @Nullable WaitListEntry entry) {
        if (holder.viewModel != null) {
            holder.viewModel.removeWaitListEntry(context, entry);
        }
    }

    /**
     * Bound to joinWaitListEvent. It shows the decline dialog and does nothing if there is no
     * context or no entry.
     */
    private static void joinWaitList(@NonNull FutureAppointmentFragment holder, final @Nullable WaitListEntry entry) {
        final Context context = holder.getContext();
        if (context == null || entry == null) {
            return;
        }

        AppointmentErrorDialogs.showDeclineWaitListDialog(context, entry, () -> joinWaitListWith(holder, context, entry));
    }

    /**
     * The alert argument is not passed on. The message comes from AppointmentAlerts.copayAlert.
     */
    private static void showCopayMessage(@NonNull FutureAppointmentFragment holder, @Nullable WebServiceError alert) {
        if (holder.getContext() != null) {
            AppointmentAlerts.copayAlert(holder.getContext()).show(holder.getContext());
        }
    }

    private static void showPopupMessage(@NonNull FutureAppointmentFragment holder, @Nullable WebServiceError alert) {
        if (holder.getContext() != null) {
            AppointmentAlerts.popupAlert(holder.getContext()).show(holder.getContext());
        }
    }

    /**
     * Opens the COPAY popup as an AppointmentDetailFragment, whose choices return through
     * onDetailSelected.
     */
    private static void startCopay(@NonNull FutureAppointmentFragment holder, @Nullable Appointment appointment) {
        if (appointment != null) {
            holder.showPopup(appointment, PopupType.COPAY);
        }
    }

    /**
     * Confirming the accept dialog in joinWaitListFlow confirms the entry through the presenter.
     */
    private static void joinWaitListWithContext(@NonNull FutureAppointmentFragment holder, @NonNull Context context, @Nullable WaitListEntry entry) {
        if (holder.viewModel != null) {
            holder.viewModel.confirmWaitListEntry(context, entry);
        }
    }

    private static void joinWaitListFlow(@NonNull FutureAppointmentFragment holder, final @Nullable WaitListEntry entry) {
        final Context context = holder.getContext();
        if (context == null || entry == null) {
            return;
        }

        AppointmentErrorDialogs.showAcceptWaitListDialog(context, entry, () -> joinWaitListWithContext(holder, context, entry));
    }

    /**
     * Requires the host to be a MyChartActivity and a non-null location. The address and both
     * coordinates are handed to ViewTextUtil.openMap.
     */
    private static void openLocationMap(@NonNull FutureAppointmentFragment holder, @Nullable AppointmentDetailPresenter.LocationInfo info) {
        Activity activity = holder.getActivity();
        if (!(activity instanceof MyChartActivity) || info == null) {
            return;
        }

        ViewTextUtil.openMap((MyChartActivity)activity, info.address, "for future appointment", null,
                info.coordinates.latitude, info.coordinates.longitude);
    }

    /**
     * Also requires a MyChartActivity host. The feid is passed to ViewTextUtil.openLink as given,
     * even if null.
     */
    private static void openMyChartPage(@NonNull FutureAppointmentFragment holder, @Nullable String feid) {
        Activity activity = holder.getActivity();
        if (!(activity instanceof MyChartActivity)) {
            return;
        }

        ViewTextUtil.openLink((MyChartActivity) activity, feid);
    }

    /**
     * Shows a plain alert with the presenter's title and message when both a context and content
     * exist.
     */
    private static void showDetailsDialog(@NonNull FutureAppointmentFragment holder, @Nullable AppointmentDetailPresenter.DialogContent content) {
        if (holder.getContext() != null && content != null) {
            DialogHelper.showAlert(holder.getContext(), content.title, content.message);
        }
    }

    /**
     * Binds with bindAndFire, so the handlers also run for the current values. Appointment changes
     * go to AppointmentChangedObserver, and sections and the message are drawn here.
     */
    private void bindVideoState(@NonNull AppointmentDetailPresenter viewModel) {
        viewModel.appointmentData.appointment.bindAndFire(this, new AppointmentChangedObserver(this));
        viewModel.sections.bindAndFire(this, FutureAppointmentFragment::showSections);
        viewModel.externalActionsMessage.bindAndFire(this, FutureAppointmentFragment::showDetailsMessage);
    }

    /**
     * Shows one view per section of the details, in the order of the sections.
     */
    private static void showSections(@NonNull FutureAppointmentFragment holder, @Nullable List<AppointmentStatusListener> oldSections,
                                     @Nullable List<AppointmentStatusListener> sections) {
        // Clears first, so a null section list or a detached fragment leaves the layout empty.
        holder.sectionsLayout.removeAllViews();
        Context context = holder.getContext();
        if (context == null || sections == null) {
            return;
        }
        // Views are added in list order. A section type unknown to createSectionView is skipped.
        for (AppointmentStatusListener section : sections) {
            View sectionView = createSectionView(context, section);
            if (sectionView != null) {
                ((AppointmentViewBinding) sectionView).setViewModel(section);
                holder.sectionsLayout.addView(sectionView);
            }
        }
    }

    @Nullable
    private static View createSectionView(@NonNull Context context, @NonNull AppointmentStatusListener section) {
        // First match wins, so a model that is an instance of several of these classes gets the
        // view of the earliest one checked. Every view created here is cast to
        // AppointmentViewBinding by showSections.
        if (section instanceof FutureDetailsHeaderViewModel) {
            return new FutureDetailsHeaderView(context);
        } else if (section instanceof VideoBannerViewModel) {
            return new VideoVisitBannerView(context);
        } else if (section instanceof CancelledIndicatorViewModel) {
            return new CancelledIndicatorView(context);
        } else if (section instanceof TimeAndWaitListViewModel) {
            return new TimeAndWaitListView(context);
        } else if (section instanceof ComponentVisitSectionViewModel) {
            return new ComponentVisitSectionView(context);
        } else if (section instanceof ProviderDepartmentViewModel) {
            return new ProviderDepartmentView(context);
        } else if (section instanceof GetReadySectionViewModel) {
            return new GetReadySectionView(context);
        }
        return null;
    }

    /**
     * Location, permission, page link and dialog events. requestPermissionAndOpen is an instance
     * method, so it is bound through this.
     */
    private void bindPopupData(@NonNull AppointmentDetailPresenter viewModel) {
        viewModel.locationMapEvent.bind(this, FutureAppointmentFragment::openLocationMap);
        viewModel.permissionRequestEvent.bind(this, this::requestPermissionAndOpen);
        viewModel.myChartPageEvent.bind(this, FutureAppointmentFragment::openMyChartPage);
        viewModel.detailsDialogEvent.bind(this, FutureAppointmentFragment::showDetailsDialog);
    }

    /**
     * isLoading uses bindAndFire, so the loading dialog matches the current state right after
     * binding.
     */
    private void bindTitleData(@NonNull AppointmentDetailPresenter viewModel) {
        viewModel.isLoading.bindAndFire(this, FutureAppointmentFragment::updateLoadingDialog);
        viewModel.webServiceFailedEvent.bind(this, FutureAppointmentFragment::onWebServiceFailed);
        viewModel.closeEvent.bind(this, FutureAppointmentFragment::closeFragment);
        viewModel.detailsUnavailableEvent.bind(this, this::showDetailsAlert);
    }

    /**
     * Actions from the appointment's buttons, mostly starting other activities.
     */
    private void bindActionButtons(@NonNull AppointmentDetailPresenter viewModel) {
        viewModel.serviceRequestEvent.bind(this, FutureAppointmentFragment::showServiceRequestPrompt);
        viewModel.webSchedulingEvent.bind(this, this::startWebScheduling);
        viewModel.cancelAppointmentEvent.bind(this, FutureAppointmentFragment::startCancelAppointment);
        viewModel.cancelRequestEvent.bind(this, FutureAppointmentFragment::startCancelAppointmentRequest);
        viewModel.appointmentDetailsEvent.bind(this, FutureAppointmentFragment::openAppointmentDetails);
        viewModel.appointmentInfoEvent.bind(this, FutureAppointmentFragment::showAppointmentInfo);
        viewModel.arrivalCheckInEvent.bind(this, FutureAppointmentFragment::startCheckIn);
    }

    /**
     * The dialog's result, null included, is passed on to the presenter.
     */
    private static void showServiceRequestPrompt(@NonNull FutureAppointmentFragment holder) {
        if (holder.getContext() != null) {
            AppointmentErrorDialogs.showServiceRequestDialog(holder.getContext(), result -> handleServiceResult(holder, result));
        }
    }

    private static void handleServiceResult(@NonNull FutureAppointmentFragment holder, @Nullable AppointmentServiceClient.Result result) {
        if (holder.viewModel != null) {
            holder.viewModel.handleServiceResult(result);
        }
    }

    /**
     * This and startCancelAppointmentRequest differ only in the boolean given to
     * CancelAppointmentActivity.newIntent. Both share CANCEL_APPOINTMENT_REQUEST, so
     * handleCancelResult treats them alike.
     */
    private static void startCancelAppointment(@NonNull FutureAppointmentFragment holder, @Nullable Appointment appointment) {
        Context context = holder.getContext();
        if (context != null && appointment != null) {
            holder.startActivityForResult(CancelAppointmentActivity.newIntent(context, appointment, true),
                    CANCEL_APPOINTMENT_REQUEST);
        }
    }

    private static void startCancelAppointmentRequest(@NonNull FutureAppointmentFragment holder, @Nullable Appointment appointment) {
        Context context = holder.getContext();
        if (context != null && appointment != null) {
            holder.startActivityForResult(CancelAppointmentActivity.newIntent(context, appointment, false),
                    CANCEL_APPOINTMENT_REQUEST);
        }
    }

    private static void showAppointmentInfo(@NonNull FutureAppointmentFragment holder, @Nullable Appointment appointment) {
        Context context = holder.getContext();
        if (context != null && appointment != null) {
            AppointmentErrorDialogs.showAppointmentInfo(context, appointment);
        }
    }

    /**
     * availability uses bindAndFire, so the start button is set up at once. It can also start the
     * flow automatically through startVideoVisit.
     */
    private void bindActions(@NonNull AppointmentDetailPresenter viewModel) {
        viewModel.videoState.availability().bindAndFire(this, FutureAppointmentFragment::updateStartVideoButton);
        viewModel.videoReadinessEvent.bind(this, FutureAppointmentFragment::checkVideoReadiness);
        viewModel.videoHowToEnabled.bind(this, this::updateVideoCardVisibility);
    }

    /**
     * Navigation events. Several reuse the listener methods that the popups call, such as
     * onDetailSelected, onPrimaryAction and onSecondaryAction.
     */
    private void bindNavigation(@NonNull AppointmentDetailPresenter viewModel) {
        viewModel.popupMessageEvent.bind(this, FutureAppointmentFragment::showPopupMessage);
        viewModel.selectionEvent.bind(this, FutureAppointmentFragment::handleEntryResult);
        viewModel.copayEvent.bind(this, FutureAppointmentFragment::startCopay);
        viewModel.webCheckInEvent.bind(this, FutureAppointmentFragment::startWebCheckIn);
        viewModel.postCheckInEvent.bind(this, FutureAppointmentFragment::refreshAppointment);
        viewModel.eCheckInEvent.bind(this, FutureAppointmentFragment::showEcheckin);
        viewModel.messagesEvent.bind(this, FutureAppointmentFragment::openMessagesFor);

        // The login flow is handled by a LoginFlow object holding this fragment.
        viewModel.loginFlowEvent.bind(this, new LoginFlow(this));
        viewModel.questionnaireLinkEvent.bind(this, FutureAppointmentFragment::handleStatusResult);
        viewModel.questionnaireEvent.bind(this, FutureAppointmentFragment::startQuestionnaire);
        viewModel.visitGuideEvent.bind(this, FutureAppointmentFragment::showPreVisitLoading);
        viewModel.linksEvent.bind(this, FutureAppointmentFragment::handleLinks);
        viewModel.featureEvent.bind(this, this::launchFeature);
        viewModel.popupAppointmentEvent.bind(this, this::updatePopup);
    }

    /**
     * Passes the links, including null, to LinksLoader, which stores them and starts loading
     * features.
     */
    private static void handleLinks(@NonNull FutureAppointmentFragment holder, @Nullable FeatureLinks feature) {
        holder.linksLoader.setLinks(feature);
    }

    /**
     * Needs the context to be an Activity. A feature with its own launch intent is launched
     * through launchIntent. Otherwise launch is called with the event's parameters.
     */
    private void launchFeature(@NonNull FutureAppointmentFragment holder, @Nullable AppointmentDetailPresenter.FeatureLaunch launch) {
        Context context = getContext();
        if (launch != null && context instanceof Activity) {
            CustomFeature feature = launch.feature;
            Intent intent = feature.getLaunchIntent(context);
            if (intent != null) {
                feature.launchIntent((Activity) context, intent);
            } else {
                feature.launch((Activity) context, launch.parameters, null);
            }
        }
    }

    /**
     * Shows the check-in outcome, then broadcasts a refresh so other appointment screens update.
     * The host's result is also set to OK.
     */
    private static void handleCheckInResponse(@NonNull FutureAppointmentFragment holder, @Nullable CheckInResult.Info info) {
        if (holder.getContext() != null && info != null) {
            AppointmentErrorDialogs.showCheckInResult(holder.getContext(), info.title, info.message);
            holder.sendRefreshBroadcast();
        }
    }

    /**
     * Same path as a choice made in the copay popup.
     */
    private static void handleEntryResult(@NonNull FutureAppointmentFragment holder, @Nullable AppointmentDetailPresenter.SelectionEvent event) {
        if (event != null) {
            holder.onDetailSelected(event.appointment, event.selection);
        }
    }

    /**
     * Ignores events without a non-blank feid. The feid and organization are passed to
     * onOrganizationSelected.
     */
    private static void handleStatusResult(@NonNull FutureAppointmentFragment holder, @Nullable AppointmentDetailPresenter.OrganizationEvent event) {
        if (event == null || StringUtils.isNullOrWhiteSpace(event.feid)) {
            return;
        }

        holder.onOrganizationSelected(event.feid, event.organization);
    }

    private static void closeFragment(@NonNull FutureAppointmentFragment holder) {
        holder.finishFragment();
    }

    /**
     * Opens web check-in through onSecondaryAction.
     */
    private static void startWebCheckIn(@NonNull FutureAppointmentFragment holder, @Nullable Appointment appointment) {
        if (appointment != null) {
            holder.onSecondaryAction(appointment);
        }
    }

    /**
     * Needs a context, an appointment and a non-blank CSN.
     */
    private void startWebScheduling(@NonNull FutureAppointmentFragment holder, @Nullable Appointment appointment) {
        if (holder.getContext() == null || appointment == null || StringUtils.isNullOrWhiteSpace(appointment.getCsn())) {
            return;
        }

        Intent webSchedulingIntent = WebSchedulingActivity.makeIntent(holder.getContext(), appointment.getCsn(),
                appointment.getOrganization());
        // Set before the activity starts. If this fragment is recreated meanwhile, the saved flag
        // keeps onCreateView from refreshing over the pending result.
        this.webSchedulingInFlight = true;
        holder.startActivityForResult(webSchedulingIntent, WEB_SCHEDULING_REQUEST);
    }

    // region <Video Visit>
    private static void updateStartVideoButton(@NonNull FutureAppointmentFragment holder, @Nullable Boolean oldValue, @Nullable Boolean isAvailable) {
        // The click listener and view model are set each time availability turns true. A pending
        // startVideoVisit is cleared before the flow starts, so it runs once.
        if (isAvailable != null && isAvailable) {
            holder.startVideoButton.setVisibility(View.VISIBLE);
            holder.startVideoButton.setOnClickListener(v -> onStartButtonClick(holder, v));
            if (holder.viewModel != null) {
                holder.startVideoButton.setViewModel(holder.viewModel.videoState);
            }

            if (holder.startVideoVisit) {
                holder.startVideoVisit = false;
                holder.videoController.startVideoFlow();
            }
        } else {
            holder.startVideoButton.setVisibility(View.GONE);
        }
    }

    /**
     * A tap starts the same flow. startVideoFlow ignores it while a session request is pending.
     */
    private static void onStartButtonClick(@NonNull FutureAppointmentFragment holder, View view) {
        holder.videoController.startVideoFlow();
    }

    /**
     * Only the third argument is used. When enabled, the card is shown again if a video was loaded
     * before, and loaded otherwise. When disabled or null, the card is hidden.
     */
    private void updateVideoCardVisibility(@NonNull FutureAppointmentFragment holder, @Nullable Boolean isMychartLive, @Nullable Boolean isVideoHowToEnabled) {
        if (isVideoHowToEnabled != null && isVideoHowToEnabled) {
            if (videoCardShown) {
                videoCardView.setVisibility(View.VISIBLE);
            } else {
                loadVideoHowTo();
            }
        } else {
            videoCardView.setVisibility(View.GONE);
        }
    }

    /**
     * The VideoResponseViewModel is scoped to the host activity. This fragment observes the result
     * with itself as lifecycle owner, so it arrives in onChanged.
     */
    private void loadVideoHowTo() {
        ViewModelProviders.of(getActivity()).get(VideoResponseViewModel.class)
                .loadVideoLink(SessionUtil.getCurrentUser(), "VideoVisitHowToMobile")
                .observe(this, this);
    }

    // endregion <Video Visit>

    private static void openAppointmentDetails(@NonNull FutureAppointmentFragment holder, @Nullable Appointment appointment) {
        Context context = holder.getContext();
        if (context == null || appointment == null) {
            return;
        }

        AppointmentErrorDialogs.showAppointmentDetails(context, appointment);
    }

    /**
     * Resets the selection of the open popup. It does nothing when no popup is tracked or the
     * reference has been cleared.
     */
    private void refreshPopup() {
        if (popupRef != null && popupRef.get() != null) {
            popupRef.get().resetSelection();
        }
    }

    private void sendRefreshBroadcast() {
        if (getContext() == null) {
            return;
        }

        // Broadcast to other fragments / activities that a change occurred
        Intent intent = new Intent(ACTION_REFRESH_FUTURE_APPOINTMENTS);
        // Local broadcast, which also reaches this fragment's own refreshReceiver.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

        // Mark the hosting activity's result as OK
        if (getActivity() != null) {
            // Marks the host activity's result as OK, so whatever started it gets RESULT_OK when
            // it finishes.
            getActivity().setResult(Activity.RESULT_OK);
        }

    }

    /**
     * The message is shown only if it resolves to non-blank text for the current context. A null
     * message, blank text or no context hides the label.
     */
    private static void showDetailsMessage(@NonNull FutureAppointmentFragment holder, @Nullable ResourceText oldMessage, @Nullable ResourceText contextMessage) {
        if (contextMessage != null
                && holder.getContext() != null
                && !StringUtils.isNullOrWhiteSpace(contextMessage.getText(holder.getContext()))) {
            holder.externalActionsLabel.setText(contextMessage.getText(holder.getContext()));
            holder.externalActionsLabel.setVisibility(View.VISIBLE);
        } else {
            holder.externalActionsLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading dialog only for a true value with a context attached. null or false hides
     * it.
     */
    private static void updateLoadingDialog(@NonNull FutureAppointmentFragment holder, @Nullable Boolean oldValue, @Nullable Boolean isLoading) {
        if (holder.getContext() != null && isLoading != null && isLoading) {
            holder.showLoadingDialog(holder.getContext().getString(R.string.wp_generic_loading_info_message));
        } else {
            holder.hideLoadingDialog();
        }
    }

    /**
     * Hands the error to the base class handler, with true as its second argument.
     */
    private static void onWebServiceFailed(@NonNull FutureAppointmentFragment holder, @Nullable WebServiceError alert) {
        holder.onWebServiceTaskFailed(alert, true);
    }
    //endregion

    public enum PopupType {
        ECHECKIN,
        COPAY,
        QUESTIONNAIRE
    }

    //region <VideoVisitController>
    class VideoVisitController {

        /**
         * Last session response, kept so retryConnection can process it again after the cancel
         * dialog closes. finishVideoRequest uses it to end a successful session, and reset clears
         * it.
         */
        InitVideoResponse videoResponse;
        /**
         * True while the cancel-connecting dialog from onVideoClick is open.
         */
        boolean connecting = false;

        /**
         * The in-flight session request from joinVideoVisit. While it is non-null, startVideoFlow
         * returns at once, so a second tap starts nothing.
         */
        private ServiceRequest<String> pendingRequest;
        /**
         * Makes onConferenceFull and leaveWaitingRoom tell the presenter only once per change.
         * reset does not clear it.
         */
        private boolean waitingRoomActive = false;
        FutureAppointmentFragment fragment;

        /**
         * Created in the outer class's field initializer, which passes the fragment itself.
         */
        private VideoVisitController(FutureAppointmentFragment futureAppointmentFragment) {
            this.fragment = futureAppointmentFragment;
        }

        /**
         * Telehealth appointments go to the telehealth visit. All others request a video session
         * through joinVideoVisit.
         */
        final void routeAppointment(@Nullable Appointment appointment){
            if (appointment.isTelehealthVisit()) {
                startTelehealth(appointment);
            } else {
                joinVideoVisit(appointment);
            }
        }

        /**
         * Telehealth visits are checked for joinability first. Other visits start only where
         * MyChartManager reports video support, and otherwise nothing happens.
         */
        private void startVideoFlow() {
            if (pendingRequest != null) {
                return;
            }

            Appointment appointment = viewModel == null ? null : viewModel.getAppointment();
            if (appointment == null) {
                return;
            }

            if (appointment.isTelehealthVisit()) {
                checkVideoVisit(appointment);
            } else if (MyChartManager.isVideoSupported()) {
                startVideoCall(appointment);
            }
        }

        /**
         * Hides the connecting view before leaving. The waiting room returns as
         * TELEHEALTH_REQUEST, which no result handler here routes.
         */
        final void openWaitingRoom(@Nullable Appointment appointment) {
            videoConnectingView.setVisibility(View.GONE);
            Context context = fragment.getContext();
            if (context == null) {
                return;
            }
            Intent telehealthIntent = TelehealthWaitingRoomActivity.makeIntent(context, appointment);
            fragment.startActivityForResult(telehealthIntent, TELEHEALTH_REQUEST);
        }

        /**
         * Not-joinable telehealth visits use validateStatus false, so OUTSIDE_WINDOW shows the
         * too-early alert with the allowed minutes.
         */
        private void checkVideoVisit(Appointment appointment) {
            Context context = fragment.getContext();
            if (context == null) {
                return;
            }

            if (!appointment.isVideoVisitJoinable()) {
                showErrorForStatus(appointment.getVideoVisitStatus(), context, false, appointment.getMinutesBeforeJoinAllowed());
            } else {
                startVideoVisitForPatient(appointment);
            }
        }

        /**
         * With a waiting room, the provider status is checked and the connecting view is shown
         * until ProviderStatusCallback acts. Without one, routing is immediate.
         */
        final void startVideoVisitForPatient(@NonNull Appointment appointment) {
            if (appointment.hasWaitingRoom()) {
                TelemedicineRequests.checkWaitingRoomStatus(appointment, new ProviderStatusCallback(this, appointment));
                videoConnectingView.setVisibility(View.VISIBLE);
            } else {
                routeAppointment(appointment);
            }
        }

        /**
         * Checks run in order: host type, joinability, then hardware, then permissions. Each
         * failure stops the flow. Here validateStatus is true, so OUTSIDE_WINDOW shows the
         * outside-window alert.
         */
        private void startVideoCall(Appointment appointment) {
            Activity activity = fragment.getActivity();
            Context context = fragment.getContext();
            if (!(activity instanceof MyChartActivity)) {
                return;
            }

            MyChartActivity mcActivity = (MyChartActivity) activity;
            if (!appointment.isVideoVisitJoinable()) {
                showErrorForStatus(appointment.getVideoVisitStatus(), context, true, appointment.getMinutesBeforeJoinAllowed());
                return;
            }

            ActivityCleaner.HardwareState state = ActivityCleaner.checkHardware(activity);
            if (state != ActivityCleaner.HardwareState.ALL_HARDWARE_PRESENT) {
                AppointmentErrorDialogs.showHardwareMissing(activity, state);
                return;
            }

            // Camera and microphone for the call, plus external storage. A denial is always
            // reported, through ALWAYS_SHOW_ERROR, and VideoVisitListener continues after a grant.
            String[] permissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

            PermissionUtil.requestPermissions(mcActivity,
                    permissions,
                    R.string.wp_permissions_videovisit_rationale_title,
                    R.string.wp_permissions_videovisit_rationale_message,
                    PermissionUtil.PermissionRequestMode.ALWAYS_SHOW_ERROR,
                    R.string.wp_permissions_videovisit_error_title,
                    R.string.wp_permissions_videovisit_error_message,
                    new VideoVisitListener(this, appointment, mcActivity));
        }

        /**
         * Shows the connecting view, with a tap offering to cancel, and stores the request so a
         * second start is blocked. InitVideoCallback receives the outcome.
         */
        private void joinVideoVisit(@Nullable Appointment appointment) {
            videoConnectingView.setVisibility(View.VISIBLE);
            videoConnectingView.setOnClickListener(this::onVideoClick);
            pendingRequest = TelemedicineRequests.requestVideoSession(appointment, new InitVideoCallback(this, appointment));
        }

        /**
         * The first report only: the presenter is told the conference is full and the user sees an
         * alert. Repeats are ignored until leaveWaitingRoom runs.
         */
        private void onConferenceFull() {
            if (waitingRoomActive) {
                return;
            }
            waitingRoomActive = true;

            if (viewModel != null) {
                viewModel.onConferenceFull();
                if (fragment.getContext() != null) {
                    AppointmentErrorDialogs.showConferenceFullAlert(fragment.getContext());
                }
            }
        }

        /**
         * Tells the presenter the conference is available again, only if a full conference was
         * reported before.
         */
        private void leaveWaitingRoom() {
            if (!waitingRoomActive) {
                return;
            }

            waitingRoomActive = false;
            if (viewModel != null) {
                viewModel.onConferenceAvailable();
            }
        }

        /**
         * Hides the connecting view and hands the visit to TelemedicineRequests. It needs an
         * attached activity.
         */
        private void startTelehealth(@Nullable Appointment appointment) {
            videoConnectingView.setVisibility(View.GONE);
            FragmentActivity currentActivity = fragment.getActivity();
            if (currentActivity != null) {
                TelemedicineRequests.startTelehealthVisit(appointment, currentActivity);
            }
        }

        /**
         * Cancels any pending request and clears all connection state, so a new attempt can start.
         */
        final void reset() {
            if (pendingRequest != null) {
                pendingRequest.cancel(true);
                pendingRequest = null;
            }

            videoConnectingView.setVisibility(View.GONE);
            videoConnectingView.setOnClickListener(null);
            connecting = false;
            videoResponse = null;
        }

        /**
         * Maps a status to a response. For example, CONFERENCE_FULL enters waiting mode and
         * ECHECK_IN_INCOMPLETE prompts e-check-in. OUTSIDE_WINDOW shows the outside-window alert
         * when validateStatus is true, and otherwise the too-early alert with
         * minutesBeforeVisitAllowed. Unlisted statuses get a generic error.
         */
        private void showErrorForStatus(@NonNull InitVideoResponse.Status error, @NonNull Context context, boolean validateStatus, int minutesBeforeVisitAllowed) {
            if (error == InitVideoResponse.Status.CONFERENCE_FULL) {
                onConferenceFull();
            } else if (error == InitVideoResponse.Status.ECHECK_IN_INCOMPLETE) {
                checkInIfReady(context);
            } else if (error == InitVideoResponse.Status.OUTSIDE_WINDOW) {
                if (validateStatus) {
                    AppointmentErrorDialogs.showOutsideWindowAlert(context);
                } else {
                    AppointmentErrorDialogs.showTooEarlyAlert(context, minutesBeforeVisitAllowed);
                }
            } else if (error == InitVideoResponse.Status.HAS_DENY_JOINING_VISIT_SECURITY_POINT) {
                AppointmentErrorDialogs.showDeniedJoiningAlert(context);
            } else if (error == InitVideoResponse.Status.RULE_PREVENTING_JOINING_VIDEO_VISIT) {
                AppointmentErrorDialogs.showRulePreventingJoiningAlert(context);
            } else {
                AppointmentErrorDialogs.showGenericVideoError(context);
            }
        }

        /**
         * Requests garbage collection before starting the video activity. Its result returns as
         * VIDYO_REQUEST and is handled by showVidyoError.
         */
        private void launchVidyo(Appointment appointment, InitVideoResponse response) {
            Context context = fragment.getContext();
            if (context == null) {
                return;
            }
            System.gc();
            Intent vidyoIntent = VidyoVisitActivity.makeIntent(context, appointment, response);
            fragment.startActivityForResult(vidyoIntent, VIDYO_REQUEST);
        }

        /**
         * Processes the stored response again once the user leaves the cancel dialog without
         * cancelling. With no response stored yet, it returns and the pending request keeps
         * running.
         */
        private void retryConnection() {
            if (videoResponse == null) {
                return;
            }

            pendingRequest = null;
            videoConnectingView.setVisibility(View.GONE);
            videoConnectingView.setOnClickListener(null);

            Appointment appointment = viewModel == null ? null : viewModel.getAppointment();
            if (appointment != null) {
                handleVideoResult(appointment, videoResponse);
            }

        }

        /**
         * Asks whether to cancel connecting. ConfirmDialogListener either cancels through
         * finishVideoRequest or continues through retryConnection.
         */
        private void onVideoClick(View view) {
            Context context = getContext();
            if (context == null) {
                return;
            }

            connecting = true;
            ConfirmDialogListener listener = new ConfirmDialogListener();
            AppointmentErrorDialogs.showCancelConnectingDialog(context, listener);

        }

        /**
         * Both outcomes end with reset, which clears pendingRequest and lets startVideoFlow start
         * again. Success also leaves any waiting-room state before launching.
         */
        void handleVideoResult(@NonNull Appointment appointment, @NonNull InitVideoResponse response) {
            if (!response.isSuccessful()) {
                handleVideoError(response);
                reset();
                return;
            }

            leaveWaitingRoom();
            launchVidyo(appointment, response);
            reset();
        }

        /**
         * An already-connected patient gets its own alert before the status mapping. Other
         * failures use validateStatus true with 0 minutes.
         */
        private void handleVideoError(InitVideoResponse response) {
            Context context = fragment.getContext();
            if (context == null) {
                return;
            }

            InitVideoResponse.Status status = response.getStatus();
            if (response.getError() != null && response.getError().getType() != null
                    && response.getError().getType() == VideoError.Type.PatientAlreadyConnected) {
                AppointmentErrorDialogs.showAlreadyConnectedAlert(context);
            } else {
                showErrorForStatus(status, context, true, 0);
            }
        }

        /**
         * Acts only when the presenter's appointment has a CSN. It then offers web check-in and
         * resets the connection state right away.
         */
        private void checkInIfReady(Context context) {
            Appointment appointment = viewModel == null ? null : viewModel.getAppointment();

            if (appointment != null && !StringUtils.isNullOrWhiteSpace(appointment.getCsn())) {
                AppointmentErrorDialogs.showECheckInRequired(context, appointment, appointment1 -> startWebCheckInOnline(context, appointment1));
                reset();
            }
        }

        /**
         * Same intent as onSecondaryAction, started from the controller on the fragment so the
         * result still returns as WEB_CHECK_IN_REQUEST.
         */
        private void startWebCheckInOnline(@NonNull Context context, @NonNull Appointment appointment) {
            if (StringUtils.isNullOrWhiteSpace(appointment.getCsn())) {
                ToastUtil.makeErrorText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = WebCheckInOnlineActivity.createIntent(context, appointment.getCsn(), appointment.getOrganization(),
                    appointment.isECheckInEnabled(), false, appointment.isQuestionnaireEnabled());
            fragment.startActivityForResult(intent, WEB_CHECK_IN_REQUEST);
        }

        /**
         * Cancels any pending request. If a successful session was already set up, it also ends
         * that session before resetting.
         */
        private void finishVideoRequest() {
            if (pendingRequest != null) {
                pendingRequest.cancel(true);
                pendingRequest = null;
            }

            Appointment appointment = viewModel == null ? null : viewModel.getAppointment();
            if (videoResponse != null && videoResponse.isSuccessful() && appointment != null) {
                TelemedicineRequests.endVideoSession(appointment, videoResponse.getSessionId(), new WebErrorCallback(this));
            }

            reset();
        }

        /**
         * cancelled keeps a positive click and the dismiss that follows from both retrying. For
         * example, a positive click sets cancelled and retries, then onDismiss skips and clears
         * it. After a negative click, a following dismiss calls retryConnection, which returns
         * early because finishVideoRequest has already cleared videoResponse.
         */
        private class ConfirmDialogListener implements DialogHelper.DialogListener {

            private boolean cancelled = false;

            @Override
            public void onPositiveClick(DialogInterface dialog, int whichButton) {
                if (!cancelled) {
                    onDialogDismissed();
                }
            }

            @Override
            public void onNegativeClick(DialogInterface dialog, int whichButton) {
                onDialogNegative();
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!cancelled) {
                    onDialogDismissed();
                }
                cancelled = false;
            }

            private void onDialogNegative() {
                connecting = false;
                finishVideoRequest();
            }

            private void onDialogDismissed() {
                cancelled = true;
                connecting = false;
                retryConnection();
            }
        }
    }
    //endregion

    //region <RunnableActions>
    class NotificationPrompter {
        /**
         * Holds the enclosing fragment. The prompt event is bound to this object rather than to
         * the fragment.
         */
        final FutureAppointmentFragment fragment = FutureAppointmentFragment.this;

        private NotificationPrompter() {}

        /**
         * Called from bindObservers on each new view. Removing first means only one binding
         * remains.
         */
        private void bindPrompt(AppointmentDetailPresenter viewModel) {
            // Always unbind before binding, to ensure we aren't bound multiple times to the same listeners!
            PEBindingManager.removeBindingsFromObserver(this);
            viewModel.notificationPromptEvent.bind(this, NotificationPrompter::showPrompt);
        }

        /**
         * Needs a context. It skips appointments whose notification prompt is hidden. Requiring a
         * non-null appointment throws NullPointerException if the presenter has none.
         */
        private void showPrompt() {
            Context context = getContext();
            if (context == null) {
                return;
            }

            if (Objects.requireNonNull(viewModel.getAppointment()).isNotificationPromptHidden()) {
                return;
            }

            NotificationManagerCompat mgr = NotificationManagerCompat.from(context);
            boolean areNotificationsEnabled = mgr.areNotificationsEnabled();

            // With system notifications blocked, a yes/no dialog is handled by
            // NotificationSettingsDialogListener. Otherwise the device's notification status
            // decides between a plain alert, when ON, and a yes/no dialog for
            // VideoVisitDeviceDialogListener.
            if (!areNotificationsEnabled) {
                DialogHelper.showConfirmDialog(context, R.string.wp_videovisit_notificationtitle, R.string.wp_videovisit_notificationonsblockedtext, R.string.wp_generic_yes, R.string.wp_generic_no,
                        new NotificationSettingsDialogListener(this, context));
            } else {
                if (DeviceSettingsUtil.getInstance().getNotificationStatus() == Device.Status.ON) {
                    DialogHelper.showAlert(context, R.string.wp_videovisit_notificationontitle, R.string.wp_videovisit_notificationontext);
                } else {
                    DialogHelper.showConfirmDialog(context, R.string.wp_videovisit_notificationtitle, R.string.wp_videovisit_notificationtext, R.string.wp_generic_yes, R.string.wp_generic_no,
                            new VideoVisitDeviceDialogListener(this, context));
                }
            }
        }
    }

    /**
     * Holds the scroll view at its current position for a delay. A scroll listener snaps it back,
     * and a timer task removes the hold later.
     */
    class ScrollDelayer {
        final FutureAppointmentFragment fragment = FutureAppointmentFragment.this;
        ViewTreeObserver.OnScrollChangedListener scrollListener;
        private TimerTask scrollTask;
        private Timer scrollTimer;

        private ScrollDelayer() {}

        /**
         * Keeps the horizontal offset and changes only the vertical one.
         */
        private void scrollTo(int yPos) {
            scrollView.scrollTo(scrollView.getScrollX(), yPos);
        }

        final void scheduleScroll(int delay) {
            // Drops any earlier listener first, so only one pin is active.
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            // Captured when scheduling. For example, with scrollY at 400 and a delay of 500, any
            // scroll during those 500 ms jumps back to y 400.
            final int scrollTo = scrollView.getScrollY();
            scrollListener = () -> scrollTo(scrollTo);
            scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

            // The previous task and timer are cancelled, so only the latest delay ends the hold.
            // Each call starts a new Timer.
            if (scrollTask != null) {
                scrollTask.cancel();
            }
            scrollTask = new ScrollListenerRemovalTask(this);
            if (scrollTimer != null) {
                scrollTimer.cancel();
            }
            scrollTimer = new Timer();
            scrollTimer.schedule(scrollTask, delay);
        }

    }

    /**
     * Keeps the links and a FeatureLoader whose updater holds this loader.
     */
    @SuppressWarnings("FieldCanBeLocal")
    class LinksLoader {
        final FutureAppointmentFragment fragment = FutureAppointmentFragment.this;

        FeatureLinks feature;
        FeatureLoader linkLoader;

        /**
         * The loader is created with an AppointmentFeatureUpdater holding this object.
         */
        private LinksLoader() {
            this.linkLoader = new FeatureLoader(new AppointmentFeatureUpdater(this));
        }

        /**
         * Stores the links, sets the "keep_appointmentLinksLoaded" session value, and loads
         * features with a callback that carries these links. A null feature is stored as given.
         */
        private void setLinks(FeatureLinks feature) {
            this.feature = feature;
            SessionUtil.putValue("keep_appointmentLinksLoaded", true);
            ViewModelFeature.loadFeatures(new CustomFeatureCallback(this, feature));
        }
    }

    //endregion
}
