/*
 * Forwards a click on any button of an account-management dialog to the activity's
 * onDialogConfirmed; the button index i is not checked.
 */
package epic.mychart.android.library.prelogin;

import android.content.DialogInterface;

/**
 * Listener for clicks on a dialog button in the AccountManagementWebViewActivity
 */
class AccountManagementDialogClickListener implements DialogInterface.OnClickListener{
    final AccountManagementWebViewActivity activity;
    AccountManagementDialogClickListener(AccountManagementWebViewActivity activity) { this.activity = activity; }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.onDialogConfirmed();
    }
}
