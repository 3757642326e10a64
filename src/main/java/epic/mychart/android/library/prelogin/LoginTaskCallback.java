package epic.mychart.android.library.prelogin;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.Logger;
import epic.mychart.android.library.utilities.ResultCallback2;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * Handles the results of a login task.
 */
final class LoginTaskCallback implements ResultCallback2<LoginStatus.LoginStatusCode>
{
	final boolean rememberLogin;
	final LoginStatus.LoginResultListener listener;

	LoginTaskCallback(boolean rememberLogin, LoginStatus.LoginResultListener listener)
	{
		super();
		this.rememberLogin = rememberLogin;
		this.listener = listener;
	}

	@Override
	public void onSuccess(LoginStatus.LoginStatusCode result)
	{
		// Report any failure other than an expired password with password services enabled.
		if (result != LoginStatus.LoginStatusCode.Success &&
			(result != LoginStatus.LoginStatusCode.PasswordExpired || !SessionUtil.isServiceEnabled(AuthenticateResponse.ServiceCategory.PASSWORD_SERVICES)))
		{
			Logger.getInstance().info("execLoginTask result " + result.name());
			listener.onResult(result);
		}
		// An expired password is reported when the login is to be remembered.
		else if (SessionUtil.getLastLoginStatus() == LoginStatus.LoginStatusCode.PasswordExpired && rememberLogin)
		{
			Logger.getInstance().info("execLoginTask result " + result.name());
			listener.onResult(result);
		}
		// Otherwise, we can act as if we succeeded.
		else
		{
			// Reached for Success, or an expired password with services enabled and not
			// remembered.
			Logger.getInstance().info("execLoginTask OK result " + result.name());
			listener.onSucceeded();
		}
	}

	@Override
	public void onError(ErrorResult result)
	{
		Logger.getInstance().error(result, "execLoginTask failed");
		// HTTP 429 maps to ServerOverload; every other error becomes LoginServerError.
		if (result.getStatusCode() == 429)
			listener.onResult(LoginStatus.LoginStatusCode.ServerOverload);
		else
		{
			listener.onResult(LoginStatus.LoginStatusCode.LoginServerError);
		}
	}
}
