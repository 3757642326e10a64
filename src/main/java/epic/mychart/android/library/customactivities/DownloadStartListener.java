package epic.mychart.android.library.customactivities;

import android.app.AlertDialog;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.brivitra.patientengagement.core.mychartweb.FileDownloadArgs;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.OrganizationContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * Listener for when the web view needs to download a file.
 */
class DownloadStartListener implements DownloadListener {
  final JavaScriptWebViewActivity activity;

  DownloadStartListener(JavaScriptWebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
    // Null URLs and unparseable URIs are ignored silently; no prompt is shown.
    if (url == null) {
      return;
    }

    Uri uri = Uri.parse(url);
    if (uri == null) {
      return;
    }

    // Only allow file download from the current host.
    String host = uri.getHost();
    // Host comparison is case-insensitive; downloads from an empty or different host than baseUrl
    // are dropped without a prompt.
    if (!StringUtil.isNullOrEmpty(host) && host.equalsIgnoreCase(Uri.parse(activity.baseUrl).getHost())) {
      // Mark that a download prompt is in progress.
      activity.downloading = true;

      AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

      // Store the parameters for use when the download is confirmed.
      final FileDownloadArgs args = new FileDownloadArgs(uri, userAgent, contentDisposition, mimetype, contentLength);
      // The context is captured when the prompt appears, not when the user confirms.
      final OrganizationContext context = ContextProvider.get().getContext();

      // Set the string properties.
      dialog.setMessage(activity.getString(R.string.wp_webview_download_prompt))
        .setPositiveButton(activity.getString(R.string.wp_generic_yes), new DownloadConfirmClickListener(this, args, context))
        .setNegativeButton(activity.getString(R.string.wp_generic_no), new CancelClickListener(this))
        .setOnDismissListener(new DownloadDialogDismissListener(this));
      dialog.show();
    }
  }
}
