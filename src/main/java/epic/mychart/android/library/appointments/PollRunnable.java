/*
 * Delayed task that makes one more visit guide poll: it raises the fragment's retry count first,
 * then sends the request again.
 */
package epic.mychart.android.library.appointments;

class PollRunnable implements Runnable
{
    final VisitGuideDialogFragment fragment;

    PollRunnable(VisitGuideDialogFragment visitGuideDialogFragment){
        this.fragment = visitGuideDialogFragment;
    }

    @Override
    public void run()
    {
        fragment.retryCount++;
        fragment.requestVisitGuide();
    }
}
