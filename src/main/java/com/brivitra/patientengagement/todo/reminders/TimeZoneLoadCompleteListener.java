/*
 * On a successful fetch, filters the response into the fragment's time zone list, gives that list
 * to the adapter, marks the data as loaded and shows the results.
 */
package com.brivitra.patientengagement.todo.reminders;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.todo.models.responses.TimeZoneListResponse;

class TimeZoneLoadCompleteListener implements OnWebServiceCompleteListener<TimeZoneListResponse> {

    final TimeZoneSelectionFragment fragment;

    TimeZoneLoadCompleteListener(TimeZoneSelectionFragment f) {
        this.fragment = f;
    }

    @Override
    public void onWebServiceComplete(TimeZoneListResponse result) {
        //show result
        fragment.filterTimeZones(result.getTimeZones());
        fragment.setAdapterItems(fragment.timeZones);
        // Must be set before showResults, which returns early while it is false; refreshView also
        // reads it to skip refetching.
        fragment.dataLoaded = true;
        fragment.showResults();
    }

}
