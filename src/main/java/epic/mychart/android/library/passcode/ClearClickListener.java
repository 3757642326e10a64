/*
 * Click listener for the keypad's clear button, removing the last entered passcode digit from the
 * activity's text field.
 */
package epic.mychart.android.library.passcode;

import android.view.View;

class ClearClickListener implements View.OnClickListener {
    final PasscodeSettingActivity activity;

    ClearClickListener(PasscodeSettingActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View view) { activity.clearLastDigit(); }
}
