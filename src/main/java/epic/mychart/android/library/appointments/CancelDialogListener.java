/*
 * Dialog listener for CancelAppointmentActivity: a positive click shows the stored message through
 * ViewTextUtil, a dismissal finishes the activity, and a negative click does nothing.
 */
package epic.mychart.android.library.appointments;

import android.content.DialogInterface;

import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.utilities.ViewTextUtil;

class CancelDialogListener implements DialogHelper.DialogListener
{
    final CancelAppointmentActivity activity;
    final String message;

    CancelDialogListener(CancelAppointmentActivity activity, String message)
    {
        this.activity = activity;
        this.message = message;
    }


    @Override
    public void onPositiveClick(DialogInterface dialog, int which)
    {
        // The message is fixed when the listener is built, not read from the dialog.
        ViewTextUtil.showText(activity, message);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Finishing on dismissal closes the cancel screen whichever way the dialog closed.
        activity.finish();
    }

    @Override
    public void onNegativeClick(DialogInterface dialog, int which)
    {
    }
}
