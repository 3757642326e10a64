/*
 * Receives the result of authentication and decides how the login goes on. On success it calls the
 * six-argument LoginStatus.login overload with the stored user, server and flags. On any other
 * result it may clear saved credentials or rewrite the status, then ends the login through
 * finishLogin.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;

import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.DeviceSettingsUtil;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * A callback which fires when authentication is complete, and we can begin logging in to MyChart.
 */
final class LoginWorkflowCallback implements LoginStatus.LoginResultListener
{
	final LoginStatus.HostActivity activity;
	final String username;
	final WebServer server;
	final int requestCode;
	final boolean rememberLogin;
	final boolean checkPasswordExpiry;
	final Context context;

	LoginWorkflowCallback(LoginStatus.HostActivity activity, String username, WebServer server, int requestCode, boolean rememberLogin,
						  boolean checkPasswordExpiry, Context context)
	{
		super();
		this.activity = activity;
		this.username = username;
		this.server = server;
		this.requestCode = requestCode;
		this.rememberLogin = rememberLogin;
		this.checkPasswordExpiry = checkPasswordExpiry;
		this.context = context;
	}

	@Override
	public void onSucceeded()
	{
		LoginStatus.login(this.activity, this.username, this.server, this.requestCode, this.rememberLogin, checkPasswordExpiry);
	}

	@Override
	public void onResult(LoginStatus.LoginStatusCode status)
	{
		// Saved credentials are touched and the status rewritten only when checkPasswordExpiry is
		// set; otherwise the status reaches finishLogin unchanged.
		if(checkPasswordExpiry)
		{
			// A credential failure clears both the saved username and the saved password for this
			// server's organization id.
			if(LoginStatus.isCredentialFailure(status))
			{
				DeviceSettingsUtil.clearSavedUsername(this.context, this.server.getOrganizationId());
				DeviceSettingsUtil.clearSavedPassword(this.context, this.server.getOrganizationId());
			}
			// A Success that follows an expired password while password services are enabled is
			// reported as SecondaryLoginPasswordExpired instead.
			if(status == LoginStatus.LoginStatusCode.Success
					&& SessionUtil.getLastLoginStatus() == LoginStatus.LoginStatusCode.PasswordExpired
					&& SessionUtil.isServiceEnabled(AuthenticateResponse.ServiceCategory.PASSWORD_SERVICES))
				status = LoginStatus.LoginStatusCode.SecondaryLoginPasswordExpired;

		}
		LoginStatus.finishLogin(activity, status, requestCode);
	}
}
