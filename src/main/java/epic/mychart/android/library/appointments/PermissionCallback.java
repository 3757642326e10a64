package epic.mychart.android.library.appointments;

import android.app.Activity;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.location.LocationUtil;
import epic.mychart.android.library.utilities.PermissionUtil;

/**
 * Callback for the location permission asked for an appointment: once granted, the location
 * request is completed and the appointment is refreshed with it.
 */
class PermissionCallback implements PermissionUtil.PermissionState
{
    /**
     * Fragment whose view model is refreshed.
     */
    final FutureAppointmentFragment fragment;

    /**
     * Activity the permission was asked from.
     */
    final Activity activity;

    /**
     * Appointment the permission was asked for.
     */
    final Appointment appointment;

    /**
     * Fragment that received the event.
     */
    final FutureAppointmentFragment holder;

    PermissionCallback(FutureAppointmentFragment parent, Activity context, Appointment appt, FutureAppointmentFragment eventHolder)
    {
        fragment = parent;
        activity = context;
        appointment = appt;
        holder = eventHolder;
    }

    @Override
    public void onGranted()
    {
        LocationUtil.onRequestCompleted(activity);
        if (holder.viewModel != null)
        {
            holder.viewModel.onLocationPermissionChanged(activity);
        }
    }

    @Override
    public void onDenied()
    {
        // do nothing
    }

    @Override
    public void onDeniedPermanently()
    {
        // do nothing
    }

    @Override
    public void onRationaleShown()
    {
        // do nothing
    }
}
