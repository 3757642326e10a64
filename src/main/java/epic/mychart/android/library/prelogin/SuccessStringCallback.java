/*
 * Reads a string reply as a yes-or-no answer for an optional StringResultListener: onSucceeded
 * when the reply contains >true<, otherwise onFailed; a request error also counts as failure.
 */
package epic.mychart.android.library.prelogin;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ResultCallback2;

final class SuccessStringCallback implements ResultCallback2<String>
{
	final LoginStatus.StringResultListener callback;

	SuccessStringCallback(LoginStatus.StringResultListener callback)
	{
		super();
		this.callback = callback;
	}

	@Override
	public void onSuccess(String result)
	{
		// This is a plain substring test, so a reply like <Result>true</Result> passes and any
		// reply without >true< fails.
		if (result.contains(">true<"))
		{
			if (callback != null)
				callback.onSucceeded();
		}
		else
		{
			if (callback != null)
				callback.onFailed();
		}
	}

	@Override
	public void onError(ErrorResult result)
	{
		if (callback != null)
			callback.onFailed();
	}
}
