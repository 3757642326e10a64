/*
 * Handles the EULA accept button: it reports RESULT_OK to the caller, records acceptance in the
 * CookieStore, then closes the activity.
 */
package epic.mychart.android.library.prelogin;

import android.app.Activity;
import android.view.View;

import epic.mychart.android.library.utilities.CookieStore;

class EulaAcceptClickListener implements android.view.View.OnClickListener
{
    final EulaActivity activity;

    EulaAcceptClickListener(EulaActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.setResult(Activity.RESULT_OK);
        // The key must match wherever EULA acceptance is read back.
        CookieStore.putBoolean("Preference_EULAAccepted_01", true);
        activity.finish();
    }
}
