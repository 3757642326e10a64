/*
 * Base of every screen of the library. It keeps the action bar, passes the saved and retained
 * state to the subclass hooks, and, once started, initialises the content and loads or refreshes
 * the data. Activity results reach the subclass through handleActivityResult.
 */
package epic.mychart.android.library.customactivities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.ViewTextUtil;

/**
 * A base activity for all MyChart screens.
 */
public abstract class MyChartActivity extends AppCompatActivity
{
    /**
     * The support action bar of this activity, or null when the theme has none.
     */
    protected ActionBar actionBar;

    /**
     * Whether initializeContent has run for this instance.
     */
    private boolean contentInitialized = false;

    /**
     * The progress dialog shown by showProgressDialog, until hideProgressDialog.
     */
    private ProgressDialog progressDialog;

    /***************************
     * Hooks
     ***************************/

    /**
     * Gets whether the action bar shows the up navigation.
     */
    protected boolean allowsNavigation() { return false; }

    /**
     * Restores the state saved by saveInstanceState.
     */
    protected void restoreInstanceState(Bundle savedInstanceState) {}

    /**
     * Called first on creation, before the saved state is restored, to read the intent.
     */
    protected void initialize(Bundle savedInstanceState) {}

    /**
     * Saves the state that restoreInstanceState reads back.
     */
    protected void saveInstanceState(Bundle savedInstanceState) {}

    /**
     * Gets the object kept across a configuration change.
     */
    protected Object getRetainedState() { return null; }

    /**
     * Restores the object kept across a configuration change.
     *
     * @return true if the object was used.
     */
    protected boolean restoreRetainedState(Object stateHolder) { return false; }

    /**
     * Gets whether the content may be initialised now.
     */
    protected boolean canShowContent() { return true; }

    /**
     * Initialises the views of the screen, once per instance.
     */
    protected void initializeContent() {}

    /**
     * Gets whether the screen's data is already loaded.
     */
    protected boolean isDataLoaded() { return true; }

    /**
     * Loads the screen's data.
     */
    protected void loadData() {}

    /**
     * Refreshes the already loaded data when the screen is started again.
     */
    protected void refreshData() {}

    /**
     * Handles the result of an activity started by this one.
     */
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {}

    /**
     * Called when the activity starts, after the base has done its work.
     */
    protected void onStarted()
    {
        if (!canShowContent())
            return;

        if (!contentInitialized)
        {
            contentInitialized = true;
            initializeContent();
        }

        if (isDataLoaded())
            refreshData();
        else
            loadData();
    }

    /***************************
     * Helpers
     ***************************/

    /**
     * Passes the saved instance state and the retained object to the subclass.
     */
    protected void handleSavedState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
            restoreInstanceState(savedInstanceState);

