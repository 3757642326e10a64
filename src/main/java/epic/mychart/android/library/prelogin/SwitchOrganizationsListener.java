/*
 * Handles the switch-organizations button of the load-failed alert: it dismisses the alert first,
 * then asks the client's activity to switchOrganizations. showLoadFailedError adds this button
 * only when its branding and server-type check passes.
 */
package epic.mychart.android.library.prelogin;

import android.content.DialogInterface;

import com.brivitra.patientengagement.core.utilities.AlertUtil;

/**
 * Listener for the Switch Organizations button in the showLoadFailedError method of the LoginWebViewClient
 */
class SwitchOrganizationsListener implements DialogInterface.OnClickListener {
    final LoginWebViewClient client;
    final AlertUtil.AlertDialogFragment fragment;

    SwitchOrganizationsListener(LoginWebViewClient client, AlertUtil.AlertDialogFragment fragment) {
        this.client = client;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        fragment.dismissAllowingStateLoss();
        client.activity.switchOrganizations();
    }
}
