/*
 * Base for screens shown before login. On creation it applies the current locale and sets a
 * canceled default result. It runs the subclass onStarted hook only while the activity is not
 * finishing, and it finishes itself at the next pause once setLoggingOut has been called. Load
 * failures go through showLoadError: for a custom phonebook server it offers a yes/no retry dialog
 * whose listeners hold this activity, and for any other server it shows the error result.
 */
package epic.mychart.android.library.customactivities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.LocaleUtil;

/**
 * A base activity for pre-login screens.
 */

public abstract class PreLoginMyChartActivity extends MyChartActivity implements WebViewActionListener
{
    /**
     * Indicates whether the user is in the process of logging out of the app.
     */
    private boolean loggingOut = false;

    /**
     * Returns whether the launching intent marks the user as logging out of the app.
     */
    public boolean isLoggingOut() {
        // Reads only the launching intent's extra and defaults to false when the extra is absent;
        // it does not consult the field set by setLoggingOut.
        return getIntent().getBooleanExtra("extras_loggingout", false);
    }

    /**
     * Sets the app to the logging out state.
     */
    public void setLoggingOut() {
        loggingOut = true;
    }

    /**
     * Shows a load error. For a custom phonebook server, asks the user whether to retry instead.
     *
     * @param errorResult Error to show.
     */
    public void showLoadError(ErrorResult errorResult)
    {
        // Only the custom phonebook server type gets the retry prompt; every other server type
        // shows the error directly.
        if(WebServer.getServerType() == WebServer.ServerType.CUSTOM_SERVER_PHONEBOOK)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(R.string.wp_splash_customphonebook).
                    setTitle(R.string.wp_alert_customphonebook_error_load_title).
                    setPositiveButton(R.string.wp_generic_yes, new YesClickListener(this)).
                    setNegativeButton(R.string.wp_generic_no, new NoClickListener(this)).
                    setOnCancelListener(new CancelListener(this));

            builder.create().show();
        }
        else
        {
            showErrorResult(errorResult, true);
        }
    }

    /**
     * Shows a message with an OK button; the activity finishes when it is dismissed if
     * finishOnDismiss is set. An empty title shows none.
     */
    protected void showAlert(String message, String title, boolean finishOnDismiss)
    {
        if (isFinishing())
            return;

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.wp_generic_ok, (dialog, which) -> dialog.cancel())
                .setOnCancelListener(new FinishOnCancelListener(this, finishOnDismiss))
                .show();
    }

    /**
     * Hides the keyboard before the screen finishes, so it does not linger over the next one.
     */
    protected void cleanUpBeforeFinish()
    {
        View focus = getCurrentFocus();
        if (focus != null)
        {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /***************************
     * Lifecycle
     ***************************/

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        handleSavedState(savedInstanceState);

        //Set the resources to the current locale
        LocaleUtil.updateLocale(this.getResources(), true);
        LocaleUtil.applyLocale(this);

        setDefaultResult(Activity.RESULT_CANCELED);
    }

    @Override
    protected void onPause()
    {
        //If the user is logging out, finish the activity.
        if(this.loggingOut)
            finish();

        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Skips the onStarted hook once finish has been called, so subclasses do no start-up work
        // for a closing screen.
        if(!this.isFinishing())
            onStarted();
    }

    /**
     * Loads the data again after the user chose to retry.
     */
    void retryLoad()
    {
        loadData();
    }

    /**
     * Closes the activity when the user declines to retry.
     */
    static class NoClickListener implements DialogInterface.OnClickListener
    {
        final PreLoginMyChartActivity activity;

        NoClickListener(PreLoginMyChartActivity activity) { this.activity = activity; }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            activity.finish();
        }
    }

    /**
     * Closes the activity when the retry dialog is cancelled.
     */
    static class CancelListener implements DialogInterface.OnCancelListener
    {
        final PreLoginMyChartActivity activity;

        CancelListener(PreLoginMyChartActivity activity) { this.activity = activity; }

        @Override
        public void onCancel(DialogInterface dialog)
        {
            activity.finish();
        }
    }
}
