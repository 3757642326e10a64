package epic.mychart.android.library.appointments;

import epic.mychart.android.library.appointments.FutureAppointmentFragment.LinksLoader;
import epic.mychart.android.library.utilities.LinkHandler;

/**
 * Callback that runs the pending action and reports whether the hosting activity is finishing.
 */
class ActivityStateCallback implements LinkHandler.Listener
{
    /**
     * Holder for access to the activity and loading views.
     */
    final LinksLoader callbackHolder;

    /**
     * Constructor.
     *
     * @param holder Holder for access to the activity and loading views.
     */
    ActivityStateCallback(LinksLoader holder)
    {
        // The holder supplies the fragment and the optional pending feature.
        callbackHolder = holder;
    }

    @Override
    public void onComplete()
    {
        // With no pending feature, completion does nothing.
        if (callbackHolder.feature != null)
        {
            callbackHolder.feature.execute();
        }
    }

    @Override
    public boolean isFinishing()
    {
        // A fragment detached from its activity counts as finishing, so link handling stops.
        if (callbackHolder.fragment.getActivity() != null)
        {
            return callbackHolder.fragment.getActivity().isFinishing();
        }
        return true;
    }
}
