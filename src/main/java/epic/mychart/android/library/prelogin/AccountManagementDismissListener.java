package epic.mychart.android.library.prelogin;

import android.content.DialogInterface;

/**
 * Listener for when a dialog of the AccountManagementWebViewActivity has been dismissed
 */
class AccountManagementDismissListener implements DialogInterface.OnDismissListener{
    final AccountManagementWebViewActivity activity;
    AccountManagementDismissListener(AccountManagementWebViewActivity activity) { this.activity = activity; }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Any dismissal, including by back press, finishes the activity.
        activity.hideAndFinish();
    }
}
