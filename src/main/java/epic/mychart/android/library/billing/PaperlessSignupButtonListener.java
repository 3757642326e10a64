/*
 * Handles the paperless signup button: a passing validate(true) starts the signup, and otherwise
 * the button is disabled.
 */
package epic.mychart.android.library.billing;

import android.view.View;

class PaperlessSignupButtonListener implements View.OnClickListener {
    final PaperlessSignupActivity activity;
    PaperlessSignupButtonListener(PaperlessSignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Sign up only if the selection passes validation
        if (activity.validate(true)) {
            activity.signUp();
        } else {
            // Only reached after a failed validation.
            activity.onSignupButtonStateChange(false);
        }
    }
}
