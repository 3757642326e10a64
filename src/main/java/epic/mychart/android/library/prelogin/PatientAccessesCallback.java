/*
 * Maps the patient-accesses request result onto an optional PreloginListener. Success calls
 * onSucceeded, any other status code goes to onResult unchanged, and a request error is reported
 * as PatientsLoadFailed. Each outcome is logged first.
 */
package epic.mychart.android.library.prelogin;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.Logger;
import epic.mychart.android.library.utilities.ResultCallback2;

/**
 * Handles the result of the patient accesses request.
 */
final class PatientAccessesCallback implements ResultCallback2<LoginStatus.LoginStatusCode>
{
	/**
	 * May be null; then results are only logged.
	 */
	final LoginStatus.PreloginListener callback;

	PatientAccessesCallback(LoginStatus.PreloginListener callback)
	{
		super();
		this.callback = callback;
	}

	@Override
	public void onSuccess(LoginStatus.LoginStatusCode result)
	{
		if (result == LoginStatus.LoginStatusCode.Success)
		{
			Logger.getInstance().info("getPatientAccesses OK!");
			if (callback != null)
				callback.onSucceeded();
		}
		else
		{
			Logger.getInstance().info("getPatientAccesses result " + result.name());
			if (callback != null)
				callback.onResult(result);
		}
	}

	@Override
	public void onError(ErrorResult result)
	{
		// The error detail goes only to the log; the listener sees just PatientsLoadFailed.
		Logger.getInstance().error(result, "getPatientAccesses failed");
		if (callback != null)
			callback.onResult(LoginStatus.LoginStatusCode.PatientsLoadFailed);
	}
}
