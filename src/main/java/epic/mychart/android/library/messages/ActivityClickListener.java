/*
 * Adapts a ViewClickHandler to View.OnClickListener: each click on the view is passed to
 * handleClick together with the activity given at construction.
 */
package epic.mychart.android.library.messages;

import android.app.Activity;
import android.view.View;

import epic.mychart.android.library.customviews.ViewClickHandler;

/**
 * ActivityClickListener - forwards clicks to a ViewClickHandler together with the hosting activity
 *
 */
public class ActivityClickListener implements View.OnClickListener
{
    private ViewClickHandler listener;
    private Activity activity;

    /**
     * Both references are kept as given and reused for every click.
     */
    public ActivityClickListener(Activity activity, ViewClickHandler listener)
    {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) { listener.handleClick(activity, v); }
}
