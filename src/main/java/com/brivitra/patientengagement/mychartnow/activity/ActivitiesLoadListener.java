/*
 * Receives a badge-count web-service result for one encounter feature, records the count on that
 * feature, stores the feature list back into the fragment's arguments and asks the fragment to
 * rebuild its buttons so the new badge shows.
 */
package com.brivitra.patientengagement.mychartnow.activity;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.mychartnow.models.BadgeCount;
import com.brivitra.patientengagement.mychartnow.models.EncounterFeature;

import java.util.ArrayList;

class ActivitiesLoadListener implements OnWebServiceCompleteListener<BadgeCount> {
    final MyChartNowActivityFragment fragment;
    final EncounterFeature feature;
    final ArrayList activities;

    ActivitiesLoadListener(MyChartNowActivityFragment fragment, EncounterFeature feature, ArrayList activities) {
        this.fragment = fragment;
        this.feature = feature;
        this.activities = activities;
    }

    @Override
    public void onWebServiceComplete(BadgeCount result) {
        feature.setBadgeCount(result.getCount());
        if (fragment.getArguments() != null) {
            // The feature belongs to this list, so writing the list back under the activities key
            // keeps the updated count where the fragment reads its activities.
            fragment.getArguments().putParcelableArrayList(".mychartnow.MyChartNowActivityFragment.KEY_ACTIVITIES", activities);
        }
        fragment.refresh();
    }
}
