/*
 * Accepts a string result and ignores both success and error, for requests whose outcome needs no
 * handling.
 */
package epic.mychart.android.library.prelogin;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ResultCallback2;

final class EmptyStringCallback implements ResultCallback2<String>
{
	@Override
	public void onSuccess(String result)
	{
	}

	@Override
	public void onError(ErrorResult error)
	{
	}
}
