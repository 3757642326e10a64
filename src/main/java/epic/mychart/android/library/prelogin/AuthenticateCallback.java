/*
 * Turns the raw string reply of an authentication request into a call on an optional
 * AuthenticateListener. A reply is parsed as an AuthenticateResponse, and its status code picks
 * onSucceeded for Success or onFailed with that same code otherwise. A request error reports
 * LoginServerError.
 */
package epic.mychart.android.library.prelogin;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;

final class AuthenticateCallback implements ResultCallback2<String>
{
	final LoginStatus.AuthenticateListener callback;

	AuthenticateCallback(LoginStatus.AuthenticateListener callback)
	{
		super();
		this.callback = callback;
	}

	@Override
	public void onSuccess(String result)
	{
		// Parse the authentication status from the response.
		AuthenticateResponse response = ResponseParser.parse(result, "AuthenticateResponse", AuthenticateResponse.class);
		// Any code other than Success is handed unchanged to onFailed, and a null callback drops
		// the result silently.
		if (response.getStatusCode() == LoginStatus.LoginStatusCode.Success)
		{
			if (callback != null)
				callback.onSucceeded();
		}
		else
		{
			if (callback != null)
				callback.onFailed(response.getStatusCode());
		}
	}

	@Override
	public void onError(ErrorResult resultStr)
	{
		if (callback != null)
			callback.onFailed(LoginStatus.LoginStatusCode.LoginServerError);
	}
}
