/*
 * Handles a finished schedule request by storing the returned sections on the delegate and then
 * running the success callback. If the response or its schedule is null, it runs the failure
 * callback instead. Exactly one of the two callbacks runs for each response.
 */
package com.brivitra.patientengagement.happeningsoon.events;

import android.content.Context;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.ScheduleResponse;

class TimelineCompleteListener implements OnWebServiceCompleteListener<ScheduleResponse> {
    final TimelineDelegate fragment;
    final Context context;
    final Runnable successCallback;
    final Runnable failureCallback;

    TimelineCompleteListener(TimelineDelegate recipient, Context ctx, Runnable s, Runnable f) {
        fragment = recipient;
        context = ctx;
        successCallback = s;
        failureCallback = f;
    }

    @Override
    public void onWebServiceComplete(ScheduleResponse response) {
        Runnable callback;
        if (response == null || response.getSchedule() == null) {
            callback = failureCallback;
        } else {
            // The sections are assigned before the success callback runs, so that callback can
            // already read them through getSections.
            fragment.sections = response.getSchedule().getSections(context);
            callback = successCallback;
        }
        callback.run();
    }
}
