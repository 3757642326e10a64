package epic.mychart.android.library.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * A base fragment for post-login screens: it shows a loading dialog, closes itself, and hands
 * activity results to the subclass only while a user is still signed in.
 */
public abstract class BaseFragment extends Fragment {

    private ProgressDialog mLoadingDialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (SessionUtil.getCurrentUser() != null) {
            onPostLoginActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called with an activity result when the session is still signed in.
     */
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void showLoadingDialog(String message) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(activity);
            mLoadingDialog.setCancelable(false);
        }
        mLoadingDialog.setMessage(message);
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Shows a server error and optionally closes this screen when it is dismissed.
     */
    public void onWebServiceTaskFailed(ErrorResult error, final boolean finishOnDismiss) {
        displayOkAlertForFragment(R.string.wp_generic_servererror, R.string.wp_generic_alert_title, finishOnDismiss);
    }

    /**
     * Shows an alert with an OK button and optionally closes this screen when it is dismissed.
     */
    public void displayOkAlertForFragment(int messageId, int titleId, boolean finishOnDismiss) {
        if (getActivity() != null) {
            displayOkAlertForFragment(getString(messageId), getString(titleId), finishOnDismiss);
        }
    }

    public void displayOkAlertForFragment(String message, String title, final boolean finishOnDismiss) {
        hideLoadingDialog();
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // OK cancels the dialog, so both ways out pass through the cancel listener.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.wp_generic_ok, (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> {
                    if (finishOnDismiss) {
                        finishFragment();
                    }
                })
                .show();
    }

    /**
     * Closes this screen: pops it from its back stack, or finishes the activity that holds it.
     */
    public void finishFragment() {
        hideLoadingDialog();
        FragmentManager manager = isAdded() ? getParentFragmentManager() : null;
        if (manager != null && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        hideLoadingDialog();
        super.onDestroy();
    }
}
