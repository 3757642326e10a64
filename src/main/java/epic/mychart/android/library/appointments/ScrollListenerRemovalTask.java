package epic.mychart.android.library.appointments;

import epic.mychart.android.library.appointments.FutureAppointmentFragment.ScrollDelayer;

import java.util.TimerTask;

/**
 * Timer task responsible for removing scroll listeners from the scroll view tree observer to clean up after itself.
 */
class ScrollListenerRemovalTask extends TimerTask
{
    /**
     * Fragment holder for accessing views and removing listeners.
     */
    final ScrollDelayer holder;

    /**
     * Constructor.
     *
     * @param scrollDelayer Fragment holder for accessing views and removing listeners.
     */
    ScrollListenerRemovalTask(ScrollDelayer scrollDelayer)
    {
        super();
        // The holder must still have its scroll view when the timer fires.
        holder = scrollDelayer;
    }

    @Override
    public void run()
    {
        // Runs on the timer thread, not the UI thread. It removes the same listener instance that
        // was added.
        holder.fragment.scrollView.getViewTreeObserver().removeOnScrollChangedListener(holder.scrollListener);
    }
}
