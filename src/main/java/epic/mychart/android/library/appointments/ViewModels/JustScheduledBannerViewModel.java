/*
 * Shows a success banner for an appointment that was just scheduled. `setAppointment` accepts only
 * just-scheduled, non-canceled appointments, then `updateScheduleDetails` fills the title, message
 * and visibility, and `refreshObservables` publishes them. When visible with a theme and
 * application context, the banner appends a line about remaining appointments to the message and
 * takes its button colours from the theme. `updateBanner` forwards to the listener's secondary
 * action.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.authentication.login.models.MyChartUser;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.customobjects.BannerState;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.FeatureAccess;

public class JustScheduledBannerViewModel extends BannerViewModel implements BannerActionListener, ThemeProvider {

    @Override
    public void setListener(Object listener) {
        super.setListener(listener);
    }

    /**
     * Checks if a holder contains an Appointment that is "Just Scheduled"
     * @param holder The holder to attempt extraction of
     * @return a boolean indicating if the held Appointment was just scheduled
     */
    public static boolean isJustScheduledEvent(AppointmentHolder holder) {
        // `isJustScheduled` calls `isCanceled` first, so a holder with a null appointment throws.
        return isJustScheduled(holder.appointment);
    }

    /**
     * Sets an appointment for this ViewModel and updates all data as necessary
     * @param appointment the appointment to set
     */
    @Override
    public void setAppointment(Appointment appointment) {
        // Other appointments are ignored, leaving the previous appointment and banner content
        // unchanged.
        if (!isJustScheduled(appointment)) return;
        super.setAppointment(appointment);
        updateScheduleDetails();
        refreshObservables();
    }

    /**
     * Updates the banner to reflect the appointment just having just been scheduled.
     */
    public void updateScheduleDetails() {
        if (this.appointment == null || this.appointment.getJustScheduledDetails() == null) return;

        // Only a count of at least one changes purpose, text and visibility; zero leaves them as
        // they were.
        if (this.appointment.getJustScheduledDetails().getScheduledCount() >= 1) {
            currentPurpose = BannerPurpose.SUCCESS;
            if (this.appointment.getJustScheduledDetails() != null) {
                JustScheduledDetails details = this.appointment.getJustScheduledDetails();
                // Passes whether the current user has the `APPTDETAILS` security point.
                AppointmentDisplayManager.ScheduleSuccessMessages displayData = AppointmentDisplayManager.createScheduledSuccessMessages(details, MyChartUser.hasSecurityPoint("APPTDETAILS", FeatureAccess.getCurrentUser()));
                this.primaryState = displayData.title;
                this.secondaryState = displayData.message;
            }
            // Visible only when more appointments can still be booked; a count of 0 hides the
            // banner.
            setBannerVisible(this.appointment.getAvailableAppointmentCount() > 0);
        }
    }

    public JustScheduledBannerViewModel(Appointment a) {
        setAppointment(a);
    }

    public JustScheduledBannerViewModel() {}

    /**
     * Static method to check if an Appointment is Just Scheduled
     * @param appointment The Appointment to check
     * @return returns true if the appointment is Just Scheduled false if not
     */
    public static boolean isJustScheduled(Appointment appointment) {
        // Canceled appointments, missing details, and an `Unknown` web-view mode all return false
        // before `isJustScheduled` is consulted.
        if (appointment.isCanceled()) return false;
        JustScheduledDetails details = appointment.getJustScheduledDetails();
        if (details == null || details.getWebViewMode() == JustScheduledDetails.ScheduleWebViewMode.Unknown) return false;
        return details.isJustScheduled();
    }

    /**
     * The flag is stored first. The extra button label, colours and title line are added only when
     * the context, resources, appointment, message and theme are all present.
     */
    private void setBannerVisible(boolean visible) {
        this.visible = visible;
        Context c = MyChartManager.applicationContext;

        if (visible && c != null && c.getResources() != null && appointment != null && secondaryState != null && theme != null) {
            tertiaryState = new BannerState.FromResource(R.string.wp_appointment_next_appointment_button_label);
            primaryIndex = theme.getBrandedColor(c, IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR);
            secondaryIndex = theme.getBrandedColor(c, IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR);
            BannerState titleState;
            // Used both to select the plural form and as the displayed number, e.g. 2 selects the
            // plural form and shows "2".
            int infSchedAppts = appointment.getAvailableAppointmentCount();
            // Four title variants: with or without the medication name, each split into infinite
            // or counted appointments.
            if (!StringUtils.isNullOrWhiteSpace(appointment.getMedicationName())) {
                if (appointment.hasInfiniteAppointments()) {
                    titleState = new BannerState.FromResource(R.string.wp_appointment_medication_infinite_appointments_with_name_header,
                            appointment.getMedicationName());
                } else {
                    titleState = new BannerState.FromPlurals(
                            R.plurals.wp_appointment_available_appointments_with_name_header,
                            infSchedAppts,
                            Integer.toString(infSchedAppts),
                            appointment.getMedicationName());
                }
            } else {
                if (appointment.hasInfiniteAppointments()) {
                    titleState = new BannerState.FromResource(R.string.wp_appointment_medication_infinite_appointments_header);
                } else {
                    titleState = new BannerState.FromPlurals(
                            R.plurals.wp_appointment_available_appointments_header,
                            infSchedAppts,
                            Integer.toString(infSchedAppts));
                }
            }
            // Adds the title as a new line below the message. On the `setAppointment` path the
            // message was just replaced by `updateScheduleDetails`, so only one line is added.
            secondaryState = new BannerState.Joined("\n", secondaryState, titleState);
        }
    }

    @Override
    public void updateBanner() {
        if (listener != null && appointment != null) {
            listener.onSecondaryAction(appointment);
        }
    }

}
