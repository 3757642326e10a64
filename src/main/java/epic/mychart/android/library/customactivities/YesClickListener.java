/*
 * Dialog button listener that asks the held pre-login activity to retry its load when pressed,
 * ignoring the dialog and button arguments.
 */
package epic.mychart.android.library.customactivities;

import android.content.DialogInterface;

/**
 * Retries the load when the user chooses yes.
 */
class YesClickListener implements DialogInterface.OnClickListener
{
    final PreLoginMyChartActivity activity;

    //Constructors
    YesClickListener(PreLoginMyChartActivity activity) { this.activity = activity; }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
            activity.retryLoad();
    }
}
