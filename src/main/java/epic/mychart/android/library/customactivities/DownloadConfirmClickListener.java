package epic.mychart.android.library.customactivities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.brivitra.patientengagement.core.mychartweb.FileDownloadArgs;
import com.brivitra.patientengagement.core.session.OrganizationContext;

import epic.mychart.android.library.R;

/**
 * Listener for when the dialog to start a download of a file from a webview is confirmed.
 */
class DownloadConfirmClickListener implements DialogInterface.OnClickListener {
  final DownloadStartListener owner;
  final FileDownloadArgs args;
  final OrganizationContext context;

  DownloadConfirmClickListener(DownloadStartListener owner, FileDownloadArgs args, OrganizationContext context) {
    this.owner = owner;
    this.args = args;
    this.context = context;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {

    // Get the request from the download args.
    DownloadManager.Request request = args.getDownloadRequest(owner.activity, context);

    // Enqueue the download and alert the user.
    DownloadManager dm = (DownloadManager) owner.activity.getSystemService(Context.DOWNLOAD_SERVICE);
    // Enqueued requests continue in the system DownloadManager even if this activity finishes.
    dm.enqueue(request);

    // Show a toast letting the user know that this file will be downloading in the background.
    Toast.makeText(owner.activity, owner.activity.getString(R.string.wp_webview_downloading_toast), Toast.LENGTH_SHORT).show();
  }
}
