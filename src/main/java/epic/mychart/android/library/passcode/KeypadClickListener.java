/*
 * Click listener for the digit buttons that hands the pressed view to the activity, which maps its
 * id to a digit.
 */
package epic.mychart.android.library.passcode;

import android.view.View;

class KeypadClickListener implements View.OnClickListener {
    final PasscodeSettingActivity activity;

    KeypadClickListener(PasscodeSettingActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View view) { activity.onKeypadButtonClick(view); }
}
