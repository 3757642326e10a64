/*
 * Handles the outcome of an appointment load for AppointmentDetailPresenter by writing into the
 * presenter's observables, fields and events. An appointment with neither an ID nor an alternate
 * ID is treated as an error. Otherwise the callback attaches the wait-list entry and organization,
 * applies the display configuration and binds the appointment. It then fires the prompt, auto-open
 * or alert, and check-in events in that order. On failure it clears the current appointment and
 * chooses the refresh or load failure event from the presenter's isRefreshing flag.
 */
package epic.mychart.android.library.appointments.details;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentServiceClient;
import epic.mychart.android.library.appointments.display.AppointmentDisplayHelper;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity;
import epic.mychart.android.library.location.models.CheckInData;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.ArrivalEligibilityUtil;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.SessionUtil;

class AppointmentLoadCallback implements AppointmentServiceClient.AppointmentLoadListener {

    final AppointmentDetailPresenter viewModel;
    final OrganizationInfo organizationInfo;
    final WaitListEntry waitListEntry;
    final Context context;

    AppointmentLoadCallback(AppointmentDetailPresenter viewModel,
                            OrganizationInfo organizationInfo,
                            WaitListEntry waitListEntry,
                            Context context) {
        this.viewModel = viewModel;
        this.organizationInfo = organizationInfo;
        this.waitListEntry = waitListEntry;
        this.context = context;
    }

    @Override
    public void onAppointmentLoaded(Appointment appointment) {

        // isLoading is cleared before any branch, so the early return for an appointment without
        // IDs also ends the loading state.
        viewModel.isLoading.setValue(false);
        // Both IDs must be blank to take the error path; an appointment that has only an alternate
        // ID still loads.
        if (StringUtils.isNullOrWhiteSpace(appointment.getId())
                && StringUtils.isNullOrWhiteSpace(appointment.getAlternateId())) {
            // There was an error loading the appointment.
            viewModel.appointmentErrorEvent.fire(organizationInfo);
            viewModel.currentAppointment = null;
            viewModel.clearAppointment();
            return;
        }
        viewModel.currentAppointment = appointment;

        appointment.setWaitListEntry(waitListEntry);

        if (organizationInfo != null) {
            // The passed-in organization replaces the appointment's own. If it has no ID, it first
            // borrows the ID from the organization the appointment arrived with. This changes the
            // caller's OrganizationInfo object.
            if (StringUtils.isNullOrWhiteSpace(organizationInfo.getOrganizationId()) && appointment.getOrganization() != null) {
                organizationInfo.setOrganizationId(appointment.getOrganization().getOrganizationId());
            }
            appointment.setOrganization(organizationInfo);
        }

        // Location counts as usable only when device location is on and fine-location permission
        // is granted. The flag is computed once here and handed to AppointmentConfigCallback.
        final boolean locationServicesEnabled = ArrivalEligibilityUtil.isLocationEnabled(context) && PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        viewModel.displayHandler.applyConfiguration(AppointmentDisplayHelper.displayConfigurationForAppointment(appointment), new AppointmentConfigCallback(appointment, locationServicesEnabled));

        viewModel.bindAppointment(appointment);
        viewModel.summaryViewModel.bind(context, appointment);

        // This callback only ever sets showPrompt to true, so an earlier true value is left as it
        // is when a reloaded appointment no longer qualifies.
        if (!appointment.isCancelled() && !appointment.isEdVisit() && appointment.isEligibleForPrompt()) {
            viewModel.showPrompt.setValue(true);
        }

        final String description = appointment.getId();

        // Auto-open needs a non-blank primary ID; an alternate ID alone is not enough. The alert
        // event fires only when auto-open does not.
        if (viewModel.shouldAutoOpen(appointment) && !StringUtils.isNullOrWhiteSpace(description)) {
            viewModel.autoOpenEvent.fire(appointment);
            viewModel.hasAutoOpened = true;
        } else if (appointment.hasAlert()) {
            viewModel.alertEvent.fire();
        }

        //Fire checkinactivity event
        if (appointment.hasCheckInActivity()) {
            viewModel.checkInActivityEvent.fire(appointment);
        } else {
            viewModel.checkInActivityEvent.fire(null);
        }

        // hasLaunchedCheckIn is set before the activity starts, so a second successful load on the
        // same presenter does not launch check-in again.
        if (viewModel.launchCheckInOnLoad && !viewModel.hasLaunchedCheckIn) {
            viewModel.hasLaunchedCheckIn = true;
            Intent checkInIntent = AppointmentArrivalCheckInActivity.makeIntent(context, SessionUtil.getCurrentUserContext(), new CheckInData(SessionUtil.getCurrentPatient(), appointment));
            context.startActivity(checkInIntent);
        }
    }

    @Override
    public void onAppointmentLoadFailed(ErrorResult error) {
        viewModel.isLoading.setValue(false);
        viewModel.currentAppointment = null;
        // isRefreshing decides which failure event observers receive, and only loadFailedEvent
        // carries the error detail.
        if (viewModel.isRefreshing) {
            viewModel.refreshFailedEvent.fire();
        } else {
            viewModel.loadFailedEvent.fire(error);
        }
    }
}
