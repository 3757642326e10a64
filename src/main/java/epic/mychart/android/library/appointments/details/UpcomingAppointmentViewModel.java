package epic.mychart.android.library.appointments.details;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.common.viewmodels.DateViewModel;
import epic.mychart.android.library.customobjects.BannerState;
import epic.mychart.android.library.customobjects.DisplayableText;
import epic.mychart.android.library.images.ProviderImage;
import epic.mychart.android.library.images.ProviderPhotoFeature;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.shared.buttons.AppointmentButtonViewModel;

import java.text.DateFormat;
import java.util.Date;

/**
 * A row of the appointment list for a visit still to come, with its arrival status and its
 * check-in and cancel buttons.
 */
public class UpcomingAppointmentViewModel extends AppointmentItemViewModel
        implements AppointmentStatusViewModel.AppointmentActionListener {

    /**
     * Told when the patient opens the row or one of its buttons.
     */
    public interface Listener {
        void onAppointmentSelected(Appointment appointment);

        void onCheckInSelected(Appointment appointment);

        void onCancelSelected(Appointment appointment);

        void onOrganizationSelected(Appointment appointment);
    }

    public final Appointment appointment;
    /**
     * The arrival status of the visit; null hides the row's arrival group.
     */
    public final PEChangeObservable<AppointmentStatusViewModel> arrivalState = new PEChangeObservable<>(null);

    private final Listener mListener;
    private final DisplayableText mVisitTitle;
    private final DisplayableText mStartDate;
    private final DisplayableText mDetails;
    private final DisplayableText mStatus;
    private final DisplayableText mLocation;

    public UpcomingAppointmentViewModel(Appointment appointment, Listener listener) {
        this.appointment = appointment;
        mListener = listener;
        mVisitTitle = new DisplayableText.PlainText(new AppointmentTextProvider(this, appointment));
        Date date = appointment.getDate();
        mStartDate = date == null ? null : new DisplayableText.Dynamic(new VisitDateProvider(this, appointment, date, appointment.getTimeZone()));
        mDetails = new DisplayableText.PlainText(new AppointmentDetailsTextProvider(this, appointment));
        mStatus = new DisplayableText.PlainText(new AppointmentStatusTextProvider(this));
        mLocation = new DisplayableText.PlainText(new AppointmentLocationTextProvider(this));
        if (AppointmentStatusViewModel.isAppointmentVisible(appointment)) {
            arrivalState.setValue(new AppointmentStatusViewModel(appointment, this));
        }
    }

    /**
     * @return The title of the visit: its visit type's name.
     */
    String getAppointmentText(Appointment appointment, Context context) {
        return appointment.getVisitTitle(context);
    }

    public DateViewModel getDateViewModel() {
        Date date = appointment.getDate();
        return date == null ? null : new DateViewModel(date, appointment.getTimeZone());
    }

    public String getProviderName(Context context) {
        Provider provider = appointment.getProvider();
        return provider == null ? null : provider.getName();
    }

    public ProviderImage getProviderImage() {
        return getProviderImage(appointment);
    }

    /**
     * @return The photo of the visit's provider, or null when the visit names no provider or provider photos are
     * off (the loader would then ask by the image's source key, which it has none of).
     */
    public static ProviderImage getProviderImage(final Appointment appointment) {
        final String providerId = appointment.getProviderId();
        if (providerId == null || !ProviderPhotoFeature.isProviderPhotosEnabled()) {
            return null;
        }
        return new ProviderImage() {
            @Override
            public boolean usesProviderId() {
                return true;
            }

            @Override
            public String getProviderId() {
                return providerId;
            }

            @Override
            public OrganizationInfo getOrganization() {
                return appointment.getOrganization();
            }

            @Override
            public String getImageId() {
                return "provider." + providerId;
            }

            @Override
            public String getSourceKey() {
                return null;
            }
        };
    }

    public String getVisitTitle(Context context) {
        return mVisitTitle.resolve(context);
    }

    public String getStartDateText(Context context) {
        return mStartDate == null ? null : mStartDate.resolve(context);
    }

    public String getArrivalTimeText(Context context) {
        Date arrival = appointment.getArrivalDate();
        return arrival == null || appointment.isTimeHidden() ? null : time(arrival);
    }

    public String getStartTimeText(Context context) {
        Date start = appointment.getDate();
        return start == null || appointment.isTimeHidden() ? null : time(start);
    }

    private String time(Date date) {
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
        if (appointment.getTimeZone() != null) {
            format.setTimeZone(appointment.getTimeZone());
        }
        return format.format(date);
    }

    /**
     * @return How many visits the grouped appointment holds, or null for a single visit.
     */
    public String getProcedureCountText(Context context) {
        int count = appointment.isGrouped() ? appointment.getGroupedAppointments().size() : 0;
        return count > 1 ? String.valueOf(count) : null;
    }

    public String getDurationText(Context context) {
        return appointment.showsDuration() && appointment.getDurationMinutes() > 0 ? appointment.getDurationMinutes() + " min" : null;
    }

    public String getDepartmentText(Context context) {
        return mDetails.resolve(context);
    }

    public String getLocationText(Context context) {
        return mLocation.resolve(context);
    }

    public String getArrivalLocationText(Context context) {
        return mStatus.resolve(context);
    }

    public String getDepartmentAddressText(Context context) {
        Department department = appointment.getDepartment();
        return department == null ? null : department.getPhoneNumber();
    }

    public boolean isSelectable() {
        return !appointment.isDetailViewSuppressed();
    }

    public boolean isVideoVisit() {
        return appointment.isVideoVisit() && appointment.isInVideoWindow();
    }

    public boolean hasDisabledVideoVisit() {
        return appointment.isVideoVisit() && !appointment.isInVideoWindow();
    }

    public boolean hasBarcode() {
        return appointment.getCheckInBarcode() != null;
    }

    public boolean isExternal() {
        return appointment.isExternal();
    }

    public boolean isEVisit() {
        return appointment.isEVisit();
    }

    /**
     * @return True when arrival at this visit is being watched for.
     */
    public boolean isGeoMonitored(Context context) {
        MonitoredForArrivalAppointment monitored = AppointmentArrivalMonitoringManager.getMonitoredAppointment(context);
        return monitored != null && appointment.getCsn() != null && appointment.getCsn().equals(monitored.getCsn());
    }

    public boolean canCheckIn() {
        return appointment.canECheckIn();
    }

    public boolean canCancel() {
        return appointment.allowsDirectCancel() || appointment.allowsCancelRequest();
    }

    public AppointmentButtonViewModel getCheckInButtonViewModel() {
        return new AppointmentButtonViewModel(new BannerState.FromResource(R.string.wp_future_appointment_start_echeckin_button_title), 0);
    }

    public AppointmentButtonViewModel getCancelButtonViewModel() {
        return new AppointmentButtonViewModel(new BannerState.FromResource(R.string.wp_generic_cancel), 0);
    }

    /**
     * The arrival status's main action is the visit's check-in.
     */
    @Override
    public void onDefaultAction(Appointment appointment) {
        mListener.onCheckInSelected(appointment);
    }

    @Override
    public void onOtherAction(Appointment appointment) {
        mListener.onAppointmentSelected(appointment);
    }

    public void select() {
        mListener.onAppointmentSelected(appointment);
    }

    public void selectCheckIn() {
        mListener.onCheckInSelected(appointment);
    }

    public void selectCancel() {
        mListener.onCancelSelected(appointment);
    }

    public void selectOrganization() {
        mListener.onOrganizationSelected(appointment);
    }
}
