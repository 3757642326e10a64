package epic.mychart.android.library.appointments.details;

/**
 * Shows the details loaded again after the location permission changed, keeping the shown
 * appointment's organization and wait-list entry.
 */
class PermissionRefreshCallback extends AppointmentLoadCallback {

    PermissionRefreshCallback(LocationPermissionCallback callback) {
        super(callback.viewModel, callback.viewModel.currentAppointment.getOrganization(),
                callback.viewModel.currentAppointment.getWaitListEntry(), callback.context);
    }
}
