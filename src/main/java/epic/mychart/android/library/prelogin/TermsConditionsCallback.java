/*
 * Passes loaded terms and conditions to an optional TermsConditionsListener. A null object, or one
 * with null or empty text, is handled the same as a request error by calling onFailed.
 */
package epic.mychart.android.library.prelogin;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ResultCallback2;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * Handles the result of loading the terms and conditions.
 */
final class TermsConditionsCallback implements ResultCallback2<TermsConditions>
{
	final LoginStatus.TermsConditionsListener callback;

	TermsConditionsCallback(LoginStatus.TermsConditionsListener callback)
	{
		super();
		this.callback = callback;
	}

	@Override
	public void onSuccess(TermsConditions tc)
	{
		// Text must be present before onLoaded is called, so a listener that receives terms gets
		// non-empty text.
		if (tc == null || StringUtil.isNullOrEmpty(tc.getText()))
		{
			if (callback != null)
				callback.onFailed();
		}
		else
		{
			if (callback != null)
				callback.onLoaded(tc);
		}
	}

	@Override
	public void onError(ErrorResult result)
	{
		if (callback != null)
			callback.onFailed();
	}
}
