package epic.mychart.android.library.customactivities;

import android.content.DialogInterface;

/**
 * Listener that dismisses a dialog and optionally finishes the activity.
 */
class FinishDialogClickListener implements DialogInterface.OnClickListener {
  final MyChartActivity activity;
  final boolean finishOnDismiss;

  FinishDialogClickListener(MyChartActivity activity, boolean finishOnDismiss) {
    this.activity = activity;
    this.finishOnDismiss = finishOnDismiss;
  }

  public void onClick(DialogInterface dialog, int which) {
    // The dialog is dismissed before finish so it is not left attached to a finishing activity.
    dialog.dismiss();

    // Go back to the previous screen once the dialog has been cleared.
    if (finishOnDismiss) {
      activity.finish();
    }
  }
}
