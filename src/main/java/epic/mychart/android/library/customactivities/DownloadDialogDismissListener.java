package epic.mychart.android.library.customactivities;

import android.content.DialogInterface;

/**
 * Listener for when the dialog to start a download of a file from a web view is dismissed.
 */
class DownloadDialogDismissListener implements DialogInterface.OnDismissListener {
  final DownloadStartListener owner;

  DownloadDialogDismissListener(DownloadStartListener owner) {
    this.owner = owner;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Dismissal follows either button or a cancel, so this is the single place the downloading
    // flag is cleared.
    owner.activity.downloading = false;
  }
}
