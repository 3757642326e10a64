/*
 * Base for screens shown after login: it hands the saved state to the subclass hooks on creation
 * and runs the content and data hooks each time the screen starts.
 */
package epic.mychart.android.library.customactivities;

import android.os.Bundle;

/**
 * A base activity for post-login screens.
 */
public abstract class PostLoginMyChartActivity extends MyChartActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        handleSavedState(savedInstanceState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        if (!isFinishing())
            onStarted();
    }
}
