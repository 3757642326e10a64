/*
 * Closes TiffLauncherActivity once the load-failure alert raised by TiffLoadCallback is answered
 * or dismissed, so both exits from the alert end the screen.
 */
package epic.mychart.android.library.attachments;

import android.content.DialogInterface;

import epic.mychart.android.library.dialogs.DialogHelper;

class TiffErrorDialogListener implements DialogHelper.DialogEventListener {
    final TiffLoadCallback owner;

    TiffErrorDialogListener(TiffLoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        owner.activity.finish();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.activity.finish();
    }
}
