/*
 * Stores the result of the groups-and-time-zone fetch in the owning ReminderDataFragment, then
 * tells that fragment's callbacks that the fetch is done.
 */
package com.brivitra.patientengagement.todo.reminders;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.todo.models.responses.GroupsAndTimeZoneResponse;

class FetchCompleteListener implements OnWebServiceCompleteListener<GroupsAndTimeZoneResponse>{
    final ReminderDataFragment fragment;

    FetchCompleteListener(ReminderDataFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onWebServiceComplete(GroupsAndTimeZoneResponse response) {
        // Groups and settings are stored before loadState becomes 1 and before the callback runs,
        // so onFetchComplete can read them from the fragment.
        fragment.reminderGroups = response.getPersonalizedGroups();
        fragment.settings = response.getTimeZoneSettings();
        fragment.loadState = 1;
        // callbacks is null between onDetach and the next onAttach; the fetched data still stays
        // on the retained fragment.
        if(fragment.callbacks != null) {
            fragment.callbacks.onFetchComplete();
        }
    }
}
