/*
 * Flips the tertiary checkbox on each click of the attached view, so its change listener runs as
 * if the box were tapped.
 */
package epic.mychart.android.library.billing;

import android.view.View;

class ToggleCheckBoxClickListener implements View.OnClickListener {
    final PaperlessSignupActivity activity;
    ToggleCheckBoxClickListener(PaperlessSignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.tertiaryCheckBox.setChecked(!activity.tertiaryCheckBox.isChecked());
    }
}
