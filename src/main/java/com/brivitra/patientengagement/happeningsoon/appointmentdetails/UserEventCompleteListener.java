/*
 * Receives a user event details response and reports it to the fragment. A null response or null
 * details count as a failure; otherwise the details are stored on the fragment before it is told
 * to refresh.
 */
package com.brivitra.patientengagement.happeningsoon.appointmentdetails;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.UserEventDetailsResponse;

class UserEventCompleteListener implements OnWebServiceCompleteListener<UserEventDetailsResponse> {

    final UserEventDetailsFragment fragment;

    UserEventCompleteListener(UserEventDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onWebServiceComplete(UserEventDetailsResponse response) {
        if (response == null || response.getUserEventDetails() == null) {
            // The fragment is called back only while it still has a context, so a response that
            // arrives after it is detached changes no views.
            if (fragment.getContext() != null) {
                fragment.onLoadFailed();
            }
        } else {
            fragment.details = response.getUserEventDetails();
            if (fragment.getContext() != null) {
                fragment.onDetailsLoaded();
            }
        }
    }
}
