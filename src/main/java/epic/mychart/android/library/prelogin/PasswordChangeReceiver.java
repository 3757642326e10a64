/*
 * One-shot local broadcast receiver for the end of the password change workflow. It reads whether
 * the workflow finished from the intent, hands that to LoginStatus.onPasswordChangeComplete with
 * the stored activity, request code and forceReload flag, then unregisters itself from the same
 * LocalBroadcastManager.
 */
package epic.mychart.android.library.prelogin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Receives the result of the password change workflow and then unregisters itself.
 */
final class PasswordChangeReceiver extends BroadcastReceiver
{
	final LoginStatus.HostActivity activity;
	final int requestCode;
	final boolean forceReload;
	final LocalBroadcastManager broadcastManager;

	PasswordChangeReceiver(LoginStatus.HostActivity activity, int requestCode, boolean forceReload, LocalBroadcastManager broadcastManager)
	{
		super();
		this.activity = activity;
		this.requestCode = requestCode;
		this.forceReload = forceReload;
		this.broadcastManager = broadcastManager;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A missing extra reads as false, so an intent without it counts as an unsuccessful
		// change.
		Boolean success = Boolean.valueOf(intent.getBooleanExtra("passwordChangeWorkflowComplete", false));
		LoginStatus.onPasswordChangeComplete(context, success, activity, requestCode, forceReload);
		broadcastManager.unregisterReceiver(this);
	}
}
