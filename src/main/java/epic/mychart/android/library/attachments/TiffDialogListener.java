/*
 * Routes the preview-or-download choice for TiffLauncherActivity. The positive button opens the
 * preview, and the negative button starts the document load that leads to a download. Dismissing
 * the dialog does nothing and leaves the loading view showing.
 */
package epic.mychart.android.library.attachments;

import android.content.DialogInterface;

import epic.mychart.android.library.dialogs.DialogHelper;

class TiffDialogListener implements DialogHelper.ChoiceListener {

    final TiffLauncherActivity activity;

    TiffDialogListener(TiffLauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositiveClick(DialogInterface dialog, int which) {
        activity.openPreview();
    }

    @Override
    public void onNegativeClick(DialogInterface dialog, int which) {
        activity.loadDocument();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        //default is to do nothing
    }
}
