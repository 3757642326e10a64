/*
 * Derives an appointment's status header from its arrival status and publishes a warning flag, a
 * background color, an icon and three action texts through observables. updateStatus does this
 * work. It runs from the two-argument constructor and again whenever onAppointmentConfigured
 * delivers a configured appointment. It does nothing when the session has no organization theme.
 * notifyAppointmentSelected routes a selection to the listener's default or other action,
 * depending on whether the arrival status is DEFAULT. The listener can come from the constructor
 * or be replaced later through setListener.
 */
package epic.mychart.android.library.appointments.details;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.util.AppointmentUtil;
import epic.mychart.android.library.customobjects.DisplayableText;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * Configures the status header of an appointment: warning state, background color, icon and action texts,
 * based on the appointment's arrival status.
 */
public class AppointmentStatusViewModel implements AppointmentStatusListener {

    public final PEChangeObservable<DisplayableText> primaryAction;
    public final PEChangeObservable<DisplayableText> secondaryAction;
    public final PEChangeObservable<Boolean> isWarning;
    public final PEChangeObservable<DisplayableText> tertiaryAction;

    public final PEChangeObservable<Integer> backgroundColor;
    public final PEChangeObservable<Integer> iconResource;

    private Appointment appointment;
    private AppointmentActionListener listener;

    /**
     * Every observable starts neutral: null texts, no warning, and 0 for color and icon. The
     * appointment and listener stay null, so notifyAppointmentSelected does nothing until both are
     * supplied.
     */
    public AppointmentStatusViewModel() {
        this.primaryAction = new PEChangeObservable<>(null);
        this.secondaryAction = new PEChangeObservable<>(null);
        this.isWarning = new PEChangeObservable<>(false);
        this.tertiaryAction = new PEChangeObservable<>(null);

        this.backgroundColor = new PEChangeObservable<>(0);
        this.iconResource = new PEChangeObservable<>(0);
    }

    /**
     * @param appointment the appointment whose status is shown
     * @param listener    notified when the appointment is selected
     */
    public AppointmentStatusViewModel(Appointment appointment, AppointmentActionListener listener) {
        this();
        this.appointment = appointment;
        this.listener = listener;
        updateStatus(appointment);
    }

    private void updateStatus(Appointment appointment) {
        // The theme is read through ContextProvider, with each step guarded against null. Without
        // a theme, every observable keeps its previous value.
        IPETheme theme = ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null ?
                ContextProvider.get().getContext().getOrganization().getTheme() : null;
        if (theme == null) {
            return;
        }
        // Branded colors are resolved against the application context rather than an activity.
        Context context = MyChartManager.applicationContext;
        final boolean isWarning;
        final int backgroundColor;
        final int iconResource;
        // SIGNEDIN warns only when the appointment needs attention and is not Completed. CHECKEDIN
        // never warns. DEFAULT and any other status always warn, using the warning color and the
        // alert icon.
        switch (appointment.getArrivalStatus()) {
            case SIGNEDIN:
                isWarning = AppointmentUtil.needsAttention(appointment) && appointment.getStatus() != Appointment.Status.Completed;
                backgroundColor = theme.getBrandedColor(context, IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR);
                iconResource = R.drawable.wp_icon_blue_arrow;
                break;
            case CHECKEDIN:
                isWarning = false;
                backgroundColor = theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR);
                iconResource = R.drawable.wp_circle_check_icon;
                break;
            case DEFAULT:
            default:
                isWarning = true;
                backgroundColor = theme.getBrandedColor(context, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR);
                iconResource = R.drawable.wp_announcements_alert;
                break;
        }


        this.isWarning.setValue(isWarning);
        this.backgroundColor.setValue(backgroundColor);
        this.iconResource.setValue(iconResource);

        // Each action text is a Dynamic text built from a provider object that holds this view
        // model and the appointment.
        this.primaryAction.setValue(new DisplayableText.Dynamic(new OnPrimaryClick(this, appointment)));
        this.secondaryAction.setValue(new DisplayableText.Dynamic(new OnSecondaryClick(this, appointment)));
        this.tertiaryAction.setValue(new DisplayableText.Dynamic(new OnTertiaryClick(this,appointment)));
    }

    /**
     *
     * @return whether the status header should be shown for the appointment
     */
    public static boolean isAppointmentVisible(Appointment appointment){
        return AppointmentUtil.shouldShowStatusHeader(appointment);
    }

    @Override
    public void onAppointmentConfigured(AppointmentConfigCallback appointmentConfigCallback) {
        // The stored appointment is replaced before recomputing, so later selections act on the
        // configured appointment.
        this.appointment = appointmentConfigCallback.appointment;
        updateStatus(this.appointment);
    }

    /**
     * A selection is ignored when the listener or appointment is missing or the primary ID is null
     * or empty. An appointment with only an alternate ID is therefore never routed.
     */
    public void notifyAppointmentSelected(){
        // Tell the listener which action applies to the current appointment
        if(listener != null && appointment != null && !StringUtil.isNullOrEmpty(appointment.getId())){
            // Only DEFAULT goes to onDefaultAction; SIGNEDIN, CHECKEDIN and any other status go to
            // onOtherAction.
            if(appointment.getArrivalStatus() == Appointment.ArrivalStatus.DEFAULT ){
                listener.onDefaultAction(appointment);
            } else {
                listener.onOtherAction(appointment);
            }
        }
    }

    @Override
    public void setListener(Object source) {
        // A source that does not implement AppointmentActionListener is ignored, and the current
        // listener, which may be null, stays in place.
        if (source instanceof AppointmentActionListener) {
            this.listener = (AppointmentActionListener) source;
        }
    }

    /**
     * Receives the appointment chosen in notifyAppointmentSelected; which method runs depends only
     * on the arrival status.
     */
    public interface AppointmentActionListener {
        void onDefaultAction(Appointment appointment);
        void onOtherAction(Appointment appointment);
    }
}
