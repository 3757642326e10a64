package epic.mychart.android.library.appointments.details;

import android.Manifest;
import android.content.Context;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentServiceClient;
import epic.mychart.android.library.appointments.Services.RespondToOfferResponse;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ArrivalEligibilityUtil;
import epic.mychart.android.library.utilities.PermissionUtil;

/**
 * A RespondToOfferListener for offer response requests initiated by the appointment detail
 * presenter. Manages both success and failure cases.
 */
class OfferResponseListener implements AppointmentServiceClient.RespondToOfferListener
{
    final AppointmentDetailPresenter viewModel;
    final boolean notifyOnSuccess;
    final Context context;

    /**
     * Constructor for fetching and storing fields used to manage the returned offer response request result.
     * @param viewModel                the current viewModel to refresh if appropriate
     * @param notifyOnSuccess          whether or not to notify on success
     * @param context                  the context used for the refresh and permission checks
     */
    OfferResponseListener(AppointmentDetailPresenter viewModel, boolean notifyOnSuccess, Context context)
    {
        super();

        this.viewModel = viewModel;
        this.notifyOnSuccess = notifyOnSuccess;
        this.context = context;
    }

    /**
     * Upon receiving a response from the server, checks for success and failure cases and reacts accordingly.
     *
     * @param response the response from the server
     */
    @Override
    public void onResponse(RespondToOfferResponse response)
    {
        // The event fires before any refresh or reload starts, so observers see every response,
        // including failures, ahead of the follow-up fetch.
        viewModel.offerResponseEvent.fire(new CheckInResult.OfferResponseEvent(response, notifyOnSuccess));

        // A success only counts as scheduled when the caller asked to be notified; an unnotified
        // success falls into the refresh branch below.
        boolean scheduledSuccessfully = notifyOnSuccess && response.getResult() == RespondToOfferResponse.Result.Success;
        // A failed response whose offer is already accepted means the appointment exists anyway,
        // so it is treated like a success and reloads the appointment list.
        boolean scheduledWhileUnaware = response.getResult() == RespondToOfferResponse.Result.Failure && response.getOfferStatus() == Offer.Status.Accepted;
        if (!scheduledSuccessfully && !scheduledWhileUnaware)
        {
            // Unless a still-active offer failed, clear the wait list entry and refresh the details.
            boolean isDeclineFailure = response.getResult() == RespondToOfferResponse.Result.Failure && response.getOfferStatus() == Offer.Status.Active;
            // A failure on a still-active offer leaves the wait list entry untouched; with no
            // current appointment there is nothing to clear or refresh.
            if (!isDeclineFailure && viewModel.currentAppointment != null)
            {
                viewModel.currentAppointment.setWaitListEntry((WaitListEntry) null);
                // Check-in eligibility is recomputed at refresh time, because location permission
                // may have changed since the details were first loaded.
                boolean canCheckIn = ArrivalEligibilityUtil.isEligible(context)
                        && PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
                viewModel.detailsLoader.fetchDetails(new OfferRefreshCallback(this),
                                                     new DetailsRefreshRequest(viewModel.currentAppointment, canCheckIn));
            }
        }
        else
        {
            // They have requested a new appointment successfully or are now aware of an appointment, so refresh appointments
            String appointmentId = null;
            Appointment appointment = response.getAppointment();
            if (appointment != null)
            {
                appointmentId = appointment.getId();
            }
            // A null id is passed when the response carries no appointment, so the reload is not
            // tied to a specific appointment.
            viewModel.reloadAppointments(context, appointmentId, false, null, viewModel.getReloadState());
        }
    }

    @Override
    public void onError(ErrorResult error)
    {
        viewModel.errorEvent.fire(error);
    }
}
