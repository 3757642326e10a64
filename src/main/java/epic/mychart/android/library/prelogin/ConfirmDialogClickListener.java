/*
 * Confirms a WebServerDialogListener's prompt: it flags the owner's activity as user-confirmed,
 * loads its web view, then cancels the dialog.
 */
package epic.mychart.android.library.prelogin;

import android.content.DialogInterface;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    final WebServerDialogListener owner;

    ConfirmDialogClickListener(final WebServerDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final WebServerListActivity activity = owner.activity;
        // The flag is set before loadWebView so it is already in place when that call runs.
        activity.userConfirmed = true;
        activity.loadWebView(true, true);
        dialog.cancel();
    }
}
