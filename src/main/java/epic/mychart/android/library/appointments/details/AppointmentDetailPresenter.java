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
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentServiceClient;
import epic.mychart.android.library.custominterfaces.FeatureLinks;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.customobjects.ResourceText;
import epic.mychart.android.library.customobjects.WebServiceError;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.utilities.ArrivalEligibilityUtil;
import epic.mychart.android.library.utilities.PermissionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The view model of a future appointment's detail screen. It loads the appointment named by its
 * CSN, holds it for the screen, and sends the screen the events of the detail's actions.
 */
public class AppointmentDetailPresenter extends ViewModel {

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
    //endregion

    private String mCsn;
    private boolean mIsEncrypted;
    private OrganizationInfo mOrganizationInfo;
    private WaitListEntry mWaitListEntry;
    private boolean mJustScheduled;
    private boolean mArrive;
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
        mArrive = arrive;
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
                    appointmentData.appointment.setValue(null);
                    detailsUnavailableEvent.fire(mOrganizationInfo);
                    return;
                }
                if (mOrganizationInfo != null) {
                    appointment.setOrganization(mOrganizationInfo);
                }
                if (appointment.hasArrived()) {
                    mHasArrived = true;
                }
                appointmentData.appointment.setValue(appointment);
                videoState.update(appointment);
                configureSections(context, appointment);
                // A deep link that asks to arrive starts the arrival check-in once.
                if (mArrive && !mHasArrived && !appointment.isCancelled()) {
                    mArrive = false;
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
     * Builds the sections the appointment has and configures each for it: the header, the
     * cancelled indicator, the time, the visits of a group of visits (or the provider and
     * department of a single visit) and what to get ready.
     */
    private void configureSections(Context context, Appointment appointment) {
        // Location counts as usable only when location is on and fine location is permitted.
        boolean locationServicesEnabled = ArrivalEligibilityUtil.isLocationEnabled(context)
                && PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        List<AppointmentStatusListener> list = new ArrayList<>();
        list.add(new FutureDetailsHeaderViewModel());
        if (appointment.isCancelled()) {
            list.add(new CancelledIndicatorViewModel(appointment));
        }
        list.add(new TimeAndWaitListViewModel());
        list.add(ComponentVisitSectionViewModel.hasComponentVisits(appointment)
                ? new ComponentVisitSectionViewModel() : new ProviderDepartmentViewModel());
        if (GetReadySectionViewModel.hasRows(appointment)) {
            list.add(new GetReadySectionViewModel());
        }
        AppointmentConfigCallback config = new AppointmentConfigCallback(appointment, locationServicesEnabled);
        for (AppointmentStatusListener section : list) {
            section.onAppointmentConfigured(config);
        }
        sections.setValue(list);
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
     * The patient declined the wait-list offer: the entry is dropped from the appointment and the
     * details are loaded again.
     */
    public void removeWaitListEntry(Context context, WaitListEntry entry) {
        mWaitListEntry = null;
        refresh(context);
    }

    /**
     * The patient accepted the wait-list offer: the details are loaded again with the entry.
     */
    public void confirmWaitListEntry(Context context, WaitListEntry entry) {
        mWaitListEntry = entry;
        refresh(context);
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
