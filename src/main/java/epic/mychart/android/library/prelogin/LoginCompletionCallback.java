/*
 * Routes the outcome of a pre-login step into LoginStatus. Success moves on to completeLogin with
 * the stored context, request code and remember-login flag. Any other status code ends the login
 * through finishLogin for the host activity.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;

final class LoginCompletionCallback implements LoginStatus.PreloginListener
{
	final Context context;
	final LoginStatus.HostActivity activity;
	final int requestCode;
	final boolean rememberLogin;

	LoginCompletionCallback(Context context, LoginStatus.HostActivity activity, int requestCode, boolean rememberLogin)
	{
		super();
		this.context = context;
		this.activity = activity;
		this.requestCode = requestCode;
		this.rememberLogin = rememberLogin;
	}

	@Override
	public void onResult(LoginStatus.LoginStatusCode result)
	{
		LoginStatus.finishLogin(activity, result, requestCode);
	}

	@Override
	public void onSucceeded()
	{
		LoginStatus.completeLogin(context, activity, requestCode, rememberLogin);
	}
}
