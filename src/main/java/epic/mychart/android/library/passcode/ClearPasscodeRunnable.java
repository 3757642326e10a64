/*
 * Empties the activity's passcode field; the activity posts it with a 300 ms delay after a full
 * four-digit entry.
 */
package epic.mychart.android.library.passcode;

class ClearPasscodeRunnable implements Runnable {

    final PasscodeSettingActivity activity;

    ClearPasscodeRunnable(PasscodeSettingActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        activity.passcodeText.setText("");
    }
}
