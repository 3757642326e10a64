/*
 * Closes a dialog when its button is pressed, leaving the owning WebServerDialogListener and its
 * activity untouched.
 */
package epic.mychart.android.library.prelogin;

import android.content.DialogInterface;

class DialogCancelClickListener implements DialogInterface.OnClickListener {
    final WebServerDialogListener owner;

    DialogCancelClickListener(final WebServerDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Only cancels the dialog; the value of which is ignored.
        dialog.cancel();
    }
}
