package epic.mychart.android.library.appointments.Services;

import epic.mychart.android.library.customobjects.ErrorResult;

/**
 * Receives the raw text of a web service response, or the error that stopped it.
 */
public interface ServiceResponseListener {
    void onResponse(String response);

    void onError(ErrorResult error);
}
