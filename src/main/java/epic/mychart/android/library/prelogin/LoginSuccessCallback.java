/*
 * Continues login once the push notification details arrive, by moving on to the
 * terms-and-conditions completion step.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;

/**
 * A callback which fires when the push token has been received
 */
final class LoginSuccessCallback implements LoginStatus.PushTokenListener
{
	final Context context;
	final LoginStatus.HostActivity activity;
	final int requestCode;
	final boolean rememberLogin;

	LoginSuccessCallback(Context context, LoginStatus.HostActivity activity, int requestCode, boolean rememberLogin)
	{
		super();
		this.context = context;
		this.activity = activity;
		this.requestCode = requestCode;
		this.rememberLogin = rememberLogin;
	}

	@Override
	public void onReceived(String deepLinkToken)
	{
		// The deep-link token is not used here, and success is passed as true on every call, so
		// this step goes on whatever token arrives, including an empty one.
		LoginStatus.onTermsConditionsComplete(context, true, activity, requestCode, rememberLogin);
	}
}
