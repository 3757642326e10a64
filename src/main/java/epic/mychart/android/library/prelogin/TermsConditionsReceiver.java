/*
 * One-shot local broadcast receiver for the end of the terms-and-conditions workflow. It reads the
 * completion flag from the intent and passes it, with the stored activity, request code and
 * remember-login flag, to LoginStatus.onTermsConditionsComplete. It then unregisters itself.
 */
package epic.mychart.android.library.prelogin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * A callback which fires when terms and conditions acceptance is complete
 */
final class TermsConditionsReceiver extends BroadcastReceiver
{
	final LoginStatus.HostActivity activity;
	final int requestCode;
	final boolean rememberLogin;
	final LocalBroadcastManager broadcastManager;

	TermsConditionsReceiver(LoginStatus.HostActivity activity, int requestCode, boolean rememberLogin, LocalBroadcastManager broadcastManager)
	{
		super();
		this.activity = activity;
		this.requestCode = requestCode;
		this.rememberLogin = rememberLogin;
		this.broadcastManager = broadcastManager;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A missing extra defaults to false, so the workflow counts as not completed.
		boolean success = intent.getBooleanExtra("termsConditionsWorkflowComplete", false);
		LoginStatus.onTermsConditionsComplete(context, success, activity, requestCode, rememberLogin);
		// Unregistering right after the callback means each registration handles a single
		// broadcast.
		broadcastManager.unregisterReceiver(this);
	}
}
