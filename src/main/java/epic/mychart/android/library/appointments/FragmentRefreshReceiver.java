package epic.mychart.android.library.appointments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that reloads the appointment when its arrival status changes or the appointment lists
 * are refreshed.
 */
class FragmentRefreshReceiver extends BroadcastReceiver
{
    /**
     * Fragment whose view model is refreshed.
     */
    final FutureAppointmentFragment fragment;

    /**
     * Constructor.
     *
     * @param holder Fragment whose view model is refreshed.
     */
    FragmentRefreshReceiver(FutureAppointmentFragment holder)
    {
        fragment = holder;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (fragment.viewModel != null)
        {
            fragment.viewModel.refresh(context);
        }
    }
}
