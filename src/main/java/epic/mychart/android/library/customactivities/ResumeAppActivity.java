/*
 * Restarts the app flow: on creation it fires the app's launch intent only when it is the root of
 * its task, then always finishes. When other activities sit below it, the user simply returns to
 * them.
 */
package epic.mychart.android.library.customactivities;

import android.os.Bundle;

import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * Restarts the app from its launch activity. It does the following:
 *      1.  Starts the launch activity if this activity is the task root.
 *      2.  Finishes this activity.
 */
public class ResumeAppActivity extends MyChartActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //Start the launch activity.
        if(this.isTaskRoot())
            startActivity(MyChartManager.getLaunchIntent(this));

        //Finish this activity
        finish();
    }

    /**
     * The data and state hooks are empty because the activity finishes during onCreate and has
     * nothing to load, save or restore.
     */
    @Override protected void restoreInstanceState(Bundle savedInstanceState) {}
    @Override protected boolean restoreRetainedState(Object retainedObject) { return false; }
    @Override protected Object getRetainedState() { return null; }
    @Override protected void loadData() {}
    @Override protected void initializeContent() {}
    @Override protected void saveInstanceState(Bundle state) {}
    @Override protected void refreshData() {}
    @Override protected boolean isDataLoaded() { return false; }
    @Override protected boolean canShowContent() { return false; }
}
