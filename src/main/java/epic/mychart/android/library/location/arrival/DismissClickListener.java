/*
 * Closes the check-in error dialog when its OK button is pressed; onClick does nothing beyond
 * dismissing it.
 */
package epic.mychart.android.library.location.arrival;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{
    DismissClickListener(CheckInCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    final CheckInCallback callback;
}
