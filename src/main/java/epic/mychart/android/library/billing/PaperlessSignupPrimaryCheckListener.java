/*
 * Keeps the signup button's enabled state in step with the primary account checkbox. It
 * revalidates on each change, or forces the box off while the activity has no signup data.
 */
package epic.mychart.android.library.billing;

import android.widget.CompoundButton;

/**
 * Checkbox click listener for the primary account checkbox in the Paperless Billing Signup page.
 */
class PaperlessSignupPrimaryCheckListener implements CompoundButton.OnCheckedChangeListener {
    final PaperlessSignupActivity activity;
    PaperlessSignupPrimaryCheckListener(PaperlessSignupActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (activity.signupData != null) {
            activity.onSignupButtonStateChange(activity.validate(false));
        }
        else {
            // setChecked(false) fires this listener again only if the box was checked; that second
            // call takes this branch with no further change.
            activity.primaryCheckBox.setChecked(false);
            activity.onSignupButtonStateChange(false);
        }
    }
}
