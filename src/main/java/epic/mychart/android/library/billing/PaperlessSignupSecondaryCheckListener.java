/*
 * Reacts to changes of the secondary account checkbox by enabling the signup button only when
 * validate(false) passes. Without signup data the box is kept unchecked.
 */
package epic.mychart.android.library.billing;

import android.widget.CompoundButton;

/**
 * Checkbox click listener for the secondary account checkbox in the Paperless Billing Signup page.
 */
class PaperlessSignupSecondaryCheckListener implements CompoundButton.OnCheckedChangeListener {
    final PaperlessSignupActivity activity;
    PaperlessSignupSecondaryCheckListener(PaperlessSignupActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (activity.signupData != null) {
            activity.onSignupButtonStateChange(activity.validate(false));
        }
        else {
            // Unchecking re-enters this method at most once, since a box that is already unchecked
            // raises no new change.
            activity.secondaryCheckBox.setChecked(false);
            activity.onSignupButtonStateChange(false);
        }
    }
}
