package epic.mychart.android.library.appointments.details;

import android.Manifest;
import android.content.Context;

import epic.mychart.android.library.custominterfaces.Callback;
import epic.mychart.android.library.utilities.ArrivalEligibilityUtil;
import epic.mychart.android.library.utilities.PermissionUtil;

/**
 * A callback that refreshes the appointment details of the linked presenter, passing whether
 * the fine location permission is available.
 */
class LocationPermissionCallback implements Callback
{
    final AppointmentDetailPresenter viewModel;
    final Context context;

    /**
     * Constructor for storing the parent viewModel to link to, as well as the context used.
     * @param viewModel the parent view model to use
     * @param context the context to use
     */
    LocationPermissionCallback(AppointmentDetailPresenter viewModel, Context context)
    {
        super();

        this.viewModel = viewModel;
        this.context = context;
    }

    @Override
    public void onCallback()
    {
        // Eligibility and permission are read when the callback fires, so a permission just
        // granted or denied is reflected.
        boolean canCheckIn = ArrivalEligibilityUtil.isEligible(context)
                && PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

        // Only an already loaded screen with a current appointment is refreshed; before the first
        // load this callback does nothing.
        if (viewModel.detailsLoader.isLoaded() && viewModel.currentAppointment != null)
        {
            viewModel.detailsLoader.fetchDetails(new PermissionRefreshCallback(this),
                                                 new DetailsRefreshRequest(viewModel.currentAppointment, canCheckIn));
        }
    }
}
