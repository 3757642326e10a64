/*
 * Handles Retry in the load-failed alert by dismissing it and loading the server's login URL again
 * in the login WebView held by views.
 */
package epic.mychart.android.library.prelogin;

import android.content.DialogInterface;

import com.brivitra.patientengagement.core.utilities.AlertUtil;

/**
 * Listener for the Retry button in the Alert Dialog in the LoginWebViewClient's showLoadFailedError method
 */
class LoadFailedRetryListener implements DialogInterface.OnClickListener {
    final LoginWebViewClient client;
    final AlertUtil.AlertDialogFragment fragment;
    final LoginPageState.LoginViewHolder views;

    LoadFailedRetryListener(LoginWebViewClient client, AlertUtil.AlertDialogFragment fragment, LoginPageState.LoginViewHolder views) {
        this.client = client;
        this.fragment = fragment;
        this.views = views;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        fragment.dismissAllowingStateLoss();
        // This is the same URL that LoginWebViewClient.onPageFinished compares against, so a
        // successful retry also clears the WebView history.
        views.webView.loadUrl(client.server.getLoginUrl(client.activity));
    }
}
