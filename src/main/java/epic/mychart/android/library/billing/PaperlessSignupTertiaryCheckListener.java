/*
 * Tertiary account checkbox listener: on a change the signup button follows validate(false). When
 * signup data is null the box is cleared and the button disabled.
 */
package epic.mychart.android.library.billing;

import android.widget.CompoundButton;

/**
 * Checkbox click listener for the tertiary account checkbox in the Paperless Billing Signup page.
 */
class PaperlessSignupTertiaryCheckListener implements CompoundButton.OnCheckedChangeListener {
    final PaperlessSignupActivity activity;
    PaperlessSignupTertiaryCheckListener(PaperlessSignupActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (activity.signupData != null) {
            activity.onSignupButtonStateChange(activity.validate(false));
        }
        else {
            // A checked box being cleared here calls back into this listener once more, and that
            // call ends in this same branch.
            activity.tertiaryCheckBox.setChecked(false);
            activity.onSignupButtonStateChange(false);
        }
    }
}