        Object retained = getLastCustomNonConfigurationInstance();
        if (retained != null)
            restoreRetainedState(retained);
    }

    /**
     * Sets the result returned when the activity finishes without setting another one.
     */
    protected void setDefaultResult(int resultCode)
    {
        setResult(resultCode);
    }

    /**
     * Shows a server error and optionally finishes the activity when it is dismissed.
     */
    public void showErrorResult(ErrorResult errorResult, final boolean finishOnDismiss)
    {
        if (isFinishing())
            return;

        // OK cancels the dialog, so both ways out pass through the cancel listener.
        new AlertDialog.Builder(this)
                .setTitle(R.string.wp_generic_alert_title)
                .setMessage(R.string.wp_generic_servererror)
                .setPositiveButton(R.string.wp_generic_ok, (dialog, which) -> dialog.cancel())
                .setOnCancelListener(new FinishOnCancelListener(this, finishOnDismiss))
                .show();
    }

    /**
     * Shows an error: a connection error when the server could not be reached, otherwise the
     * server error; the activity finishes when it is dismissed if finishOnDismiss is set.
     */
    public void showErrorDialog(boolean isConnectionError, ErrorResult errorResult, final boolean finishOnDismiss)
    {
        if (!isConnectionError) {
            showErrorResult(errorResult, finishOnDismiss);
            return;
        }
        if (isFinishing())
            return;

        new AlertDialog.Builder(this)
                .setTitle(R.string.wp_generic_alert_title)
                .setMessage(R.string.wp_generic_connection_error)
                .setPositiveButton(R.string.wp_generic_ok, (dialog, which) -> dialog.cancel())
                .setOnCancelListener(new FinishOnCancelListener(this, finishOnDismiss))
                .show();
    }

    /**
     * Shows a dialog whose buttons report back through onDialogConfirm and onDialogCancel.
     *
     * @param messageId  The message, formatted with formatArgs.
     * @param titleId    The title, or 0 for none.
     * @param positiveId The confirm button, or 0 for none.
     * @param negativeId The cancel button, or 0 for none.
     */
    protected void showAlertDialog(int messageId, int titleId, int positiveId, int negativeId, Object... formatArgs)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(getString(messageId, formatArgs));
        if (titleId != 0)
            builder.setTitle(titleId);
        if (positiveId != 0)
            builder.setPositiveButton(positiveId, (dialog, which) -> onDialogConfirm());
        if (negativeId != 0)
            builder.setNegativeButton(negativeId, (dialog, which) -> dialog.cancel());
        builder.setOnCancelListener(dialog -> onDialogCancel());
        builder.setOnDismissListener(dialog -> onDialogDismiss());
        builder.show();
    }

    /**
     * Shows a spinning progress dialog with the message; when it is cancelable, cancelling it
     * reports to cancelListener.
     */
    protected void showProgressDialog(String message, Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
    {
        hideProgressDialog();
        progressDialog = ProgressDialog.show(context, null, message, true, cancelable, cancelListener);
    }

    /**
     * Hides the dialog of showProgressDialog, if one is showing.
     */
    protected void hideProgressDialog()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shows a message with an OK button.
     */
    public void showMessage(int messageId)
    {
        showAlertDialog(messageId, 0, R.string.wp_generic_ok, 0);
    }

    /**
     * Called when the screen's data has arrived: the screen shows it.
     */
    public void dataLoaded()
    {
        if (!isFinishing())
            refreshData();
    }

    /**
     * Shows an alert with an OK button; the activity finishes when it is dismissed if
     * finishOnDismiss is set.
     */
    protected void showAlert(int messageId, int titleId, final boolean finishOnDismiss, Object... formatArgs)
    {
        if (isFinishing())
            return;

        new AlertDialog.Builder(this)
                .setTitle(titleId)
                .setMessage(getString(messageId, formatArgs))
                .setPositiveButton(R.string.wp_generic_ok, (dialog, which) -> dialog.cancel())
                .setOnCancelListener(new FinishOnCancelListener(this, finishOnDismiss))
                .show();
    }

    /**
     * Shows a failure the user can do nothing about but take note of.
     */
    protected void showFailure(int messageId)
    {
        showAlert(messageId, R.string.wp_generic_alert_title, false);
    }

    /**
     * Ends the session and returns to the app's launch screen.
     */
    public void logout()
    {
        ViewTextUtil.performLogout(this, false, false);
    }

    /**
     * Ends the session and returns to the login screen, where another organisation can be picked.
     */
    public void switchOrganizations()
    {
        ViewTextUtil.performLogout(this, false, true);
    }

    /**
     * Called when the confirm button of a dialog from showAlertDialog is pressed.
     */
    public void onDialogConfirm() {}

    /**
     * Called when a dialog from showAlertDialog is cancelled.
     */
    protected void onDialogCancel() {}

    /**
     * Called when a dialog from showAlertDialog goes away.
     */
    public void onDialogDismiss() {}

    /***************************
     * Lifecycle
     ***************************/

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initialize(savedInstanceState);

        actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(allowsNavigation());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        saveInstanceState(outState);
    }

    @Nullable
    @Override
    @SuppressWarnings("deprecation")
    public Object onRetainCustomNonConfigurationInstance()
    {
        return getRetainedState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        finish();
        return true;
    }
}
