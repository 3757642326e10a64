package epic.mychart.android.library.appointments;

/** Simple callback with a single completion method. */
public interface ActionCallback
{
    /**
     * Called once the action finishes.
     */
    public void onComplete();
}
