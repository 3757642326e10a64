package epic.mychart.android.library.appointments.details;

import android.Manifest;
import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEEventObservable;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentServiceClient;
import epic.mychart.android.library.appointments.display.AppointmentDisplayHelper;
import epic.mychart.android.library.custominterfaces.FeatureLinks;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.customobjects.ResourceText;
import epic.mychart.android.library.customobjects.WebServiceError;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.utilities.ArrivalEligibilityUtil;
import epic.mychart.android.library.utilities.DateFormatter;
import epic.mychart.android.library.utilities.PermissionUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The view model of a future appointment's detail screen. It loads the appointment named by its
 * CSN, holds it for the screen, and sends the screen the events of the detail's actions.
 */
public class AppointmentDetailPresenter extends ViewModel implements WaitListViewModel.Listener,
        EcheckinDetailViewModel.EcheckinActionListener {

    //region Event payloads
    /** An address to show on a map. */
    public static class LocationInfo {
        public final String address;
        public final LatLng coordinates;

        public LocationInfo(String address, LatLng coordinates) {
            this.address = address;
            this.coordinates = coordinates;
        }
    }

    /** A dialog's title and message. */
    public static class DialogContent {
        public final String title;
        public final String message;

        public DialogContent(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }

    /** A copay row chosen in the copay popup, with the appointment it belongs to. */
    public static class SelectionEvent {
        public final Appointment appointment;
        public final CopayDetailViewModel.CopaySelection selection;

        public SelectionEvent(Appointment appointment, CopayDetailViewModel.CopaySelection selection) {
            this.appointment = appointment;
            this.selection = selection;
        }
    }

    /** A questionnaire page (by its FEID) chosen for an organization. */
    public static class OrganizationEvent {
        public final String feid;
        public final OrganizationInfo organization;

        public OrganizationEvent(String feid, OrganizationInfo organization) {
            this.feid = feid;
            this.organization = organization;
        }
    }

    /** A custom feature to launch, with its launch parameters. */
    public static class FeatureLaunch {
        public final CustomFeature feature;
        public final Map<String, String> parameters;

        public FeatureLaunch(CustomFeature feature, Map<String, String> parameters) {
            this.feature = feature;
            this.parameters = parameters;
        }
    }

    /** The one-line summary of the appointment shown: its visit and when it is. */
    public static class SummaryViewModel {
        public final PEChangeObservable<String> summary = new PEChangeObservable<>(null);

        public void bind(Context context, Appointment appointment) {
            Date date = appointment.getDate();
            String title = appointment.getVisitTitle(context);
            summary.setValue(date == null ? title
                    : title + ", " + DateFormatter.format(context, date, DateFormatter.Style.FULL, appointment.getTimeZone()));
        }
    }

    /** Applies an appointment's display configuration to its sections and shows them. */
    class DisplayHandler {
        void applyConfiguration(List<AppointmentStatusListener> configuration, AppointmentConfigCallback config) {
            for (AppointmentStatusListener section : configuration) {
                section.setListener(AppointmentDetailPresenter.this);
                section.onAppointmentConfigured(config);
                if (section instanceof TimeAndWaitListViewModel) {
                    // The time block's cancel button: a direct cancel opens the cancel screen, a
                    // cancel request asks first (handleServiceResult).
                    TimeViewModel time = ((TimeAndWaitListViewModel) section).timeViewModel.getValue();
                    time.cancelEvent.bind(AppointmentDetailPresenter.this, (presenter, appointment) -> {
                        if (time.getCancelType() == AppointmentServiceClient.CancelType.CANCEL) {
                            presenter.cancelAppointmentEvent.fire(appointment);
                        } else {
                            presenter.serviceRequestEvent.fire();
                        }
                    });
                }
            }
            sections.setValue(configuration);
        }
    }

    /** Loads the shown appointment's details again, after a permission change or an offer's answer. */
    class DetailsLoader {
        boolean isLoaded() {
            return getAppointment() != null;
        }

        void fetchDetails(AppointmentServiceClient.AppointmentLoadListener listener, DetailsRefreshRequest request) {
            isRefreshing = true;
            isLoading.setValue(true);
            AppointmentServiceClient.loadAppointment(request.appointment.getCsn(), listener);
        }
    }

    /** The appointment that is shown. */
    public static class AppointmentData {
        public final PEChangeObservable<Appointment> appointment = new PEChangeObservable<>(null);
    }
    //endregion

    //region State
    public final AppointmentData appointmentData = new AppointmentData();
    public final PEChangeObservable<Boolean> isLoading = new PEChangeObservable<>(false);
    public final PEChangeObservable<ResourceText> externalActionsMessage = new PEChangeObservable<>(null);
    public final PEChangeObservable<Boolean> videoHowToEnabled = new PEChangeObservable<>(false);
    public final StartVideoViewModel videoState = new StartVideoViewModel();
    /** The sections of the details, top to bottom, each configured for the appointment shown. */
    public final PEChangeObservable<List<AppointmentStatusListener>> sections = new PEChangeObservable<>(null);
    public final PEChangeObservable<Boolean> showPrompt = new PEChangeObservable<>(false);
    public final SummaryViewModel summaryViewModel = new SummaryViewModel();
    final DisplayHandler displayHandler = new DisplayHandler();
    final DetailsLoader detailsLoader = new DetailsLoader();
    /** The appointment shown, as the load, permission and offer callbacks set and read it. */
    Appointment currentAppointment;
    boolean isRefreshing;
    boolean launchCheckInOnLoad;
    boolean hasLaunchedCheckIn;
    boolean hasAutoOpened;
    //endregion

    //region Events
    public final PEEventObservable retryLoadEvent = new PEEventObservable();
    public final PEEventObservable closeEvent = new PEEventObservable();
    public final PEEventObservable serviceRequestEvent = new PEEventObservable();
    public final PEEventObservable visitGuideEvent = new PEEventObservable();
    public final PEEventObservable notificationPromptEvent = new PEEventObservable();

    public final PEEventInfoObservable<WebServiceError> eCheckInClosedEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<WebServiceError> copayMessageEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<WebServiceError> detailsPopupEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<WebServiceError> popupMessageEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<WebServiceError> webServiceFailedEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<CheckInResult.Info> checkInResponseEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<WaitListEntry> waitListFlowEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<WaitListEntry> joinWaitListEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<LocationInfo> locationMapEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> permissionRequestEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<String> myChartPageEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<DialogContent> detailsDialogEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<OrganizationInfo> detailsUnavailableEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> webSchedulingEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> cancelAppointmentEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> cancelRequestEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> appointmentDetailsEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> appointmentInfoEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> arrivalCheckInEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> videoReadinessEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<SelectionEvent> selectionEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> copayEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> webCheckInEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> postCheckInEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> eCheckInEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> messagesEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> loginFlowEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<OrganizationEvent> questionnaireLinkEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> questionnaireEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<FeatureLinks> linksEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<FeatureLaunch> featureEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> popupAppointmentEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<OrganizationInfo> appointmentErrorEvent = detailsUnavailableEvent;
    public final PEEventObservable refreshFailedEvent = retryLoadEvent;
    public final PEEventObservable alertEvent = new PEEventObservable();
    public final PEEventInfoObservable<Appointment> autoOpenEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> checkInActivityEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<ErrorResult> loadFailedEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<ErrorResult> errorEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<CheckInResult.OfferResponseEvent> offerResponseEvent = new PEEventInfoObservable<>();
    //endregion

    private String mCsn;
    private boolean mIsEncrypted;
    private OrganizationInfo mOrganizationInfo;
    private WaitListEntry mWaitListEntry;
    private boolean mJustScheduled;
    private boolean mHasArrived;
    private boolean mConferenceFull;
    private Context mLastContext;

    /**
     * Names the appointment to show. The screen calls refresh to load it.
     */
    public void initialize(String csn, boolean isEncrypted, OrganizationInfo organizationInfo, WaitListEntry waitListEntry,
                           boolean justScheduled, boolean arrive, boolean hasArrived) {
        mCsn = csn;
        mIsEncrypted = isEncrypted;
        mOrganizationInfo = organizationInfo;
        mWaitListEntry = waitListEntry;
        mJustScheduled = justScheduled;
        launchCheckInOnLoad = arrive;
        mHasArrived = hasArrived;
    }

    /**
     * @return The appointment shown, or null before it has loaded.
     */
    public Appointment getAppointment() {
        return appointmentData.appointment.getValue();
    }

    /**
     * @return True once the patient has arrived for the appointment on this screen.
     */
    public boolean hasArrived() {
        return mHasArrived;
    }

    /**
     * Loads the named appointment again from the server.
     */
    public void refresh(Context context) {
        mLastContext = context;
        isRefreshing = false;
        if (StringUtils.isNullOrWhiteSpace(mCsn)) {
            return;
        }
        isLoading.setValue(true);
        AppointmentServiceClient.loadAppointment(mCsn, new AppointmentServiceClient.AppointmentLoadListener() {
            @Override
            public void onAppointmentLoaded(Appointment appointment) {
                isLoading.setValue(false);
                // An unknown appointment arrives without an ID: its details are not available.
                if (StringUtils.isNullOrWhiteSpace(appointment.getId())) {
                    clearAppointment();
                    detailsUnavailableEvent.fire(mOrganizationInfo);
                    return;
                }
                if (mOrganizationInfo != null) {
                    appointment.setOrganization(mOrganizationInfo);
                }
                bindAppointment(appointment);
                configureSections(context, appointment);
                // A deep link that asks to arrive starts the arrival check-in once.
                if (launchCheckInOnLoad && !hasLaunchedCheckIn && !mHasArrived && !appointment.isCancelled()) {
                    hasLaunchedCheckIn = true;
                    arrivalCheckInEvent.fire(appointment);
                }
            }

            @Override
            public void onAppointmentLoadFailed(ErrorResult error) {
                isLoading.setValue(false);
                if (getAppointment() == null) {
                    retryLoadEvent.fire();
                } else {
                    WebServiceError webServiceError = new WebServiceError();
                    webServiceError.setException(error == null ? null : error.getThrowable());
                    webServiceFailedEvent.fire(webServiceError);
                }
            }
        });
    }

    /**
     * Configures the sections the appointment has for it and shows them.
     */
    private void configureSections(Context context, Appointment appointment) {
        // Location counts as usable only when location is on and fine location is permitted.
        boolean locationServicesEnabled = ArrivalEligibilityUtil.isLocationEnabled(context)
                && PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        displayHandler.applyConfiguration(AppointmentDisplayHelper.displayConfigurationForAppointment(appointment),
                new AppointmentConfigCallback(appointment, locationServicesEnabled));
    }

    /**
     * Shows the appointment: the details, its arrival and its video state.
     */
    void bindAppointment(Appointment appointment) {
        currentAppointment = appointment;
        if (appointment.hasArrived()) {
            mHasArrived = true;
        }
        appointmentData.appointment.setValue(appointment);
        videoState.update(appointment);
    }

    void clearAppointment() {
        currentAppointment = null;
        appointmentData.appointment.setValue(null);
    }

    /**
     * A visit that was just scheduled opens once on its first load.
     */
    boolean shouldAutoOpen(Appointment appointment) {
        return mJustScheduled && !hasAutoOpened;
    }

    /**
     * @return Whether the details shown were just scheduled, kept across a reload.
     */
    boolean getReloadState() {
        return mJustScheduled;
    }

    /**
     * Loads the appointment named by its ID (the one shown when none is named) with the wait-list
     * entry and the state given.
     */
    void reloadAppointments(Context context, String appointmentId, boolean isEncrypted, WaitListEntry waitListEntry, boolean justScheduled) {
        // The visit shown keeps its CSN; another visit is loaded by the ID the answer names.
        if (!StringUtils.isNullOrWhiteSpace(appointmentId)
                && (currentAppointment == null || !appointmentId.equals(currentAppointment.getId()))) {
            mCsn = appointmentId;
            mIsEncrypted = isEncrypted;
        }
        mWaitListEntry = waitListEntry;
        mJustScheduled = justScheduled;
        refresh(context);
    }

    /**
     * Loads the appointment again with the context of the last load.
     */
    public void reload() {
        if (mLastContext != null) {
            refresh(mLastContext);
        }
    }

    /**
     * Shows the appointment that web scheduling has just booked.
     */
    public void loadScheduledAppointment(Context context, String csn, boolean isEncrypted) {
        if (StringUtils.isNullOrWhiteSpace(csn)) {
            refresh(context);
            return;
        }
        mCsn = csn;
        mIsEncrypted = isEncrypted;
        mJustScheduled = true;
        refresh(context);
    }

    /**
     * The patient declined the wait-list offer: the answer is sent, then the entry is dropped from
     * the appointment and the details are loaded again.
     */
    public void removeWaitListEntry(Context context, WaitListEntry entry) {
        mWaitListEntry = null;
        AppointmentServiceClient.respondToOffer(entry, false, new OfferResponseListener(this, false, context));
    }

    /**
     * The patient accepted the wait-list offer: the answer is sent, then the visit it booked is
     * loaded.
     */
    public void confirmWaitListEntry(Context context, WaitListEntry entry) {
        AppointmentServiceClient.respondToOffer(entry, true, new OfferResponseListener(this, true, context));
    }

    /**
     * The patient pressed the wait-list row: an open offer of an earlier time is put to them.
     */
    @Override
    public void onWaitListSelected(WaitListEntry entry) {
        if (entry != null && entry.getOffer() != null && entry.getOffer().getStatus() == Offer.Status.Active) {
            waitListFlowEvent.fire(entry);
        }
    }

    /**
     * The e-check-in row was pressed: a check-in still to start or finish opens its web page.
     */
    @Override
    public void onOpenInProgress(Appointment appointment) {
        webCheckInEvent.fire(appointment);
    }

    /**
     * An e-visit's row opens the e-visit's check-in page.
     */
    @Override
    public void onOpenEVisit(Appointment appointment) {
        webCheckInEvent.fire(appointment);
    }

    /**
     * A pre-arrival check-in of several visits offers each visit's check-in in the e-check-in popup.
     */
    @Override
    public void onOpenPreArrival(Appointment appointment) {
        eCheckInEvent.fire(appointment);
    }

    /**
     * A finished check-in's row (more steps to take) opens the visit's additional steps.
     */
    @Override
    public void onOpenDefault(Appointment appointment) {
        postCheckInEvent.fire(appointment);
    }

    /**
     * The location permission changed: the details shown are loaded again with it.
     */
    public void onLocationPermissionChanged(Context context) {
        new LocationPermissionCallback(this, context).onCallback();
    }

    /**
     * The patient answered the service request prompt; an accepted request goes on to cancel.
     */
    public void handleServiceResult(AppointmentServiceClient.Result result) {
        Appointment appointment = getAppointment();
        if (result == AppointmentServiceClient.Result.ACCEPTED && appointment != null) {
            cancelRequestEvent.fire(appointment);
        }
    }

    /**
     * The video conference is full: the start button can't be pressed until it has room.
     */
    public void onConferenceFull() {
        mConferenceFull = true;
        videoState.getButtonState().setValue(StartVideoViewModel.VideoAvailability.UNAVAILABLE);
    }

    /**
     * The video conference has room again.
     */
    public void onConferenceAvailable() {
        if (mConferenceFull) {
            mConferenceFull = false;
            videoState.update(getAppointment());
        }
    }
}
