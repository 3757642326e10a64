package epic.mychart.android.library.customactivities;

import android.content.DialogInterface;

/**
 * Listener for when the dialog to start a download of a file from a webview is cancelled.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
  final DownloadStartListener owner;

  CancelClickListener(DownloadStartListener owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Only the negative button reaches here; the downloading flag is still cleared by the dismiss
    // listener.
    owner.activity.onDownloadDeclined();
  }
}
