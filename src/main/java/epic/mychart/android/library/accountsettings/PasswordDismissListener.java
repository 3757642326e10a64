/*
 * Runs when the password error dialog closes and checks the response that produced the dialog.
 * Only the too-many-attempts status logs the user out; any other error leaves the screen open for
 * another try.
 */
package epic.mychart.android.library.accountsettings;

import android.content.DialogInterface;

class PasswordDismissListener implements DialogInterface.OnDismissListener {
    final PasswordChangeActivity activity;
    final PasswordResetResponse response;

    PasswordDismissListener(PasswordChangeActivity passwordChangeActivity, PasswordResetResponse passwordResetResponse) {
        this.activity = passwordChangeActivity;
        this.response = passwordResetResponse;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Too many failed attempts ends the session
        if (this.response.getStatus() == PasswordResetResponse.PasswordStatus.PasswordStatusTooManyAttempts) {
            this.activity.logout();
        }
    }
}
