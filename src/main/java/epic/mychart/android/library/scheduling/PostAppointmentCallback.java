/*
 * Handles the server's reply to an appointment post for the slot review screen. The XML is parsed
 * into a response stored on the activity, and the screen is then either told the appointment was
 * scheduled or shown one of two errors. Request-level errors go straight to the activity's error
 * display.
 */
package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Services.PostAppointmentResponse;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;

class PostAppointmentCallback implements ResultCallback2<String> {
    final SlotReviewActivity activity;

    PostAppointmentCallback(SlotReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String xml) throws Throwable {
        // The response is stored on the activity before parsing, so it stays there whether
        // scheduling succeeded or not.
        activity.postAppointmentResponse = new PostAppointmentResponse();

        // Parse the response and check for success.
        activity.postAppointmentResponse.parse(ResponseParser.createParser(xml), "PostAppointmentInformation");
        if (activity.postAppointmentResponse.isSuccessful()) {
            activity.onAppointmentScheduled(activity.postAppointmentResponse.getResult());
        } else if (activity.postAppointmentResponse.didTimeOut()) {
            activity.showError(R.string.wp_slotreview_didtimeout);
        } else {
            activity.showError(R.string.wp_slotreview_schedulefailed);
        }
    }

    @Override
    public void onError(ErrorResult errorResult) {
        activity.showErrorResult(errorResult, false);
    }
}
