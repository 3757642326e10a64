/*
 * Lets the keyboard action on the confirm-password field submit the password change, the same way
 * the submit button does.
 */
package epic.mychart.android.library.accountsettings;

import android.view.KeyEvent;
import android.widget.TextView;

class PasswordEditorActionListener implements TextView.OnEditorActionListener {
    final PasswordChangeActivity activity;

    PasswordEditorActionListener(PasswordChangeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Soft keyboard actions arrive without a key event
        if (keyEvent != null && (keyEvent.getKeyCode() != KeyEvent.KEYCODE_ENTER || keyEvent.getAction() != KeyEvent.ACTION_DOWN)) {
            // Returning false leaves the event to the field's default handling, and nothing is
            // submitted.
            return false;
        }
        activity.submitPasswordChange();
        // Returning true marks the action as consumed.
        return true;
    }
}
