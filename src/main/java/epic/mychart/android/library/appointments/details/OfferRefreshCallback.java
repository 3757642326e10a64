package epic.mychart.android.library.appointments.details;

/**
 * Shows the details loaded again after the answer to a wait-list offer, with the wait-list entry
 * the answer left on the shown appointment.
 */
class OfferRefreshCallback extends AppointmentLoadCallback {

    OfferRefreshCallback(OfferResponseListener listener) {
        super(listener.viewModel, listener.viewModel.currentAppointment.getOrganization(),
                listener.viewModel.currentAppointment.getWaitListEntry(), listener.context);
    }
}
