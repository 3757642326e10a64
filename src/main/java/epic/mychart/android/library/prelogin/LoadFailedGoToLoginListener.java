/*
 * Handles the Go To Login choice after the login web page failed to load. It dismisses the alert
 * fragment, hides the WebView and shows the native login container in its place.
 */
package epic.mychart.android.library.prelogin;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import com.brivitra.patientengagement.core.utilities.AlertUtil;

/**
 * Listener for the Go To Login button in the showLoadFailedError method of the LoginWebViewClient
 */
class LoadFailedGoToLoginListener implements DialogInterface.OnClickListener{
    final LoginWebViewClient client;
    final AlertUtil.AlertDialogFragment fragment;
    final WebView webView;
    final LoginPageState.LoginViewHolder views;

    LoadFailedGoToLoginListener(LoginWebViewClient client, AlertUtil.AlertDialogFragment fragment, WebView webView, LoginPageState.LoginViewHolder views) {
        this.client = client;
        this.fragment = fragment;
        this.webView = webView;
        this.views = views;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // dismissAllowingStateLoss lets the dialog close even after the activity state was saved,
        // where a plain dismiss could throw.
        fragment.dismissAllowingStateLoss();
        webView.setVisibility(View.INVISIBLE);
        views.loginContainer.setVisibility(View.VISIBLE);
    }
}
